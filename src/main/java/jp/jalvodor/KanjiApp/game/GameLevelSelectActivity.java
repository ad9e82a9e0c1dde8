/*
 * Collects the play settings for the chosen game type and launches the matching game. The type
 * arrives as an intent extra and picks one of two option panels: the card (concentration) panel
 * with method and level buttons, or the kanji catch panel with method buttons and a speed SeekBar.
 * Each method or level tap highlights one button, keeps its numeric tag in a field and also pushes
 * it into GameManager. The start button checks those fields, shows an alert if something is
 * missing, and otherwise starts ConcentrationGameActivity or KanjiCatchGameActivity.
 */
package jp.jalvodor.KanjiApp.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import jp.jalvodor.KanjiApp.AppBaseActivity;
import jp.jalvodor.KanjiApp.db.T_kanji;
import jp.jalvodor.KanjiApp.game.concentration.ConcentrationGameActivity;
import jp.jalvodor.KanjiApp.game.kanjicatch.KanjiCatchGameActivity;
import jp.jalvodor.KanjiApp.util.AppConfig;
import jp.jalvodor.KanjiApp.util.FontUtil;
import jp.jalvodor.KanjiMemoryHintApp.En2.R;

/**
 * selectMethodType and selectLevel stay 0 until a button in their group is tapped, and
 * onClickGameStart treats 0 as not chosen.
 */
public class GameLevelSelectActivity extends AppBaseActivity {

    // カード選択方式ボタン：意味
    Button mBtnMethodCardMeaning = null;
    // カード選択方式ボタン：読み
    Button mBtnMethodCardReading = null;
    // カード選択方式ボタン：形
    Button mBtnMethodCardShape = null;
    // カードレベルボタン：ノーマル
    Button mBtnLevelNormal = null;
    // カードレベルボタン：チャレンジ
    Button mBtnLevelChallenge = null;
    // カンジキャッチ選択方式ボタン：意味
    Button mBtnMethodKanjiCatchMeaning = null;
    // カンジキャッチ選択方式ボタン：読み
    Button mBtnMethodKanjiCatchReading = null;

    // カンジキャッチスピードボタン：−
    ImageButton mBtnSpeedKanjiCatchMinus = null;
    // カンジキャッチスピードボタン：+
    ImageButton mBtnSpeedKanjiCatchPlus = null;
    // スピード選択用バー
    SeekBar mSpeedSeekBar = null;

