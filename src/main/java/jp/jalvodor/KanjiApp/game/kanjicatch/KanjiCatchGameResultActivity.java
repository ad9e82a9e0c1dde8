/*
 * Shows the result of a kanji-catch round: the caught count from the starting Intent, shown out of
 * 6, and the speed setting taken from GameManager. init grades the share of MAX_GAME_LENGTH caught
 * into a banner phrase, keeps the highest count as the stored best, and sets the reward dice from
 * the speed. The reward screen receives the remaining dice and reports the ones it used, which are
 * subtracted on return. A popup drawn over a blurred capture of the screen can clear the best
 * score, and the back key does nothing.
 */
package jp.jalvodor.KanjiApp.game.kanjicatch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.jalvodor.KanjiApp.AppBaseActivity;
import jp.jalvodor.KanjiApp.game.GameManager;
import jp.jalvodor.KanjiApp.game.GameTopActivity;
import jp.jalvodor.KanjiApp.game.reword.RewordActivity;
import jp.jalvodor.KanjiApp.util.AppConfig;
import jp.jalvodor.KanjiApp.util.AppUtils;
import jp.jalvodor.KanjiApp.util.FontUtil;
import jp.jalvodor.KanjiMemoryHintApp.En2.R;

public class KanjiCatchGameResultActivity extends AppBaseActivity {

