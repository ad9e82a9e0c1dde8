/*
 * Runs the reward board: each dice roll moves a marker along 48 points kept in preferences, and
 * reaching one of eight stamp points reveals a randomly drawn stamp from stampData.csv. init reads
 * the dice count from the Intent, may reset a finished board, ensures a stamp list, draws the
 * current point and picks which panel shows. A roll animates the dice in one AsyncTask, then a
 * second one advances the marker a point per second via mHandler posts before checking stamps and
 * refreshing panels. Stamps can be reopened from the map and saved as PNGs, and finish returns the
 * dice used.
 */
package jp.jalvodor.KanjiApp.game.reword;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import jp.jalvodor.KanjiApp.AppBaseActivity;
import jp.jalvodor.KanjiApp.game.GameManager;
import jp.jalvodor.KanjiApp.game.concentration.ConcentrationGameActivity;
import jp.jalvodor.KanjiApp.game.kanjicatch.KanjiCatchGameActivity;
import jp.jalvodor.KanjiApp.util.AppConfig;
import jp.jalvodor.KanjiApp.util.AppUtils;
import jp.jalvodor.KanjiApp.util.AssetsUtil;
import jp.jalvodor.KanjiApp.util.CSVFile;
import jp.jalvodor.KanjiApp.util.FontUtil;
import jp.jalvodor.KanjiMemoryHintApp.En2.R;

public class RewordActivity extends AppBaseActivity {

    /**
     * Board point names indexed by point number: 0 is START, 1 to 46 are the prefectures and 47 is
     * GOAL, so the 48 entries match the range setNowJISPoint clamps to.
     */
    static final String JIS_NAMES[] = {
       "START", "HOKKAIDO", "AOMORI", "IWATE", "MIYAGI", "AKITA", "YAMAGATA", "FUKUSHIMA"
       , "IBARAKI", "TOCHIGI", "GUNMA", "SAITAMA", "CHIBA", "TOKYO", "KANAGAWA"
       , "NIIGATA", "TOYAMA", "ISHIKAWA", "FUKUI", "YAMANASHI", "NAGANO", "GIFU", "SHIZUOKA"
       , "AICHI", "MIE", "SHIGA", "KYOTO", "OSAKA", "HYOGO", "NARA", "WAKAYAMA"
       , "TOTTORI", "SHIMANE", "OKAYAMA", "HIROSHIMA", "YAMAGUCHI"
       , "TOKUSHIMA", "KAGAWA", "EHIME", "KOCHI"
       , "FUKUOKA", "SAGA", "NAGASAKI", "KUMAMOTO", "OITA", "MIYAZAKI"
       , "KAGOSHIMA", "GOAL"
    };

    /**
     * Drawable for each board point, with the same 48-entry indexing as JIS_NAMES; used as the
     * target image when the marker cross-fades to a new point.
     */
    static final int jisDrawables[] = {
        R.drawable.jis_000, R.drawable.jis_001, R.drawable.jis_002, R.drawable.jis_003, R.drawable.jis_004
        , R.drawable.jis_005, R.drawable.jis_006, R.drawable.jis_007, R.drawable.jis_008, R.drawable.jis_009
        , R.drawable.jis_010, R.drawable.jis_011, R.drawable.jis_012, R.drawable.jis_013, R.drawable.jis_014
        , R.drawable.jis_015, R.drawable.jis_016, R.drawable.jis_017, R.drawable.jis_018, R.drawable.jis_019
        , R.drawable.jis_020, R.drawable.jis_021, R.drawable.jis_022, R.drawable.jis_023, R.drawable.jis_024
        , R.drawable.jis_025, R.drawable.jis_026, R.drawable.jis_027, R.drawable.jis_028, R.drawable.jis_029
        , R.drawable.jis_030, R.drawable.jis_031, R.drawable.jis_032, R.drawable.jis_033, R.drawable.jis_034
        , R.drawable.jis_035, R.drawable.jis_036, R.drawable.jis_037, R.drawable.jis_038, R.drawable.jis_039
        , R.drawable.jis_040, R.drawable.jis_041, R.drawable.jis_042, R.drawable.jis_043, R.drawable.jis_044
        , R.drawable.jis_045, R.drawable.jis_046, R.drawable.jis_047
    };