    // 選択方式
    int selectMethodType = 0;
    // 選択されたレベル
    int selectLevel = 0;
    // ゲームタイプ
    int gameType = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_level_select);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ゲームデータが存在しない場合はゲームトップまで戻る
        if(!GameManager.getInstance().checkGameData()){
            backGameTop();
        }
    }

    // 初期設定
    private void init(){
        // GameManagerのゲームタイプ取得
        gameType = GameManager.getInstance().getGameType();

        // ヘッダータイトルをセット
        setNavigationTitle("Game");

        // ゲームタイプ取得
        Intent intent = getIntent();
        // This intent value replaces the one just read from GameManager, so the type passed by
        // GameKanjiSelectActivity decides the layout and the launch path.
        gameType = intent.getIntExtra(AppConfig.INTENT_GAMETYPE, 0);

        // レイアウト設定
        setGameTypeLayout();

        // フォント設定
        setFont();
    }

    // フォント設定
    private void setFont(){
        // タイトル
        TextView textView = (TextView)findViewById(R.id.textview_title_method1);
        // Titles of both panels get the font whatever the game type, since findViewById still
        // finds views inside a GONE layout.
        FontUtil.setFont(textView, FontUtil.FIRA_LIGHT, getApplication());
        TextView textView2 = (TextView)findViewById(R.id.textview_title_method2);
        FontUtil.setFont(textView2, FontUtil.FIRA_LIGHT, getApplication());

        // カンジキャッチ時のレベル等
        TextView textviewLevel = (TextView)findViewById(R.id.textview_title_level);
        FontUtil.setFont(textviewLevel, FontUtil.FIRA_LIGHT, getApplication());
        TextView textviewSpeed = (TextView)findViewById(R.id.textview_title_speed);
        FontUtil.setFont(textviewSpeed, FontUtil.FIRA_LIGHT, getApplication());

        // ゲームスタートボタン
        TextView gameStartBtn = (TextView)findViewById(R.id.button_start);
        FontUtil.setFont(gameStartBtn, FontUtil.FIRA_LIGHT, getApplication());

        // ゲームメソッドボタン
        FontUtil.setFont(mBtnMethodCardMeaning, FontUtil.FIRA_LIGHT, getApplication());
        // These button fields are filled by setGameTypeLayout, which init calls before setFont;
        // swapping those two calls would pass null views to FontUtil.
        FontUtil.setFont(mBtnMethodCardReading, FontUtil.FIRA_LIGHT, getApplication());
        FontUtil.setFont(mBtnMethodCardShape, FontUtil.FIRA_LIGHT, getApplication());
        FontUtil.setFont(mBtnLevelNormal, FontUtil.FIRA_LIGHT, getApplication());
        FontUtil.setFont(mBtnLevelChallenge, FontUtil.FIRA_LIGHT, getApplication());
        FontUtil.setFont(mBtnMethodKanjiCatchMeaning, FontUtil.FIRA_LIGHT, getApplication());
        FontUtil.setFont(mBtnMethodKanjiCatchReading, FontUtil.FIRA_LIGHT, getApplication());
    }

    // ゲームタイプごとのレイアウト設定など
    // カードとカンジキャッチの場合ごとに項目が違うのでレイアウトを分ける
    private void setGameTypeLayout(){
        if(gameType == GameManager.GAMETYPE_CONCENTRATION) {
            // カードのレベルを表示
            findViewById(R.id.layout_concentration).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_kanjiCatch).setVisibility(View.GONE);
        }else if(gameType == GameManager.GAMETYPE_KANJICATCH){
            // カンジキャッチのレベルを表示
            findViewById(R.id.layout_concentration).setVisibility(View.GONE);
            findViewById(R.id.layout_kanjiCatch).setVisibility(View.VISIBLE);
            // シークバー設定
            initSeekbar();
        }
        // ボタンを取得
        mBtnMethodCardMeaning = (Button)findViewById(R.id.btn_card_method_meaning);
        // All buttons are looked up for both game types, because onClickMethod resets every method
        // button whichever panel is showing.
        mBtnMethodCardReading = (Button)findViewById(R.id.btn_card_method_reading);
        mBtnMethodCardShape = (Button)findViewById(R.id.btn_card_method_shape);
        mBtnLevelNormal = (Button)findViewById(R.id.btn_card_level_normal);
        mBtnLevelChallenge = (Button)findViewById(R.id.btn_card_level_challenge);
        mBtnMethodKanjiCatchMeaning = (Button)findViewById(R.id.btn_kanjicatch_method_meaning);
        mBtnMethodKanjiCatchReading = (Button)findViewById(R.id.btn_kanjicatch_method_reading);

        mBtnSpeedKanjiCatchMinus = (ImageButton)findViewById(R.id.btn_minus);
        mBtnSpeedKanjiCatchPlus = (ImageButton)findViewById(R.id.btn_plus);

    }
    // シークバー初期化
    private void initSeekbar(){
        // Called only from the kanji catch branch, so mSpeedSeekBar is assigned only for that game
        // type.
        mSpeedSeekBar = (SeekBar)findViewById(R.id.seekbar_speed);
    }
    // シークバーのプラスボタン、マイナスボタンを押した時の処理
    public void onClickPlusBtn(View v){
        // Progress is clamped to 2, giving speeds 0, 1 and 2: at 2 a tap computes 3 and sets 2
        // again.
        int progress = mSpeedSeekBar.getProgress() + 1;
        if(progress > 2) progress = 2;
        mSpeedSeekBar.setProgress(progress);
    }
    public void onClickPlusMinus(View v){
        // Mirrors the plus handler with a floor of 0: at 0 a tap computes -1 and keeps 0.
        int progress = mSpeedSeekBar.getProgress() - 1;
        if(progress < 0) progress = 0;
        mSpeedSeekBar.setProgress(progress);
    }

    // 選択方式を選択した時の処理
    public void onClickMethod(View v){
        // 全てのボタンの表示を通常にリセットする
        mBtnMethodCardMeaning.setBackgroundResource(R.drawable.bg_circle_white01);
        // Every method button from both panels is reset, leaving only the tapped view highlighted.
        mBtnMethodCardReading.setBackgroundResource(R.drawable.bg_circle_white01);
        mBtnMethodCardShape.setBackgroundResource(R.drawable.bg_circle_white01);
        mBtnMethodKanjiCatchMeaning.setBackgroundResource(R.drawable.bg_circle_white01);
        mBtnMethodKanjiCatchReading.setBackgroundResource(R.drawable.bg_circle_white01);

        // The tapped view must be a Button whose tag is a numeric string, since the cast and
        // Integer.parseInt below throw otherwise; the parsed value goes to selectMethodType and to
        // GameManager.setGameMethod.
        mBtnMethodCardMeaning.setTextColor(ContextCompat.getColor(getApplication(), R.color.black));
        mBtnMethodCardReading.setTextColor(ContextCompat.getColor(getApplication(), R.color.black));
        mBtnMethodCardShape.setTextColor(ContextCompat.getColor(getApplication(), R.color.black));
        mBtnMethodKanjiCatchMeaning.setTextColor(ContextCompat.getColor(getApplication(), R.color.black));
        mBtnMethodKanjiCatchReading.setTextColor(ContextCompat.getColor(getApplication(), R.color.black));

        // 選択したボタンのみ背景色変更
        v.setBackgroundResource(R.drawable.bg_circle_pink02);
        ((Button)v).setTextColor(ContextCompat.getColor(getApplication(), R.color.white));

        // 選択されたメニューのタグを取得
        selectMethodType = Integer.parseInt(v.getTag().toString());
        // ゲーム選択方式の設定
        GameManager.getInstance().setGameMethod(selectMethodType);
    }

    // カードゲームのレベルを選択した時の処理
    public void onClickLevel(View v){
        // ボタンの表示をリセット
        mBtnLevelChallenge.setBackgroundResource(R.drawable.bg_circle_white01);
        // Same highlight scheme as onClickMethod, limited to the two card level buttons; the
        // parsed tag becomes selectLevel and the GameManager level.
        mBtnLevelNormal.setBackgroundResource(R.drawable.bg_circle_white01);
        mBtnLevelChallenge.setTextColor(ContextCompat.getColor(getApplication(), R.color.black));
        mBtnLevelNormal.setTextColor(ContextCompat.getColor(getApplication(), R.color.black));

        // 選択したボタンのみ背景色変更
        v.setBackgroundResource(R.drawable.bg_circle_pink02);
        ((Button)v).setTextColor(ContextCompat.getColor(getApplication(), R.color.white));

        // 選択されたメニューのタグを取得
        selectLevel = Integer.parseInt(v.getTag().toString());
        // ゲームレベルの設定
        GameManager.getInstance().setGameLevel(selectLevel);
    }

    // ゲームスタートボタンを押した時の処理
    public void onClickGameStart(View v){
        // Concentration needs both a method and a level, while kanji catch needs only a method,
        // with its speed taken from the SeekBar.
        if(gameType == GameManager.GAMETYPE_CONCENTRATION){


            // 選択されている内容をチェックして問題があればアラート。なければゲームスタート
            if(selectMethodType == 0 || selectLevel == 0){
                showAlert();
                return;
            }
            // 選択方式が1003以外の場合はボカブデータを取得して6問以上あるかチェック
            if(selectMethodType != GameManager.GAME_METHOD_SHAPE) {
                // ボカブデータ取得
                ArrayList<T_kanji.T_Kanji_Data> tmpList = GameManager.getInstance().getVocaKanjiData(getApplicationContext());

                // 選択数が6つ未満の場合はIntentさせずアラート出す
                if (tmpList.size() < 6) {
                    // For methods other than shape, the vocab kanji list must hold six entries;
                    // for example, 3 entries make the alert ask for 6 - 3 = 3 more.
                    String t = String.format(getString(R.string.kanji_select_alert_2), 6 - tmpList.size());
                    TextView textView = (TextView) findViewById(R.id.alert_view).findViewById(R.id.alert_message);
                    textView.setText(t);
                    findViewById(R.id.alert_view).setVisibility(View.VISIBLE);
                    return;
                }
                // This overwrites the kanji list stored by GameKanjiSelectActivity; with the shape
                // method that earlier selection is kept.
                GameManager.getInstance().setSelectKanjiData(tmpList);
            }

            // No extras are added here; the method and level were already stored in GameManager by
            // the button handlers.
            Intent intent = new Intent(this.getApplication(), ConcentrationGameActivity.class);
            startActivity(intent);

        }else if(gameType == GameManager.GAMETYPE_KANJICATCH){
            // スピード選択を取得
            GameManager.getInstance().setGameSpeed(mSpeedSeekBar.getProgress());
            // The speed is stored before this check, so it reaches GameManager even when the alert
            // stops the launch.
            if (selectMethodType == 0) {
                showAlert();
                return;
            }

            Intent intent = new Intent(this.getApplication(), KanjiCatchGameActivity.class);
            startActivity(intent);
        }
        // Reached only when no alert returned early.
        pushAnimation();
    }

    // データがそろっていない際のアラート
    private void showAlert(){
        // Shared alert for missing selections; the six-kanji shortfall path fills the same
        // alert_message view with a different string.
        TextView textView = (TextView)findViewById(R.id.alert_view).findViewById(R.id.alert_message);
        textView.setText(getString(R.string.kanji_level_alert));
        findViewById(R.id.alert_view).setVisibility(View.VISIBLE);
    }
    public void onClickAlertBtn(View v) {
        // Hides the alert without clearing any selection, so the user can adjust and tap start
        // again.
        findViewById(R.id.alert_view).setVisibility(View.GONE);
    }

    // 登場アニメーションの変更
    @Override
    public void finish() {

        super.finish();

        backPushAnimation();
    }

}
