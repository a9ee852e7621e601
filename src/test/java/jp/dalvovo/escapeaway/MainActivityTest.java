/*
 * Robolectric tests of MainActivity on its own, without the frame-capturing shadow, so they check
 * layout, ad spots, the menu, toasts and saved progress rather than pixels. Taps reuse
 * EscapeViewTest.tap.
 */
package jp.dalvovo.escapeaway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsGameViewStartsAdSpotsAndHasSettingsMenu() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // EscapeView must be the first child of the layout set as content.
        ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertSame(activity.escapeView, frame.getChildAt(0));

        List<String> adLog = new ArrayList<String>();
        // In the ad stub, "start spot" is logged only for a spot that was registered first, so
        // these checks also cover registration.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ImobileSdkAd")) adLog.add(item.msg);
        assertTrue(adLog.toString(), adLog.contains("start spot " + MainActivity.IMOBILE_ICON_SID));
        assertTrue(adLog.toString(), adLog.contains("start spot " + MainActivity.IMOBILE_INTERSTITIAL_SID));

        // RoboMenu lets onCreateOptionsMenu inflate the menu without an action bar.
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.action_settings));
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    }

    @Test
    public void tapInPlayShowsToastWithRoomAndPosition() {
        EscapeView view = Robolectric.setupActivity(MainActivity.class).escapeView;
        EscapeViewTest.tap(view, 240, 400);   // title
        EscapeViewTest.tap(view, 70, 250);    // stage 1
        EscapeViewTest.tap(view, 100, 400);
        // The tap goes out in display coordinates but the toast reports (100, 400), so the view
        // maps touches back to the 480x800 surface.
        assertEquals("onTouchDown scene_back: 1, x:100 , y:400", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearedStageIsSavedForTheNextStart() {
        // Preferences persist across activities within one test, which carries the cleared stage
        // over.
        EscapeView view = Robolectric.setupActivity(MainActivity.class).escapeView;
        EscapeViewTest.tap(view, 240, 400);
        EscapeViewTest.tap(view, 70, 250);
        for (int[] t : EscapeViewTest.ROOM_1_TO_20) EscapeViewTest.tap(view, t[0], t[1]);
        EscapeViewTest.tap(view, 327, 445);        // the target in room 20

        EscapeView restarted = Robolectric.setupActivity(MainActivity.class).escapeView;
        EscapeViewTest.tap(restarted, 240, 400);
        EscapeViewTest.tap(restarted, 190, 250);   // stage 2, locked unless saved
        // A play-screen toast here means the stage 2 tap opened the stage instead of leaving stage
        // select showing.
        EscapeViewTest.tap(restarted, 100, 400);
        assertEquals("onTouchDown scene_back: 1, x:100 , y:400", ShadowToast.getTextOfLatestToast());
    }
}