    /**
     * Dice face images indexed by face value minus one, so a roll of 4 shows dice_004 through
     * diceResouce[3].
     */
    static final int diceResouce[] = {
            R.drawable.dice_001, R.drawable.dice_002
            , R.drawable.dice_003, R.drawable.dice_004
            , R.drawable.dice_005, R.drawable.dice_006
    };

    /**
     * Set by checkReset when a finished board was just rewound to 0, telling checkStampData to
     * draw a fresh stamp list; cleared there.
     */
    boolean isReset = false;
    /**
     * Lock held from a dice tap until checkDice runs after the move, blocking further rolls and
     * map taps in between.
     */
    boolean isDiceRoll = false;
    ImageView firstJIS = null;
    /**
     * Last dice face shown; stopDice reads it as the step count, and each changeJIS step then
     * decrements it on the main thread.
     */
    int diceNum = 0;
    /**
     * Board point before the current roll, used by checkPassStampPoint to find which stamp point
     * lay ahead.
     */
    int startNum = 0;
    /**
     * Dice still available, taken from the launching Intent, 0 if the extra is absent.
     */
    int diceCount = 0;

    /**
     * Dice spent during this visit, handed back to the caller by finish.
     */
    int useDiceCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reword);
        init();
    }

    /**
     * Order matters: checkReset must run before checkStampData so a rewound board gets a new stamp
     * list, and both before setNowJISPoint so the map shows the reset point.
     */
    private void init() {
        setNavigationTitle("Reward Status");

        diceCount = getIntent().getIntExtra(AppConfig.INTENT_CAN_SHAKE_DICE_COUNT, 0);

        firstJIS = (ImageView)findViewById(R.id.imageview_first_jis);

        changeCountLabel();
        checkReset();
        checkStampData();
        setNowJISPoint(false);
        checkDice();

        setFont();
    }

    private void setFont(){
        FontUtil.setFont((TextView)findViewById(R.id.textview_title_challengetimes), FontUtil.FIRA_LIGHT, getApplication());
        FontUtil.setFont((TextView)findViewById(R.id.textview_dice_count), FontUtil.IWA_KYOKASHO, getApplication());
        FontUtil.setFont((TextView)findViewById(R.id.textview_gray1), FontUtil.FIRA_LIGHT, getApplication());
        FontUtil.setFont((TextView)findViewById(R.id.textview_gray2), FontUtil.FIRA_LIGHT, getApplication());
        FontUtil.setFont((TextView)findViewById(R.id.textview_gray3), FontUtil.FIRA_LIGHT, getApplication());
        FontUtil.setFont((TextView)findViewById(R.id.textview_next_point), FontUtil.FIRA_LIGHT, getApplication());
        FontUtil.setFont((TextView)findViewById(R.id.textview_point_name), FontUtil.FIRA_LIGHT, getApplication());

        FontUtil.setFont((Button) findViewById(R.id.button_tryagain), FontUtil.FIRA_LIGHT, getApplication());
        FontUtil.setFont((Button) findViewById(R.id.button_gametop), FontUtil.FIRA_LIGHT, getApplication());
        FontUtil.setFont((Button) findViewById(R.id.button_stampsave), FontUtil.FIRA_LIGHT, getApplication());
    }


    private void changeCountLabel() {
        ((TextView)findViewById(R.id.textview_dice_count)).setText(String.format("%d", diceCount));
    }

    /**
     * Rewinds a board that has reached GOAL (point 47 or more) back to START, except in the
     * read-only reward-state view, where the finished board is kept for display.
     */
    private void checkReset() {
        if(getIntent().getBooleanExtra(AppConfig.INTENT_REWARD_STATE_FLAG, false)) {
            return;
        }

        if (AppUtils.getPrefInt(AppConfig.PREF_REWARD_NOW_POINT, 0, getApplication()) >= 47) {
            isReset = true;
            AppUtils.setPrefInt(AppConfig.PREF_REWARD_NOW_POINT, 0, getApplication());
        }
    }

    /**
     * Builds the stamp list when none is stored or after a rewind: shuffles the CSV rows and joins
     * the first column of the first eight, one per stamp point, into a comma-separated string; the
     * CSV needs at least eight rows.
     */
    private void checkStampData() {
        if (AppUtils.getPrefString(AppConfig.PREF_REWARD_STAMP_DATA_LIST, null, getApplication()) == null
                || isReset) {
            isReset = false;
            List<String[]> records = CSVFile.loadCSV(getResources(), "stampData.csv");
            Collections.shuffle(records);

            String stampList = records.get(0)[0];
            for (int i = 1; i < 8; i++) {
                stampList += "," + records.get(i)[0];
            }

            AppUtils.setPrefString(AppConfig.PREF_REWARD_STAMP_DATA_LIST, stampList, getApplication());
        }
    }

    /**
     * Shows the marker's point, clamped to 47. With isTransition false it sets the bitmap loaded
     * from assets, for example point 5 loads jis/jis_005.png; with true it cross-fades from the
     * current image to the matching jisDrawables entry over 250 ms and plays a sound.
     */
    private void setNowJISPoint(boolean isTransition) {
        int nowPoint = AppUtils.getPrefInt(AppConfig.PREF_REWARD_NOW_POINT, 0, getApplication());
        if (nowPoint > 47) nowPoint = 47;

        String pointImageResourceName = String.format("jis/jis_%03d.png", nowPoint);

        Bitmap bitmap = AssetsUtil.getInstance().getAssetsImage(getResources(), pointImageResourceName);

        if (isTransition) {
            TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                    firstJIS.getDrawable(),
                    ContextCompat.getDrawable(getApplication(), jisDrawables[nowPoint])
            });

            td.setCrossFadeEnabled(true);
            firstJIS.setImageDrawable(td);
            td.startTransition(250);

            final MediaPlayer mp = AssetsUtil.getInstance().getAssetsMediaFile(getResources(), "game/se/reward/putting_a_jar.mp3");
            // Releasing in the completion listener frees each one-shot player once its sound ends;
            // every sound in this activity uses the same pattern.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mp.start();
        } else {
            firstJIS.setImageBitmap(bitmap);
        }

    }

    /**
     * Picks the bottom panel. The reward-state flag gives the status panel; otherwise the dice
     * panel shows while dice remain and the board is short of GOAL, else the retry and menu
     * buttons. Clearing isDiceRoll at the end releases the lock a roll took.
     */
    private void checkDice() {
        if(getIntent().getBooleanExtra(AppConfig.INTENT_REWARD_STATE_FLAG, false)) {
            findViewById(R.id.view_bottom_not_rewardstate).setVisibility(View.GONE);
            findViewById(R.id.view_bottom_try_btns).setVisibility(View.GONE);
            findViewById(R.id.view_bottom_rewardstate).setVisibility(View.VISIBLE);
            makeRewardStateText();
        } else {

            // The tap that starts a roll disables the tapped view, so the dice button is
            // re-enabled here on every refresh.
            findViewById(R.id.btn_dice).setEnabled(true);
            findViewById(R.id.imageview_tapstart).setVisibility(View.VISIBLE);

            if (diceCount > 0 && AppUtils.getPrefInt(AppConfig.PREF_REWARD_NOW_POINT, 0, getApplication()) < 47) {
                findViewById(R.id.imageview_tapstart).setVisibility(View.VISIBLE);
                findViewById(R.id.view_bottom_not_rewardstate).setVisibility(View.VISIBLE);
                findViewById(R.id.view_bottom_rewardstate).setVisibility(View.GONE);
                findViewById(R.id.view_bottom_try_btns).setVisibility(View.GONE);
            } else {
                findViewById(R.id.view_bottom_not_rewardstate).setVisibility(View.GONE);
                findViewById(R.id.view_bottom_rewardstate).setVisibility(View.GONE);
                findViewById(R.id.view_bottom_try_btns).setVisibility(View.VISIBLE);
            }
        }

        isDiceRoll = false;
    }

    /**
     * Fills the status panel with the current point's name and the distance to the next stamp
     * point.
     */
    private void makeRewardStateText() {
        setNowJISPoint(false);

        int nowPoint = AppUtils.getPrefInt(AppConfig.PREF_REWARD_NOW_POINT, 0, getApplication());
        // Clamps to GOAL because the stored point can pass 47 while JIS_NAMES ends at index 47.
        if (JIS_NAMES.length <= nowPoint) {
            nowPoint = JIS_NAMES.length - 1;
        }

        ((TextView)findViewById(R.id.textview_point_name)).setText(JIS_NAMES[nowPoint]);

        int stampPoints[] = {1, 7, 13, 20, 27, 34, 40, 47};

        int nextPoint = 0;

        // Stops at the first stamp point ahead: at point 10 the differences run -9, -3, then 3, so
        // 3 is shown. At GOAL the point is clamped to 47 and the last difference, 0, is shown.
        for(int i = 0; i < 8; i++) {
            nextPoint = (stampPoints[i] - nowPoint);

            if (nextPoint > 0) {
                break;
            }
        }

        ((TextView)findViewById(R.id.textview_next_point)).setText(String.format("%d", nextPoint));
    }

    /**
     * Map points carry their board number as a numeric view tag; a tap shows that stamp only once
     * the marker has reached the point, and taps are ignored mid-roll.
     */
    public void onClickMapPoint(View view) {
        if (isDiceRoll) return;

        if (AppUtils.getPrefInt(AppConfig.PREF_REWARD_NOW_POINT, 0, getApplication())
                >= Integer.parseInt(view.getTag().toString())) {
            showStamp(Integer.parseInt(view.getTag().toString()), true);
        }
    }

    Bitmap stampImage = null;

    /**
     * Maps a stamp point (1, 7, 13, 20, 27, 34, 40, 47) to its index in the stored list, for
     * example 20 to index 3; any other number falls back to index 0.
     */
    private void showStamp(int tagNum, boolean showBtns) {
        int no = 0;
        if (tagNum == 1) {
            no = 0;
        } else if(tagNum == 7){
            no = 1;
        } else if(tagNum == 13){
            no = 2;
        } else if(tagNum == 20){
            no = 3;
        } else if(tagNum == 27){
            no = 4;
        } else if(tagNum == 34){
            no = 5;
        } else if(tagNum == 40){
            no = 6;
        } else if(tagNum == 47){
            no = 7;
        }

        String stampListStr = AppUtils.getPrefString(AppConfig.PREF_REWARD_STAMP_DATA_LIST, null, getApplication());
        if (stampListStr != null) {
            String stampsArr[] = stampListStr.split(",");

            // stampString and stampImage keep the shown stamp for saveBitmap, which names the file
            // after stampString.
            stampString = stampsArr[no];
            stampImage = AssetsUtil.getInstance().getAssetsImage(getResources(), String.format("stamp/%s.png", stampsArr[no]));
            View v = findViewById(R.id.view_stamp);
            v.setVisibility(View.VISIBLE);
            ImageView imageView = (ImageView) v.findViewById(R.id.imageview_stamp);
            imageView.setImageBitmap(stampImage);

            // Blurs a snapshot of the whole screen into the backdrop image behind the stamp popup.
            createBlurImage(getViewBitmap(findViewById(R.id.root_view)), (ImageView)findViewById(R.id.pop_top_blur_image));
            // A map tap fades the popup in; a stamp reached by a roll appears at once with a
            // fanfare sound instead.
            if (showBtns) {
                Animation anim = loadAnimation(R.anim.fade_in);
                anim.setDuration(250);
                v.startAnimation(anim);
            } else {
                final MediaPlayer mp = AssetsUtil.getInstance().getAssetsMediaFile(getResources(), "game/se/reward/orch_hit02.mp3");
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                mp.start();
            }
        }
    }


    /**
     * Spends one die and starts the roll. The lock, the disabled view and the hidden prompt stop
     * repeat taps until checkDice releases them after the move.
     */
    public void doTapDice(View view) {
        Log.e("dotapDiceNum", "diceCount" + diceCount + " isdiceroll " + isDiceRoll);
        if (diceCount <= 0 || isDiceRoll) return;

        isDiceRoll = true;
        view.setEnabled(false);
        findViewById(R.id.imageview_tapstart).setVisibility(View.INVISIBLE);

        diceCount--;
        // Counted separately so finish can report how many dice were spent, which diceCount alone
        // does not tell the caller.
        useDiceCount++;
        changeCountLabel();

        final MediaPlayer mp = AssetsUtil.getInstance().getAssetsMediaFile(getResources(), "game/se/reward/diceRoll.mp3");
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mp.start();


        new AsyncTask<Void, Void, Void>() {

            // onProgressUpdate is called directly on the worker thread rather than through
            // publishProgress, so the visible change relies on changeDice posting to mHandler.
            // Each step sleeps 20 ms, so the 100 steps and the time check both end near 2 seconds.
            protected Void doInBackground(Void... params) {
                long start = System.nanoTime();
                long us = System.nanoTime();
                // Roll the dice face for up to 2 seconds
                for (int step = 0; step < 100; step++) {
                    onProgressUpdate();
                    try {
                        Thread.sleep(20);
                        us = System.nanoTime();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 2000000000 ns is 2 seconds, measured from before the first step.
                    if ((us - start) >= 2000000000) {
                        break;
                    }
                }
                return null;
            }

            protected void onProgressUpdate(Void... progress) {
                changeDice();
            }

            // The last changeDice sets the final face that stopDice will read as the step count.
            protected void onPostExecute(Void result) {
                changeDice();
                stopDice();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Posts a random face from 1 to 6 to mHandler so the ImageButton changes on the handler's
     * thread even when called from a worker; the value is also stored in diceNum.
     */
    private void changeDice() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Random random = new Random();
                int number = random.nextInt(6) + 1;

                diceNum = number;

                ((ImageButton) findViewById(R.id.btn_dice)).setImageResource(diceResouce[diceNum - 1]);
            }
        });
    }

    /**
     * Moves the marker by the rolled face. startNum keeps the point before the move, and the
     * 1-second pause gives the final posted face time to land before diceNum is read.
     */
    private void stopDice() {
        startNum = AppUtils.getPrefInt(AppConfig.PREF_REWARD_NOW_POINT, 0, getApplication());

        Log.e("実行", "==================================");
        Log.e("実行", "stopDice");
        Log.e("実行", "==================================");

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Log.e("実行", "==================================");
                Log.e("実行", "doInBackground");
                Log.e("実行", "==================================");

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Copied into a local because each changeJIS step decrements the field; looping on
                // the field could cut the move short.
                int diceNum = RewordActivity.this.diceNum;

                for (int i = 0; i < diceNum; i++) {

                    // One point per second: a roll of 3 gives three steps and about three seconds
                    // of cross-fades.
                    changeJIS();

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                return null;
            }

            @Override
            protected void onProgressUpdate(Void... progress) {}

            @Override
            protected void onPostExecute(Void result) {
                // The stamp check runs 500 ms after the last step and the panel refresh 500 ms
                // after that, so a stamp popup appears before the dice panel returns.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkPassStampPoint();
                    }
                }, 500);

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkDice();
                    }
                }, 1000);

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    /**
     * On the main thread, counts one step off diceNum and adds one to the stored point without
     * clamping, so a roll from 45 can store 51. The redraw is posted separately so it reads the
     * new value.
     */
    private void changeJIS() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                diceNum--;
                AppUtils.setPrefInt(AppConfig.PREF_REWARD_NOW_POINT,
                        AppUtils.getPrefInt(AppConfig.PREF_REWARD_NOW_POINT, 0, getApplication()) + 1, getApplication());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setNowJISPoint(true);
                    }
                });
            }
        });
    }

    /**
     * Finds the first stamp point beyond startNum and shows its stamp if the current point has
     * reached it. From 5 with a roll of 3, the target is 7 and 7 - 8 = -1, so stamp index 1 shows.
     * Stamp points are at least 6 apart and a roll is at most 6, so one roll passes at most one of
     * them.
     */
    private void checkPassStampPoint() {
        int stampPoints[] = {1, 7, 13, 20, 27, 34, 40, 47};

        int nextPoint = 0;

        for(int i = 0; i < 8; i++) {
            nextPoint = (stampPoints[i] - startNum);

            if (nextPoint > 0) {
                nextPoint = stampPoints[i];
                break;
            }
        }

        if (nextPoint - AppUtils.getPrefInt(AppConfig.PREF_REWARD_NOW_POINT, 0, getApplication()) <= 0) {
            showStamp(nextPoint, false);
        }
    }

    /**
     * Relaunches the game named by GameManager's type with the try-again extra set; any type other
     * than kanji catch goes to the concentration game.
     */
    public void doTapTryAgain(View v) {
        if(GameManager.getInstance().getGameType() == GameManager.GAMETYPE_KANJICATCH){
            Intent intent = new Intent();
            intent.setClass(getApplication(), KanjiCatchGameActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(AppConfig.INTENT_TRYAGAIN_FLAG, true);

            startActivity(intent);
            backPushAnimation();
        }else {
            Intent intent = new Intent();
            intent.setClass(getApplication(), ConcentrationGameActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(AppConfig.INTENT_TRYAGAIN_FLAG, true);
            startActivity(intent);
            backPushAnimation();
        }

    }
    public void onClickStampView(View view) {
        findViewById(R.id.view_stamp).setVisibility(View.GONE);
    }

    public void doTapGameMenu(View v) {
        backGameTop();
    }

    /**
     * Name of the stamp last shown, used as the saved file name; empty until a stamp is opened.
     */
    String stampString = "";

    /**
     * Saves the last shown stamp, first asking for storage permission when missing;
     * onRequestPermissionsResult calls back here with a null view once it is granted.
     */
    public void onClickSaveStamp(View view) {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE);
        } else {
            try {
                saveBitmap(stampImage);
            } catch (IOException e) {
                e.printStackTrace();
                showAlert("Failed to save image");
                return;
            }
            showAlert("You have saved a stamp!");
        }
    }

    /**
     * Request code matched in onRequestPermissionsResult to tell this request apart from those
     * passed to the superclass.
     */
    final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 2002;

    /**
     * Writes the bitmap to a KanjiStamp folder on external storage as stampString plus .png, then
     * registers the file with MediaStore so galleries can list it. Saving the same stamp again
     * overwrites the file. Errors are logged and rethrown for onClickSaveStamp to report.
     */
    public void saveBitmap(Bitmap bitmap) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/KanjiStamp/");

        try {
            if (!dir.exists()) {
                dir.mkdir();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            throw e;
        }

        String file_name = stampString + ".png";
        String file_path = dir.getAbsolutePath() + "/" + file_name;

        FileOutputStream out;

        try {
            out = new FileOutputStream(file_path);
            // PNG is lossless, so the quality argument 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        ContentValues values = new ContentValues();
        ContentResolver contentResolver = getContentResolver();
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.MediaColumns.TITLE, file_name);
        values.put("_data", file_path);
        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Inserts a path into MediaStore's external images table as a JPEG entry, like the last step
     * of saveBitmap.
     */
    private void registAndroidDB(final String path) {

        // アンドロイドのデータベースへ画像のパスを登録
        ContentValues values = new ContentValues();
        ContentResolver contentResolver = getContentResolver();
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put("_data", path);
        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Shows the shared alert overlay with the message; onClickAlertBtn hides it again.
     */
    private void showAlert(String alertMsg) {
        ((TextView)findViewById(R.id.alert_view).findViewById(R.id.alert_message)).setText(alertMsg);
        findViewById(R.id.alert_view).setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Counts the request as granted only if every result is granted; an empty result array
        // also counts as granted, and the retry then rechecks the permission itself.
        if (requestCode == REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE) {
            boolean granted = true;

            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                onClickSaveStamp(null);
            } else {
                showAlert("Failed to save image");
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onClickAlertBtn(View view) {
        findViewById(R.id.alert_view).setVisibility(View.GONE);
    }

    /**
     * Returns the spent dice count as the result on every exit so the caller can subtract it.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra(AppConfig.INTENT_USE_DICE_COUNT, useDiceCount);
        setResult(RESULT_OK, intent);
        super.finish();
    }
}
