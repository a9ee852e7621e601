/*
 * Runs a touch-driven room-escape game on a SurfaceView: a background thread started in
 * surfaceCreated keeps locking the canvas and drawing whatever the scene field selects, while
 * onTouchEvent on the UI thread changes that scene, the current room in scene_back and the
 * collected items in itemList. All drawing happens in a fixed 480x800 surface, and taps are scaled
 * from display pixels into that space before being hit-tested against hard-coded rectangles.
 * Progress goes title, stage select, play, stage clear, and the highest unlocked stage is read and
 * written through MainActivity, which also shows toasts and interstitial ads on request. Setting
 * thread to null, from surfaceDestroyed or exit, stops the render loop.
 */
package jp.dalvovo.escapeaway;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Random;

public class EscapeView extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
    private SurfaceHolder holder;
    /**
     * Written on the UI thread by surfaceCreated, surfaceDestroyed and exit, and compared on every
     * render-loop pass; volatile makes each new value visible to the render thread, so the loop
     * stops promptly.
     */
    private volatile Thread thread;

    /**
     * Current screen, one of the S_ constants; written by onTouchEvent and by the init handoff,
     * and read by the render thread to choose what to draw.
     */
    private int scene = 0;
    /**
     * Pending scene for the render loop to adopt on its next pass, or -1 when none is pending.
     */
    private int init = 0;
    private int moved = 0;

    private Bitmap bmp_item[] = new Bitmap[BMP_ITEMS];
    private Bitmap bmp_back[] = new Bitmap[BMP_BACK];
    private Bitmap bmp_arrow[] = new Bitmap[BMP_ARROWS];
    private Bitmap bmp_img[] = new Bitmap[BMP_IMGS];
    /**
     * Indices into bmp_item of collected items, in pickup order; entry i is drawn in slot i of the
     * item bar. Only 3 and 4 are ever added.
     */
    private ArrayList<Integer> itemList = new ArrayList<Integer>();

    /**
     * Display size in pixels, used to scale touch coordinates into the fixed surface space;
     * static, so the most recently constructed view sets it.
     */
    private static int Display_W, Display_H;
    /**
     * Logical drawing size; every coordinate in run and onTouchEvent is in this 480x800 space.
     */
    private static final int Surface_W = 480, Surface_H = 800;
    private static final int BMP_ITEMS = 14;
    private static final int BMP_BACK = 23;
    private static final int BMP_ARROWS = 4;
    private static final int BMP_IMGS = 4;

    private static final int S_TITLE = 0;
    private static final int S_PLAY = 1;
    private static final int S_CLEAR = 2;
    private static final int S_STAGESELECT = 3;
    private static final int S_STAGECLEAR = 4;
    private static final int S_EXIT = 5;

    private static final int ITEMLIST_OFFSET_X = 30;
    private static final int ITEMLIST_OFFSET_Y = 100;
    private static final int ITEM_DISTANCE_X = 90;
    private static final int ITEM_SIZE_X = 60;
    private static final int ITEM_SIZE_Y = 60;
    /**
     * Number of outlined slots drawn in the item bar, whether they are filled or not.
     */
    private static final int ITEM_NUM = 5;

    /**
     * Sixteen stages, laid out as a 4x4 button grid on the stage-select screen.
     */
    private static final int MAX_STAGE = 16;
    private static final int STAGE_INFO_OFFSET_X = 30;
    private static final int STAGE_INFO_OFFSET_Y = 100+90;
    private static final int STAGE_SELECT_DISTANCE_X = 120;
    private static final int STAGE_SELECT_DISTANCE_Y = 120;
    private static final int STAGE_SELECT_SIZE_X = 100;
    private static final int STAGE_SELECT_SIZE_Y = 100;
    private static final int STAGE_SELECT_OFFSET_X = 20;
    /**
     * Top-left corner of the stage grid; button n sits at column (n-1)%4 and row (n-1)/4, with
     * buttons 120 pixels apart.
     */
    private static final int STAGE_SELECT_OFFSET_Y = 100 + 100;


    /**
     * Static, so the selected stage survives the view being recreated for as long as the process
     * lives.
     */
    private static int current_stage = 1;  //初期ステージ
    /**
     * Highest unlocked stage; buttons numbered up to it can be selected. Loaded from preferences
     * in the constructor and raised on stage clear.
     */
    private static int reachedStage = 1;

    /**
     * Index into bmp_back of the room shown in play; the draw step paints only values 1 to 22, and
     * the touch handler treats the value as a node in a room graph.
     */
    private int scene_back;
    /**
     * Records which of three spots in room 17 led into room 18 (1, 2 or 3); only 2 makes item 3
     * available in stage 2.
     */
    private int scene_sub;

    private static long last_sceneTime = 0;
    private Random rnd;
    MainActivity mainActivity;

    /**
     * Looks up a drawable by resource name in the app package and decodes it with inScaled off, so
     * the bitmap keeps its stored pixel size instead of being scaled for screen density.
     */
    static private Bitmap readBitmap(Context context, String name){

        int resID = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        BitmapFactory.Options opt= new BitmapFactory.Options();
        opt.inScaled=false;
        return BitmapFactory.decodeResource(context.getResources(), resID, opt);
    }

    public EscapeView(Context context)
    {
        super(context);

        // The context must be a MainActivity, because its preference, toast and ad methods are
        // called later; any other context makes this cast throw.
        mainActivity = (MainActivity)context;

        int i;
        // Loads the resources named wc0..wc22, item0..item13, arrow0..arrow3 and img0..img3 into
        // the arrays, in index order.
        for(i=0; i<BMP_BACK;  i++) bmp_back[i] = readBitmap(context,"wc"+i);
        for(i=0; i<BMP_ITEMS; i++) bmp_item[i] = readBitmap(context,"item"+i);
        for(i=0; i<BMP_ARROWS;i++) bmp_arrow[i]= readBitmap(context,"arrow"+i);
        for(i=0; i<BMP_IMGS;  i++) bmp_img[i]  = readBitmap(context,"img"+i);

        holder = getHolder();
        holder.addCallback(this);

        // Fixes the buffer at 480x800, so all drawing uses that size and the system scales the
        // result to the view.
        holder.setFixedSize(Surface_W, Surface_H);

        // Display size is read once here; onTouchEvent divides by it and so assumes the view
        // covers the whole display.
        Display disp = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Display_W = disp.getWidth();  //画面の大きさ
        Display_H = disp.getHeight();

        // Restores saved progress; MainActivity returns 1 when nothing has been saved yet.
        reachedStage = mainActivity.loadReachedStage();
        rnd = new Random();
    }

    /**
     * Render loop run on the thread started in surfaceCreated. Each pass locks the canvas, draws
     * the current scene over the previous frame without clearing it first, and posts it. There is
     * no frame delay, so it redraws as fast as locking allows.
     */
    public void run()
    {
        // One Paint is reused across frames, so the alpha, color, text size and style set in one
        // scene carry over into the next.
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);

        while(thread==Thread.currentThread())
        {
            // Applies a scene requested by surfaceCreated before anything is drawn. The loop
            // checks thread on each pass, so setting thread to null or to a new thread ends it
            // after the current frame.
            if(init>=0)
            {
                // switch to scene "init"
                scene = init;
                init=-1;
                continue;
            }

            Canvas canvas = holder.lockCanvas();
            // null while the surface is gone; the loop asks again until thread is cleared.
            if(canvas == null) continue;
            if( scene == S_TITLE )
            {
                // The last background, index 22, serves as the backdrop for both the title and
                // stage select.
                canvas.drawBitmap(bmp_back[BMP_BACK - 1], 0, 0, paint);
            }
            else if( scene == S_EXIT )
            {

            }
            else if( scene == S_STAGESELECT && bmp_back[ BMP_BACK - 1 ] != null)
            {
                // ステージ選択項目を表示する
                canvas.drawBitmap(bmp_back[BMP_BACK - 1], 0, 0, paint);

                int btn_stage;
                // Stage n goes to column (n-1)%4 and row (n-1)/4; for example, stage 6 gives
                // column 1, row 1, so its button is drawn at (140, 320).
                for (btn_stage = 1; btn_stage <= MAX_STAGE; btn_stage++) {

                    // スクロールなし:
                    // 水平方向、4個表示
                    int btn_x = (btn_stage - 1) % 4;
                    int btn_y = (btn_stage - 1) / 4;

                    int position_w = (btn_x * STAGE_SELECT_DISTANCE_X + STAGE_SELECT_OFFSET_X);
                    int position_h = (btn_y * STAGE_SELECT_DISTANCE_Y + STAGE_SELECT_OFFSET_Y);

                    // Unlocked stages are drawn opaque; locked ones are drawn at alpha 64 in the
                    // else branch.
                    if (btn_stage <= reachedStage) {
                        paint.setAlpha(255);
                        canvas.drawBitmap(bmp_img[3], position_w, position_h, paint);

                        // ステージ選択ボタンに対するステージ数を描写する
                        position_w += (STAGE_SELECT_SIZE_X / 2 - 32 / 2);
                        // With the horizontal shift just before, this places the label at the
                        // button's horizontal centre less 16, with its baseline 16 below the
                        // vertical centre: for stage 1 at (20, 200), the text starts at (54, 266).
                        position_h += (STAGE_SELECT_SIZE_Y / 2 + 32 / 2);
                        paint.setColor(0xFFFFFFFF);
                        paint.setTextSize(48);
                        paint.setStrokeWidth(2);

                        String str_stage = String.valueOf(btn_stage); // 到達可能レベル
                        canvas.drawText(str_stage, position_w, position_h, paint);
                    } else {
                        paint.setAlpha(64);
                        canvas.drawBitmap(bmp_img[3], position_w, position_h, paint);

                        // ステージ選択ボタンに対するステージ数を描写する
                        position_w += (STAGE_SELECT_SIZE_X / 2 - 32 / 2);
                        position_h += (STAGE_SELECT_SIZE_Y / 2 + 32 / 2);
                        // Because setColor also sets alpha, this black label is fully opaque even
                        // though the button behind it was drawn at alpha 64.
                        paint.setColor(0xFF000000);
                        paint.setTextSize(48);
                        paint.setStrokeWidth(2);

                        String str_stage = String.valueOf(btn_stage);
                        canvas.drawText(str_stage, position_w, position_h, paint);
                    }
                    // Resets alpha, so the next button and later scenes start opaque.
                    paint.setAlpha(255);
                }


            }
            else if (scene == S_PLAY || scene == S_STAGECLEAR) {

                // Draw backgound
                if (1 <= scene_back && scene_back <= BMP_BACK - 1)
                    canvas.drawBitmap(bmp_back[scene_back], 0, 0, paint);

                //枠線を描画(取得済アイテムの背景)
                Paint paint2 = new Paint();
                // A separate stroke paint for the slot outlines leaves the shared paint's fill
                // state untouched.
                paint2.setColor(0xFFFFFFFF);
                paint2.setStrokeWidth(1);
                paint2.setStyle(Paint.Style.STROKE);
                paint2.setFilterBitmap(true);


                int i;
                // Slot i spans x from 30+90i to 90+90i and y from 100 to 160; slot 2, for example,
                // covers x 210..270.
                for (i = 0; i < ITEM_NUM; i++) {
                    int item_w0 = i * ITEM_DISTANCE_X + ITEMLIST_OFFSET_X;
                    int item_h0 = ITEMLIST_OFFSET_Y;
                    int item_w1 = item_w0 + ITEM_SIZE_X;
                    int item_h1 = item_h0 + ITEM_SIZE_Y;
                    Rect rect = new Rect(item_w0, item_h0, item_w1, item_h1);
                    canvas.drawRect(rect, paint2);
                }

                //取得済アイテムを表示する
                // Locked with onTouchEvent, which clears and adds to itemList on the UI thread.
                synchronized (this) {
                    for (i = 0; i < itemList.size(); i++) {
                        int item_w0 = i * ITEM_DISTANCE_X + ITEMLIST_OFFSET_X;
                        int item_h0 = ITEMLIST_OFFSET_Y;
                        int item_w1 = item_w0 + ITEM_SIZE_X;
                        int item_h1 = item_h0 + ITEM_SIZE_Y;

                        int item_val = itemList.get(i);
                        // The top-left 100x100 region of each item image is scaled into a 60x60
                        // slot.
                        Rect src = new Rect(0, 0, 100, 100);
                        Rect dst = new Rect(item_w0, item_h0, item_w1, item_h1);
                        if (bmp_item[item_val] != null)
                            canvas.drawBitmap(bmp_item[item_val], src, dst, paint);
                    }
                }

                //アイテムを表示する（該当の背景の場合のみ描画する)
                if (current_stage == 2) {
                    // In stage 2, uncollected items are drawn at the same spots the touch handler
                    // tests: item 4 in room 1, and item 3 in rooms 18 and 19 when they were
                    // reached through spot 2.
                    if (scene_back == 1) {
                        if (!itemList.contains(4)) {
                            canvas.drawBitmap(bmp_item[4], 80, 750, paint);
                        }
                    }
                    if (scene_back == 18 || scene_back == 19 ) {
                        if (scene_sub == 2 && !itemList.contains(3))
                            canvas.drawBitmap(bmp_item[3], 150, 600, paint);
                    }
                }

                //ステージ数と矢印を表示する
                String str_stage = "STAGE: " + current_stage;
                // These settings, including FILL_AND_STROKE, stay on the shared paint for later
                // frames.
                paint.setColor(0xFFFFFFFF);
                paint.setTextSize(24);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setStrokeWidth(1);
                canvas.drawText(str_stage, STAGE_INFO_OFFSET_X, STAGE_INFO_OFFSET_Y, paint);

                // Arrow images are scaled from a 144x144 source: the down arrow at bottom centre,
                // and the left and right arrows at mid-height on each edge. onTouchEvent tests
                // looser rectangles around them.
                Rect arrow_src = new Rect(0, 0, 144, 144);
                Rect arrow_dst_down = new Rect(204, 740, 276, 792);
                canvas.drawBitmap(bmp_arrow[0], arrow_src, arrow_dst_down, paint);


                Rect arrow_dst_left = new Rect(0, 300, 72, 372);
                canvas.drawBitmap(bmp_arrow[2], arrow_src, arrow_dst_left, paint);


                Rect arrow_dst_right = new Rect(408, 300, 480, 372);
                canvas.drawBitmap(bmp_arrow[1], arrow_src, arrow_dst_right, paint);

                // The clear banner is drawn over the play screen, which keeps rendering the
                // current room underneath.
                if (scene == S_STAGECLEAR) {
                    canvas.drawBitmap(bmp_img[0], 0, 240, paint);
                }


            }

            // Every locked canvas is posted, including the empty S_EXIT frame, so the lock is
            // always released.
            holder.unlockCanvasAndPost(canvas);
        }
    }
    /**
     * Resets a stage to room 1 with no items; called when advancing from the clear screen.
     */
    public void createStage()
    {
        //初期処理
        //取得済アイテムのリセット
        itemList.clear();
        scene_back = 1;

    }

    /**
     * Synchronized with the item-bar drawing in run, so itemList is not changed mid-iteration.
     * Only ACTION_DOWN is handled; taps are dispatched by scene, and during play by the current
     * room.
     */
    public synchronized boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();
        // Masking with 0xff keeps only the action code and drops the pointer-index bits.
        switch( action&0xff )
        {
            case MotionEvent.ACTION_DOWN:
                // Any tap on the title goes straight to stage select.
                if(scene == S_TITLE){
                    scene = S_STAGESELECT; //直接選択画面に移ることにする
                }
                else if ( scene == S_STAGESELECT) {
                    //画面の解像度に応じて位置座標を変換する
                    int touchDownX = (int) event.getX();
                    int touchDownY = (int) event.getY();
                    // Scales display pixels into the 480x800 surface: on a 1080x1920 display, a
                    // tap at (540, 960) becomes (240, 400). Multiplying before dividing keeps the
                    // integer rounding loss small.
                    int x = touchDownX * Surface_W / Display_W;
                    int y = touchDownY * Surface_H / Display_H;
                    // Bounds of the button grid; inside it, the tap picks the 120-pixel cell it
                    // falls in, gaps between buttons included.
                    if( STAGE_SELECT_OFFSET_X <= x && x <= 580 && STAGE_SELECT_OFFSET_Y <= y && y<= 670) {
                        int select_stage_w = (x - STAGE_SELECT_OFFSET_X) / STAGE_SELECT_DISTANCE_X;
                        int select_stage_h = (y - STAGE_SELECT_OFFSET_Y) / STAGE_SELECT_DISTANCE_Y;
                        // Row-major stage number: a tap at (260, 330) gives column 2 and row 1, so
                        // stage 4*1+2+1 = 7.
                        int select_stage = 4 * select_stage_h + select_stage_w + 1;
                        // Taps on locked stages are ignored.
                        if (select_stage <= reachedStage) {
                            current_stage = select_stage;
                            scene_back = 1;
                            // Entering a stage starts in room 1 with an empty item bar.
                            itemList.clear();
                            scene = S_PLAY;
                        }
                    }
                }
                else if( scene == S_STAGECLEAR){
                    // Advances to the next stage without checking reachedStage; at the last stage,
                    // taps here do nothing and the clear screen stays up.
                    if (current_stage < MAX_STAGE){
                        current_stage++;
                        itemList.clear();
                        createStage();
                        scene = S_PLAY;
                    }

                }
                else if( scene == S_PLAY) {
                    int touchDownX = (int)event.getX();
                    int touchDownY = (int)event.getY();
                    int x = touchDownX * Surface_W / Display_W;
                    int y = touchDownY * Surface_H / Display_H;

                    // Each play tap is logged and shown as a toast with the room and the scaled
                    // coordinates.
                    Log.d("onTouchDown", "scene_back:" + scene_back + ", x:" + x + " , y:" + y);
                    mainActivity.showToast("onTouchDown scene_back: " + scene_back + ", x:" + x + " , y:" + y);
                    // Each branch hit-tests fixed rectangles for the current room and moves
                    // scene_back along the room graph. The bottom-centre strip (x 200..280, y from
                    // 700) usually goes back, and strips at the left and right edges near y
                    // 300..380 follow the side arrows.
                    if(scene_back == 1){

                        //おもちゃを取得できる場合に、画面に取得のアイテムを描画して取得する、
                        if (current_stage == 2) {
                            if (!itemList.contains(4)) {
                                // The pickup area matches the 100x100 spot at (80, 750) where run
                                // draws item 4.
                                if (80 <= x && x <= 180 && 750 <= y && y <= 850) {
                                    itemList.add(4);
                                }
                            }
                        }

                        //->2
                        if (380 <= x && 500 <= y && y <= 600) {
                            scene_back = 2;
                        }
                        //->3
                        else if ( 360 <= x &&  600 < y && y <= 700) {
                            scene_back = 3;
                        }
                        //-> 5
                        else if(200 <= x && x <=  280 && 700 <= y){
                            scene_back = 5;
                        }


                    }else if(scene_back == 2){
                        //-> 1
                        if(200 <= x && x <= 280 && 700 <= y){
                            scene_back = 1;
                        }
                    } else if(scene_back == 3 || scene_back == 4){
                        //-> 1
                        if(200 <= x && x <= 280 && 700 <= y){
                            scene_back = 1;
                        }
                        //3 <-> 4
                        if(245 <= x && x <= 390 && 465 <= y && y <= 730 ){
                            // This test runs after the back check, so a tap where both areas
                            // overlap (x 245..280, y 700..730) first sets room 1 and then toggles
                            // nothing.
                            if(scene_back == 3)
                                scene_back = 4;
                            else if (scene_back == 4)
                                scene_back = 3;

                        }
                    }else if(scene_back == 5){
                        //-> 6 中へ入る
                        if(120 <= x && x <= 190 && 420 <= y && y <= 470){
                            // Room 6 always opens in stage 1, and in stage 2 only once item 4 is
                            // held; in other stages the tap does nothing.
                            if (current_stage == 1)
                                scene_back = 6;
                            else if (current_stage ==2 && itemList.contains(4))
                                scene_back = 6;

                            //鍵がかかっている場合は、何もしない
                        }
                        else if(200 <= x && x <= 280 && 700 <= y){
                            scene_back = 1;

                        }
                    }else if(scene_back == 6){
                        //-> 9
                        if(130 <= x && x <= 365 && 145 <= y && y <= 680){
                            scene_back = 9;
                        }
                        //->1
                        else if (200 <= x && x <= 280 && 700 <= y) {
                            scene_back = 1;

                        }
                    }else if(scene_back == 9){
                        //-> 1　外に出る
                        if(145 <= x && x <= 345 && 165 <= y && y <= 665){
                            scene_back = 1;
                        //-> 14 通路へ
                        } else if(360 <= x && 300 <= y && y <= 360){
                            scene_back = 14;
                        }
                    } else if(scene_back == 14){
                        //->9
                        if(x <= 100 && 300 <= y && y <= 360){
                            scene_back = 9;
                        }
                        //->　16　建物へ
                        if( 305 <= x && x <= 430 && 255 <= y && y <= 555){
                            scene_back = 16;
                        }
                    } else if(scene_back == 15){
                        //15->17
                        if (360 <= x && 300 <= y && y <= 360) {
                                scene_back = 17;
                        }
                        //15->9
                        if(x <= 100 && 300 <= y && y <= 360){
                                scene_back = 9;
                        }

                    } else if(scene_back == 16){
                        //16->17
                        if(x <= 100 && 300 <= y && y <= 360){
                            scene_back = 17;
                        }
                        //-> 20
                        if (380 <= x && 300 <= y && y <= 380) {
                            scene_back = 20;
                        }


                    } else if(scene_back == 17){

                        // All three spots in room 17 lead to room 18, and scene_sub records which
                        // one was used.
                        if(80 <= x && x <= 160 && 265 <= y && y <= 490){
                            scene_back = 18;
                            scene_sub = 1;
                        }
                        else if(205 <= x && x <= 280 && 265 <= y && y <= 490){
                            scene_back = 18;
                            scene_sub = 2;

                        }
                        else if (330 <= x && x <= 380 && 265 <= y && y <= 490) {
                            scene_back = 18;
                            scene_sub = 3;
                        //-> 15
                        } else if (x <= 100 && 300 <= y && y <= 360) {
                            scene_back = 15;
                        }
                        //->20
                        else if(380 <= x && 300 <= y && y <= 380){
                            scene_back = 20;

                        }

                    } else if(scene_back == 18 || scene_back == 19){

                        //18 <-> 19
                        //アイテムを取得するだけ
                        //おもちゃを取得できる場合に、画面に取得のアイテムを描画して取得する、
                        if (scene_sub == 2) {
                            // Picking up item 3 requires stage 2 and entry through spot 2,
                            // matching where run draws it.
                            if (current_stage == 2) {
                                if (!itemList.contains(3)) {
                                    if (150 <= x && x <= 250 && 600 <= y && y <= 700) {
                                        itemList.add(3);
                                    }
                                }
                            }
                        }

                        // The same area swaps between rooms 18 and 19; scene_sub is kept, so item
                        // 3 stays reachable in both.
                        if (200 <= x && x <= 270 && 400 <= y && y <= 480) {
                            if(scene_back == 18 )
                                scene_back = 19;
                            else
                                scene_back = 18;

                        }
                        //-> 17
                        else if (200 <= x && x <= 280 && 700 <= y) {
                            scene_back = 17;

                        }
                    }else if(scene_back == 20){
                        //-> 21 ステージクリア
                        if(300 <= x && x <= 355 && 425 <= y && y <= 465){
                            // Clearing stage 1 needs nothing, and clearing stage 2 needs item 3.
                            // reachedStage rises only when it equals the stage just cleared, so
                            // replaying an earlier stage never lowers progress.
                            if(current_stage == 1){
                                scene_back = 21;
                                scene = S_STAGECLEAR;
                                if(reachedStage == 1)
                                    reachedStage = 2;
                                mainActivity.saveReachedStage(reachedStage);
                                // nextInt(100) returns 0..99, and n <= 30 holds for 31 of those
                                // values, so an interstitial is requested on about 31% of clears.
                                int n =  rnd.nextInt(100);
                                if (n <= 30)
                                    mainActivity.showInterstital();
                            }
                            else if(current_stage == 2 && itemList.contains(3)){
                                scene_back = 21;
                                scene = S_STAGECLEAR;
                                if(reachedStage == 2)
                                    reachedStage = 3;
                                mainActivity.saveReachedStage(reachedStage);
                                int n =  rnd.nextInt(100);
                                if (n <= 30)
                                    mainActivity.showInterstital();

                            }

                        }
                        //-> 17
                        else if (x <= 100 && 300 <= y && y <= 360) {
                            scene_back = 17;
                        }
                        else if(200 <= x && x <= 280 && 700 <= y){
                            scene_back = 17;

                        }

                    } else if(scene_back == 21){
                        //-> 17
                        if(x <= 100 && 300 <= y && y <= 360){
                            scene_back = 17;
                        }
                        else if (200 <= x && x <= 280 && 700 <= y) {
                            scene_back = 17;
                        }

                    }
                }
                break;

        }
        // Returning true consumes every event, including the ones ignored above.
        return true;
    }

    // サーフェイスが作成された時
    public void surfaceCreated(SurfaceHolder holder)
    {
        // Asks the new render thread to start on the title screen.
        init = S_TITLE;
        // Replacing thread makes any earlier loop see a mismatch and exit, so only the newest
        // thread draws.
        thread = new Thread(this);
        thread.start();
    }

    // サーフェイスが変化した時
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {

    }

    // サーフェイスが破棄される時
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Stops the render loop after its current pass; this method does not wait for the loop to
        // finish.
        thread = null;
    }

    /**
     * Called from MainActivity.onDestroy; switches to the blank exit scene and stops the render
     * loop the same way.
     */
    public void exit( )
    {
        scene = S_EXIT;
        thread = null;

    }
}
