/*
 * Shows the result of a concentration round whose score is the number of card openings passed in
 * the starting Intent, where fewer is better. init grades the count into a banner phrase, keeps
 * the lowest count as the stored best score, and works out how many reward dice the player may
 * use. The dice left go to the reward screen, and the number it reports as used is subtracted when
 * it returns. A popup over a blurred capture of the screen lets the player clear the best score,
 * and the back key is ignored, so the screen is left only through its buttons.
 */
package jp.jalvodor.KanjiApp.game.concentration;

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
import jp.jalvodor.KanjiApp.game.GameTopActivity;
import jp.jalvodor.KanjiApp.game.reword.RewordActivity;
import jp.jalvodor.KanjiApp.util.AppConfig;
import jp.jalvodor.KanjiApp.util.AppUtils;
import jp.jalvodor.KanjiApp.util.FontUtil;
import jp.jalvodor.KanjiMemoryHintApp.En2.R;

public class ConcentrationGameResultActivity extends AppBaseActivity {

    /**
     * Dice spent on the reward screen since this screen opened; each successful return from that
     * screen adds to it.
     */
    int useDiceCount = 0;
    /**
     * Dice still available, handed to the reward screen; calcDiceCount sets it to the tier
     * allowance minus useDiceCount.
     */
    int canShakeDiceCount = 0;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concentration_result);
        init();
    }

    private void setFont() {
        FontUtil.setFont((TextView) findViewById(R.id.text_animation_result1), FontUtil.CS_PRA_JAD_BOLD_ITALIC, getApplication());
        FontUtil.setFont((TextView) findViewById(R.id.title_game_score), FontUtil.CS_PRA_JAD_ITALIC, getApplication());
        FontUtil.setFont((TextView) findViewById(R.id.textview_score), FontUtil.FIRA_ULTRA, getApplication());
        FontUtil.setFont((TextView) findViewById(R.id.title_quiz_time_best), FontUtil.CS_PRA_JAD_ITALIC, getApplication());
        FontUtil.setFont((TextView) findViewById(R.id.textview_best_score), FontUtil.FIRA_ULTRA, getApplication());
        FontUtil.setFont((TextView) findViewById(R.id.quiz_retry_button), FontUtil.FIRA_LIGHT, getApplication());
        FontUtil.setFont((TextView) findViewById(R.id.btn_back_gamemenu), FontUtil.FIRA_LIGHT, getApplication());
        FontUtil.setFont((TextView) findViewById(R.id.textview_reset_btn), FontUtil.FIRA_LIGHT, getApplication());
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

        int cardOpenCount = getIntent().getIntExtra(AppConfig.INTENT_RESULT_CARDOPEN,0);
        TextView textviewScore = (TextView)findViewById(R.id.textview_score);
        textviewScore.setText(String.format("%d",cardOpenCount));


        TextView resultTextView = (TextView) findViewById(R.id.text_animation_result1);

        String optionString = null;

        // Grading by openings: 6 or fewer is Perfect, 7 to 12 is Great!, and 13 or more gets the
        // long phrase. For example, 10 openings show Great!.
        if(cardOpenCount <= 6){
            optionString = "Perfect";

        }else if(cardOpenCount < 13){
            optionString = "Great!";

        }else{
            optionString = "work hard again!";
            // The longer phrase is drawn at a fixed 40dip.
            resultTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
        }

        resultTextView.setText(optionString);
        resultTextView.requestLayout();

        int best_qcore = AppUtils.getPrefInt(AppConfig.PREF_CONCENTRATION_BESTSOCRE,-1,getApplication());

        // -1 in the preference means no record yet; otherwise a lower count replaces it. For
        // example, a stored 14 and a new 9 store 9, while a new 16 leaves 14.
        if(best_qcore < 0 || best_qcore > cardOpenCount){
            AppUtils.setPrefInt(AppConfig.PREF_CONCENTRATION_BESTSOCRE,cardOpenCount,getApplication());
        }

        // Runs after the possible write, so the label already shows a new record.
        setBestScore();

        calcDiceCount();

        setFont();



    }

    /**
     * The dice allowance comes from the same count: up to 14 openings give 3 dice, 15 to 20 give
     * 2, and more than 20 give 1. For example, 18 openings with 1 die already used leave 1.
     */
    private void calcDiceCount() {
        int cardOpenCount = getIntent().getIntExtra(AppConfig.INTENT_RESULT_CARDOPEN,0);

        int temp = 3;

        if(cardOpenCount > 14  && cardOpenCount <=20){
            temp = 2;
        }else if(cardOpenCount > 20 ){
            temp = 1;
        }

        canShakeDiceCount = temp - useDiceCount;
    }

    /**
     * Shows the stored best count, or a dash while the preference holds -1 or has never been set.
     */
    private void setBestScore(){
        String temp;
        int best_qcore = AppUtils.getPrefInt(AppConfig.PREF_CONCENTRATION_BESTSOCRE,-1,getApplication());

        if(best_qcore > -1){
         temp   =String.format("%d",best_qcore );
        }
        else{
         temp = "-";
        }

        TextView bestscore = (TextView) findViewById(R.id.textview_best_score);
        bestscore.setText(temp);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the reward screen changes the dice; any other result
        // leaves the count as it was.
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
     * RESULT_OK tells the screen that opened this one to start another round.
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
        // The base view is captured into a bitmap, then blurred behind the popup before the popup
        // is shown.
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
        // round stores its count, whatever it is.
        AppUtils.setPrefInt(AppConfig.PREF_CONCENTRATION_BESTSOCRE,-1,getApplication());
        setBestScore();
        findViewById(R.id.view_pop).setVisibility(View.GONE);
    }

    /**
     * The back key is swallowed; retry and the menu button are the ways out.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Each close of this screen plays the back transition.
     */
    @Override
    public void finish() {
        super.finish();
        backPushAnimation();
    }

}