    /**
     * Dice spent on the reward screen since this screen opened; each successful return from that
     * screen adds to it.
     */
    int useDiceCount = 0;
    /**
     * Dice still available, handed to the reward screen and recomputed by calcDiceCount.
     */
    int canShakeDiceCount = 0;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kanjicatch_result);
        init();
    }

    private void setFont() {
        FontUtil.setFont((TextView) findViewById(R.id.text_animation_result1), FontUtil.CS_PRA_JAD_BOLD_ITALIC, getApplication());
        FontUtil.setFont((TextView) findViewById(R.id.title_game_score), FontUtil.CS_PRA_JAD_ITALIC, getApplication());
        FontUtil.setFont((TextView) findViewById(R.id.textview_score), FontUtil.FIRA_LIGHT, getApplication());
        FontUtil.setFont((TextView) findViewById(R.id.title_quiz_time_best), FontUtil.CS_PRA_JAD_ITALIC, getApplication());
        FontUtil.setFont((TextView) findViewById(R.id.textview_best_score), FontUtil.FIRA_LIGHT, getApplication());
        FontUtil.setFont((TextView) findViewById(R.id.quiz_retry_button), FontUtil.FIRA_LIGHT, getApplication());
        FontUtil.setFont((TextView) findViewById(R.id.btn_back_gamemenu), FontUtil.FIRA_LIGHT, getApplication());
        FontUtil.setFont((TextView) findViewById(R.id.textview_reset_btn), FontUtil.FIRA_LIGHT, getApplication());
        FontUtil.setFont((TextView) findViewById(R.id.title_game_speed), FontUtil.FIRA_LIGHT, getApplication());
        FontUtil.setFont((TextView) findViewById(R.id.textview_speed), FontUtil.FIRA_LIGHT, getApplication());
        FontUtil.setFont((TextView) findViewById(R.id.textview_pop_message), FontUtil.FIRA_LIGHT, getApplication());
        FontUtil.setFont((TextView) findViewById(R.id.btn_no), FontUtil.FIRA_LIGHT, getApplication());
        FontUtil.setFont((TextView) findViewById(R.id.btn_yes), FontUtil.FIRA_LIGHT, getApplication());
    }

    private void init() {


        //アニメーション
        ImageView animationImage = (ImageView) findViewById(R.id.animation_result1);
        // The layout must give both views an AnimationDrawable background, or these casts fail
        // when the screen opens.
        AnimationDrawable flashAnim = (AnimationDrawable) animationImage.getBackground();
        flashAnim.start();

        View viewRewordButton = findViewById(R.id.btn_view_reward);
        AnimationDrawable flashAnim1 = (AnimationDrawable) viewRewordButton.getBackground();
        flashAnim1.start();

        int catchCount = getIntent().getIntExtra(AppConfig.INTENT_RESULT_CATCH_COUNT,0);
        TextView textviewScore = (TextView) findViewById(R.id.textview_score);
        // The denominator 6 is fixed text and is not read from MAX_GAME_LENGTH.
        textviewScore.setText(String.format("%d/6",catchCount));

        // Indexed by the game speed, so the speed must be 0, 1 or 2.
        String[] title = {"slow","Normal","High"};

        TextView gamespeed = (TextView) findViewById(R.id.textview_speed);
        gamespeed.setText(title[GameManager.getInstance().getGameSpeed()]);

        TextView resultTextView = (TextView) findViewById(R.id.text_animation_result1);

        String optionString = null;

        // Float share of the round's length that was caught; the phrase below is chosen from it.
        float temp= (float) catchCount / KanjiCatchGameActivity.MAX_GAME_LENGTH;

        // A share at or below 0.4 gets the long phrase at a fixed 40dip; above that the phrase is
        // Great!, and only a share of exactly 1 gives Perfect.
        if(temp <= 0.4){
            optionString = "work hard again!";
            resultTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);

        }else if(temp >= 0.4 && temp !=1){
            optionString = "Great!";

        }else {
            optionString = "Perfect";

        }

        resultTextView.setText(optionString);
        resultTextView.requestLayout();

        int best_qcore = AppUtils.getPrefInt(AppConfig.PREF_KANJICATCH_BESTSCORE,-1,getApplication());

        // -1 means no record, so any first result of 0 or more is stored; after that, only a
        // higher count replaces it. For example, a stored 4 and a new 5 store 5.
        if(best_qcore < catchCount){
            AppUtils.setPrefInt(AppConfig.PREF_KANJICATCH_BESTSCORE,catchCount,getApplication());
        }

        // Called after the write, so the label already shows a new record.
        setBestScore();

        calcDiceCount();

        setFont();



    }

    /**
     * Shows the stored best as a count out of 6, or a dash while the preference holds -1 or has
     * never been set.
     */
    private void setBestScore(){
        String temp;
        int best_qcore = AppUtils.getPrefInt(AppConfig.PREF_KANJICATCH_BESTSCORE,-1,getApplication());

        if(best_qcore > -1){
            temp   =String.format("%d/6",best_qcore );
        }
        else{
            temp = "-";
        }

        TextView bestscore = (TextView) findViewById(R.id.textview_best_score);
        bestscore.setText(temp);
    }

    /**
     * One die per speed step plus one, minus those spent: slow gives 1, Normal 2, High 3. At High
     * with 2 used, 1 remains.
     */
    private void calcDiceCount(){
        canShakeDiceCount = GameManager.getInstance().getGameSpeed() +1 - useDiceCount;
    }

    /**
     * RESULT_OK tells the opening screen to start another round.
     */
    public void onClickRetry(View v) {
        setResult(RESULT_OK);
        this.finish();
        backPushAnimation();
    }

    /**
     * Opens the reward screen with the remaining dice; the dice it used come back through
     * onActivityResult.
     */
    public void onClickViewReword(View v) {
        Intent intent = new Intent(getApplication(), RewordActivity.class);
        intent.putExtra(AppConfig.INTENT_CAN_SHAKE_DICE_COUNT, canShakeDiceCount);
        startActivityForResult(intent, AppConfig.CODE_REWORD);
    }

    // ゲームメニュー画面へ戻る
    public void onClickGameMenu(View v) {
        Intent intent = new Intent();
        intent.setClass(getApplication(), GameTopActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back the menu already in the back stack and drops the
        // screens above it, instead of stacking a new menu.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        backPushAnimation();
    }

    public void onClickScoreReset(View v) {
        // The screen is captured, blurred behind the popup, and only then is the popup shown.
        // Views are drawn on the UI thread only, so the capture is made before the task.
        final Bitmap base = getViewBitmap(findViewById(R.id.quiz_result_base_view));
        // doInBackground only passes the captured bitmap on; onPostExecute runs on the UI thread,
        // where the blur is drawn into the popup image before the popup becomes visible.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return base;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                createBlurImage(bitmap, (ImageView) findViewById(R.id.view_pop).
                        findViewById(R.id.pop_top_blur_image));
                // ポップアップ表示
                findViewById(R.id.view_pop).setVisibility(View.VISIBLE);
                TextView tv = (TextView) findViewById(R.id.view_pop).
                        findViewById(R.id.textview_pop_message);
                tv.setText(getString(R.string.recode_reset_message));
            }
        }.execute();
    }

    /**
     * Dismisses the reset popup and leaves the stored best score unchanged.
     */
    @Override
    public void clickTopNo(View v) {
        findViewById(R.id.view_pop).setVisibility(View.GONE);
    }

    @Override
    public void clickTopYes(View v) {
        // Writing -1 restores the no-record state, so the label shows a dash and the next finished
        // round is stored whatever its count.
        AppUtils.setPrefInt(AppConfig.PREF_KANJICATCH_BESTSCORE,-1,getApplication());
        setBestScore();
        findViewById(R.id.view_pop).setVisibility(View.GONE);
    }

    /**
     * Only a successful return from the reward screen adds its used dice and recomputes what is
     * left.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == AppConfig.CODE_REWORD){
            if(resultCode == RESULT_OK){
                //使ったサイコロの個数を取得
                int usedCount = data.getIntExtra(AppConfig.INTENT_USE_DICE_COUNT,0);
                useDiceCount += usedCount;
                //サイコロを振れる回数を計算
                calcDiceCount();
            }
        }
    }

    /**
     * The back key is swallowed; retry and the menu button are the ways out.
     */
    @Override
    public void onBackPressed() {

    }

}
