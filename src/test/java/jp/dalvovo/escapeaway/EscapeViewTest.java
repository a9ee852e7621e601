/*
 * Robolectric tests that drive MainActivity's EscapeView with taps and check the frames it
 * renders. FrameSurfaceView replaces every SurfaceView's holder with a FrameHolder, which draws
 * each frame onto one bitmap and copies a frame when the test thread asks for one. The render
 * thread and the test thread meet on that holder through wait and notifyAll. start() saves the
 * reached stage, builds the activity, fires surfaceCreated and waits for the title frame; the
 * @After method then ends the render loop. Colours in a frame are compared with the top-left pixel
 * of the drawable that EscapeView loads for that spot.
 */
package jp.dalvovo.escapeaway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = EscapeViewTest.FrameSurfaceView.class)
public class EscapeViewTest {

    /** Stands in for Android's surface, which Robolectric gives no Canvas: frames go to a 480x800 bitmap. */
    @Implements(SurfaceView.class)
    public static class FrameSurfaceView extends ShadowSurfaceView {
        /**
         * Each shadowed view has one holder, and start() reaches it through Shadow.extract.
         */
        final FrameHolder holder = new FrameHolder();

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            // The same holder is always returned, so the callbacks EscapeView adds land on it and
            // start() can call them by hand.
            return holder;
        }
    }

    /**
     * All members are synchronized on the holder. locked counts every lockCanvas call, refused
     * ones included; wanted is the lock count whose post should be copied, with 0 meaning none;
     * refused counts null answers while gone is set.
     */
    static class FrameHolder extends ShadowSurfaceView.FakeSurfaceHolder {
        /**
         * Every frame is drawn into this one bitmap, so a frame must be copied when it is posted.
         */
        private final Bitmap drawing = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        private Bitmap shown;
        private int locked, wanted, refused;
        private boolean gone;
        /**
         * This is set on each lock, so after a frame it names the thread that is drawing, and a
         * test can join that thread.
         */
        Thread renderThread;

        @Override
        public synchronized Canvas lockCanvas() {
            locked++;
            renderThread = Thread.currentThread();
            // While gone, the render loop gets no canvas, and each refusal wakes
            // outlivesLostSurface so it can count it.
            if (gone) {
                refused++;
                notifyAll();
                return null;
            }
            return new Canvas(drawing);
        }

        @Override
        public synchronized void unlockCanvasAndPost(Canvas canvas) {
            // Only a frame locked after nextFrame was called is copied. If locked was 7 at that
            // call, wanted is 8, the post of frame 7 is skipped and the post of frame 8 is kept,
            // so a frame that began before a tap never counts as its result. Resetting wanted to 0
            // keeps later posts from overwriting the copy.
            if (wanted > 0 && locked >= wanted) {
                // The copy is immutable, so the shared bitmap can go on being redrawn.
                shown = drawing.copy(Bitmap.Config.ARGB_8888, false);
                wanted = 0;
                notifyAll();
            }
        }

        /** The first frame begun after this call. */
        synchronized Bitmap nextFrame() throws InterruptedException {
            wanted = locked + 1;
            shown = null;
            // The wait is capped at 10 s. wait(100) wakes up to check the deadline again, and the
            // loop also absorbs spurious wake-ups.
            long end = System.currentTimeMillis() + 10000;
            while (shown == null && System.currentTimeMillis() < end) wait(100);
            // If the render loop has stopped, this fails with a message instead of letting the
            // test hang.
            assertNotNull("no frame drawn", shown);
            return shown;
        }

        /** Answers null, as a surface that is gone does, until the render loop has asked twice. */
        synchronized boolean outlivesLostSurface() throws InterruptedException {
            // Two refusals show that the loop came back for a canvas after a null one. gone is
            // cleared even on a timeout, so later frames draw again.
            gone = true;
            refused = 0;
            long end = System.currentTimeMillis() + 10000;
            while (refused < 2 && System.currentTimeMillis() < end) wait(100);
            gone = false;
            return refused >= 2;
        }
    }

    /** A tap at (x, y) of the 480x800 surface, sent at the matching point of the display. */
    static void tap(EscapeView view, int x, int y) {
        // The point is scaled from 480x800 to the display, and the 0.5 aims at the centre of the
        // pixel. On a 960x1600 display, (240, 400) is sent as (481, 801).
        Display display = ((WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // This is an ACTION_DOWN alone, with no ACTION_UP, at time 0 and with no meta state.
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                (x + 0.5f) * display.getWidth() / 480, (y + 0.5f) * display.getHeight() / 800, 0);
        // Dispatch runs on the test thread, so the view has handled the tap before the method
        // returns.
        view.dispatchTouchEvent(event);
    }

    private ActivityController<MainActivity> controller;
    private EscapeView view;
    private FrameHolder holder;

    /** Launches MainActivity with the given stage reached, and creates its surface. */
    private Bitmap start(int reachedStage) throws InterruptedException {
        // commit() writes at once, so the activity reads the stage when it is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("EscapeAway", Context.MODE_PRIVATE)
                .edit().putInt("reachedStage", reachedStage).commit();
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        view = controller.get().escapeView;
        holder = ((FrameSurfaceView) Shadow.extract(view)).holder;
        // Robolectric makes no surface of its own, so each registered callback is told of one
        // here; the frame waited for next shows that this sets EscapeView drawing.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        return holder.nextFrame();
    }

    @After
    public void stopRenderLoop() {
        // This stops the render thread that surfaceCreated began, so it does not run on into later
        // tests.
        if (view != null) view.exit();
    }

    /** The colour of a placeholder drawable, by the name that EscapeView loads it under. */
    private int colour(String drawable) {
        int id = view.getResources().getIdentifier(drawable, "drawable", view.getContext().getPackageName());
        // Only pixel (0, 0) is read, so the test depends on the drawable having that colour at
        // each point it samples.
        return BitmapFactory.decodeResource(view.getResources(), id).getPixel(0, 0);
    }

    /** Taps, then the next frame. */
    private Bitmap after(int x, int y) throws InterruptedException {
        tap(view, x, y);
        // The tap has been handled by now, so the next frame shows its effect.
        return holder.nextFrame();
    }

    /** Whether any pixel of the rectangle has the colour. */
    private static boolean shows(Bitmap frame, int left, int top, int right, int bottom, int colour) {
        // right and bottom are exclusive.
        for (int x = left; x < right; x++)
            for (int y = top; y < bottom; y++)
                if (frame.getPixel(x, y) == colour) return true;
        return false;
    }

    private static final int WHITE = 0xFFFFFFFF, BLACK = 0xFF000000;

    /** Taps that lead from room 1 through rooms 5, 6, 9, 14 and 16 to room 20, once the door in room 5 opens. */
    static final int[][] ROOM_1_TO_20 = {{240, 750}, {155, 445}, {250, 400}, {420, 330}, {360, 400}, {420, 340}};

    @Test
    public void titleOpensStageSelectWhereOnlyReachedStagesStart() throws InterruptedException {
        // Only stage 1 has been reached. The title shows wc22 at its centre, and tapping there
        // opens stage select.
        Bitmap title = start(1);
        assertEquals(colour("wc22"), title.getPixel(240, 400));

        Bitmap select = after(240, 400);
        // (145, 325) is stage 6's sample point, so faded is the colour of a locked button.
        int button = colour("img3"), faded = select.getPixel(145, 325);
        assertNotEquals(button, faded);
        assertNotEquals(colour("wc22"), faded);
        for (int stage = 1; stage <= 16; stage++) {
            // Stages sit in a 4-wide grid of 100-px squares set 120 px apart. Stage 6 is at x =
            // 1*120+20 = 140 and y = 1*120+200 = 320.
            int x = (stage - 1) % 4 * 120 + 20, y = (stage - 1) / 4 * 120 + 200;
            assertEquals("stage " + stage, stage == 1 ? button : faded, select.getPixel(x + 5, y + 5));
            assertTrue("stage " + stage, shows(select, x, y, x + 100, y + 100, stage == 1 ? WHITE : BLACK));
        }

        assertEquals(colour("wc22"), after(190, 250).getPixel(10, 10));    // stage 2 is locked
        // (70, 250) falls in stage 1's square, and it opens room 1.
        assertEquals(colour("wc1"), after(70, 250).getPixel(460, 600));
    }

    @Test
    public void playShowsRoomSlotsStageAndArrowsAndTapsFollowRoutes() throws InterruptedException {
        start(1);
        tap(view, 240, 400);
        Bitmap room = after(70, 250);
        int wc1 = colour("wc1");
        // Slots lie 90 px apart. x = 30 hits the slot frame and x = 60 hits its empty inside.
        for (int slot = 0; slot < 5; slot++) {                              // frame drawn, slot empty
            assertNotEquals(wc1, room.getPixel(slot * 90 + 30, 130));
            assertEquals(wc1, room.getPixel(slot * 90 + 60, 130));
        }
        assertTrue(shows(room, 30, 170, 130, 191, WHITE));                  // "STAGE: 1"
        for (int[] arrow : new int[][] {{204, 740, 276, 792}, {0, 300, 72, 372}, {408, 300, 480, 372}}) {
            assertTrue(shows(room, arrow[0], arrow[1], arrow[2], arrow[3], WHITE));
            assertTrue(shows(room, arrow[0], arrow[1], arrow[2], arrow[3], BLACK));
        }

        int[][] routes = {   // x, y, the room it leads to
                {420, 550, 2}, {240, 750, 1}, {400, 650, 3}, {300, 600, 4}, {300, 600, 3}, {240, 750, 1},
                {240, 750, 5}, {155, 445, 6}, {250, 400, 9}, {250, 400, 1}, {240, 750, 5}, {155, 445, 6},
                {250, 400, 9}, {420, 330, 14}, {50, 330, 9}, {420, 330, 14}, {360, 400, 16}, {50, 330, 17},
                {50, 330, 15}, {420, 330, 17}, {120, 400, 18}, {235, 440, 19}, {235, 440, 18},
                {240, 750, 17}, {420, 340, 20}, {240, 750, 17}};
        // Each tap starts from the room the previous tap reached, so order matters. The same point
        // can lead to different rooms, as (300, 600) does to 4 and then to 3.
        for (int[] route : routes)
            assertEquals("to " + route[2], colour("wc" + route[2]), after(route[0], route[1]).getPixel(460, 600));
    }

    @Test
    public void stageTwoNeedsItemsFourAndThreeThenClearStartsStageThree() throws InterruptedException {
        // With stage 2 reached, its button at (190, 250) opens it, and item 4 shows in room 1.
        start(2);
        tap(view, 240, 400);
        int item4 = colour("item4"), item3 = colour("item3");
        assertEquals(item4, after(190, 250).getPixel(130, 775));

        tap(view, 240, 750);
        assertEquals(colour("wc5"), after(155, 445).getPixel(460, 600));   // the door stays shut
        tap(view, 240, 750);
        // Picking item 4 puts it in slot 0 and leaves room 1's background where it lay.
        Bitmap picked = after(130, 780);
        assertEquals(item4, picked.getPixel(60, 130));
        assertEquals(colour("wc1"), picked.getPixel(130, 775));

        // These taps need no frames, since each one is handled during dispatch. Item 4 now opens
        // the door in room 5.
        for (int[] t : ROOM_1_TO_20) tap(view, t[0], t[1]);
        assertEquals(colour("wc20"), after(327, 445).getPixel(460, 600));  // no clear without item 3
        tap(view, 50, 330);
        assertEquals(item3, after(240, 400).getPixel(200, 650));           // behind door 2
        // Item 3 goes into slot 1, whose inside is at x = 150.
        assertEquals(item3, after(200, 650).getPixel(150, 130));

        // These are the last two steps of the route table, which lead back to room 20.
        tap(view, 240, 750);
        tap(view, 420, 340);
        Bitmap cleared = after(327, 445);
        assertEquals(colour("img0"), cleared.getPixel(460, 250));
        assertEquals(colour("wc21"), cleared.getPixel(460, 600));

        // Stage 3 starts in room 1 with both slots empty again.
        Bitmap next = after(240, 400);
        assertEquals(colour("wc1"), next.getPixel(460, 600));
        assertEquals(colour("wc1"), next.getPixel(60, 130));
        assertEquals(colour("wc1"), next.getPixel(150, 130));
    }

    @Test
    public void surfaceDestroyedAndOnDestroyEndTheRenderLoop() throws InterruptedException {
        start(1);
        Thread first = holder.renderThread;
        // The render loop must survive null canvases before surfaceDestroyed ends it within 5 s.
        assertTrue(holder.outlivesLostSurface());
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceDestroyed(holder);
        first.join(5000);
        assertFalse(first.isAlive());

        // A new surface starts a second render thread, and the nextFrame call records it in
        // renderThread.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        holder.nextFrame();
        Thread second = holder.renderThread;
        // Destroying the activity ends that thread, and its last ad log line shows activityDestory
        // was called.
        controller.pause().stop().destroy();
        second.join(5000);
        assertFalse(second.isAlive());
        List<ShadowLog.LogItem> adLog = ShadowLog.getLogsForTag("ImobileSdkAd");
        assertEquals("destroyed", adLog.get(adLog.size() - 1).msg);        // the ad SDK torn down
    }
}
