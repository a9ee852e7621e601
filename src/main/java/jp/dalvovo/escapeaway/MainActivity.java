/*
 * Hosts the game. onCreate builds a full-screen FrameLayout with EscapeView underneath and an ad
 * icon strip layered on top, registers and starts the icon and full-screen ad spots, then sets
 * that layout as the content. EscapeView calls back into this activity to load and save the
 * highest unlocked stage in private preferences, to show debug toasts and to request an
 * interstitial after a stage clear. onDestroy stops the game's render loop through exit.
 */
package jp.dalvovo.escapeaway;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import jp.co.imobile.sdkads.android.ImobileIconParams;
import jp.co.imobile.sdkads.android.ImobileSdkAd;

public class MainActivity extends Activity {

    /**
     * Kept so that onDestroy can stop the game; set in onCreate.
     */
    EscapeView escapeView;

    // iMobileパラメータ
    static final String IMOBILE_ICON_PID = "YOUR_IMOBILE_PUBLISHER_ID";
    static final String IMOBILE_ICON_MID = "YOUR_IMOBILE_MEDIA_ID";
    static final String IMOBILE_ICON_SID = "YOUR_IMOBILE_ICON_SPOT_ID";

    // iMobileパラメータ
    static final String IMOBILE_INTERSTITIAL_PID = "YOUR_IMOBILE_PUBLISHER_ID";
    static final String IMOBILE_INTERSTITIAL_MID = "YOUR_IMOBILE_MEDIA_ID";
    static final String IMOBILE_INTERSTITIAL_SID = "YOUR_IMOBILE_INTERSTITIAL_SPOT_ID";

    // iMobileパラメータ
    static final String IMOBILE_BANNER_PID = "YOUR_IMOBILE_PUBLISHER_ID";
    static final String IMOBILE_BANNER_MID = "YOUR_IMOBILE_MEDIA_ID";
    static final String IMOBILE_BANNER_SID = "YOUR_IMOBILE_BANNER_SPOT_ID";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        // requestWindowFeature has to come before setContentView, which is called at the end of
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

       //広告アイコン対応
        FrameLayout frameLayout = new FrameLayout(this);
        // A vertical container at the top centre that holds the ad icon frame.
        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(layoutParams);

        // Creating the view runs its constructor, which loads the bitmaps and reads reachedStage
        // through this activity.
        escapeView = new EscapeView(this);
        // EscapeView is added first, so later children, the ad icons, are drawn above it.
        frameLayout.addView(escapeView);

        // iMobileパラメータ
        final ImobileIconParams iconParams = new ImobileIconParams();

        //Inline形式で初期化し、インプレッションを作成する。初回のAd表示より十分に早いタイミングで呼び出して下さい
        ImobileSdkAd.registerSpotInline(this, IMOBILE_ICON_PID, IMOBILE_ICON_MID, IMOBILE_ICON_SID);

        //アイコンのSpotIDに対してstartを行ってください
        ImobileSdkAd.start(IMOBILE_ICON_SID);

        //広告アイコンを表示するためのレイアウト
        final FrameLayout imobileIconAdLayout = new FrameLayout(this);
        final FrameLayout.LayoutParams imobileIconAdLayoutParam
                    = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT,  FrameLayout.LayoutParams.WRAP_CONTENT);

        imobileIconAdLayoutParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        imobileIconAdLayout.setPadding(0, 20, 0, 0);

        // Shows the icon spot inside its frame, padded 20 pixels from the top, after the spot was
        // registered and started above.
        ImobileSdkAd.showAd(MainActivity.this, IMOBILE_ICON_SID, imobileIconAdLayout, iconParams);
        linearLayout.addView(imobileIconAdLayout);
        frameLayout.addView(linearLayout);

        //全面広告( イベント受取可能 ) をセットアップ
        ImobileSdkAd.registerSpotFullScreen(this, IMOBILE_INTERSTITIAL_PID, IMOBILE_INTERSTITIAL_MID, IMOBILE_INTERSTITIAL_SID);

        //全面広告のSpotIDに対してstartを行ってください
        ImobileSdkAd.start(IMOBILE_INTERSTITIAL_SID);

        //メイン画面をセットアップする。
        setContentView(frameLayout);
    }

    /**
     * Called from EscapeView's touch handler on a random share of stage clears; uses the
     * full-screen spot registered and started in onCreate.
     */
    public void showInterstital(){
        //全面広告を表示する
        ImobileSdkAd.showAd(MainActivity.this, IMOBILE_INTERSTITIAL_SID);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the debug messages passed in from EscapeView as a short toast.
     */
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Releases the ad SDK, then clears the view's thread so the render loop ends.
        ImobileSdkAd.activityDestory();
        //GAME をストップする
        if (escapeView != null) escapeView.exit();
        super.onDestroy();
    }

    /**
     * Reads the highest unlocked stage from the private "EscapeAway" preferences, defaulting to 1
     * before anything has been saved.
     */
    public int loadReachedStage(){
        SharedPreferences pref = getSharedPreferences("EscapeAway", MODE_PRIVATE);
        return pref.getInt("reachedStage", 1);
    }
    /**
     * Writes under the same file and key that loadReachedStage reads.
     */
    public void saveReachedStage(int reachedStage){
        SharedPreferences pref = getSharedPreferences("EscapeAway", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("reachedStage",reachedStage);
        editor.apply();
        editor.commit();

    }

}
