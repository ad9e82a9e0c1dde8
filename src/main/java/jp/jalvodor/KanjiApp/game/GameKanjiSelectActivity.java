/*
 * Lets the player pick the kanji for a game from a selectable KanjiTable, then hands that
 * selection to the level screen. init builds a fresh table inside layout_kanji_table. onResume
 * calls init again whenever no table exists or the table reports it can no longer be used, so
 * changed data shows up. The select-all button flips every cell at once. The next button gathers
 * the selection, requires at least six kanji, stores them in GameManager and starts
 * GameLevelSelectActivity with the game type copied from this screen's own intent.
 */
package jp.jalvodor.KanjiApp.game;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.jalvodor.KanjiApp.AppBaseActivity;
import jp.jalvodor.KanjiApp.db.T_kanji;
import jp.jalvodor.KanjiApp.util.AppConfig;
import jp.jalvodor.KanjiApp.util.FontUtil;
import jp.jalvodor.KanjiApp.view.KanjiTable;
import jp.jalvodor.KanjiMemoryHintApp.En2.R;

/**
 *
 * GameKanjiSelect
 *
 * 漢字選択画面設定
 *
 */
public class GameKanjiSelectActivity extends AppBaseActivity {

    // 漢字データリスト
    List<T_kanji.T_Kanji_Data> kanjiListData = null;
    // メインレイアウト
    RelativeLayout mBaseLayout = null;
    // 漢字選択テーブル
    KanjiTable mKanjiTable = null;

    // ゲームタイプ
    int gameType = 0;
    // 全項目選択状態 trueなら全選択、falseで選択解除
    boolean isAllSelected = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_kanji_select);

        init();

        // キャッチViewは0.5秒後に消す
        final Handler handler = new Handler();
        // The Handler is created on the main thread, so the catch view is removed there 500 ms
        // after onCreate, by which time init has already built the table underneath.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideCatchView();
            }
        }, 500);
    }
    // キャッチViewを非表示
    public void hideCatchView(){
        findViewById(R.id.catch_view).setVisibility(View.GONE);
    }

    // フォント設定
    private void setFont(){
        Button btn_pink = (Button)findViewById(R.id.button_next);
        FontUtil.setFont(btn_pink, FontUtil.FIRA_LIGHT, getApplication());

        Button btn_pink2 = (Button)findViewById(R.id.button_selectall);
        FontUtil.setFont(btn_pink2, FontUtil.FIRA_LIGHT, getApplication());
    }


    @Override
    protected void onResume() {
        super.onResume();
        // ゲームデータが存在しない場合はゲームトップまで戻る
        if(!GameManager.getInstance().checkGameData()){
            // backGameTop is called when GameManager reports no game data, and the table check
            // below still runs afterwards.
            backGameTop();
        }

        // 設定変更後の反映のために再セットする
        if(mKanjiTable != null){
            // 条件によっては改めてテーブルを作り直す（データ変更時等）
            if(!mKanjiTable.canUseKanjiTable()){
                // onCreate has already built a table, so on the first resume this rebuild happens
                // only when canUseKanjiTable returns false.
                init();
            }
        }else{
            init();
        }
    }

    // 初期設定
    private void init(){
        // ヘッダータイトルをセット
        setNavigationTitle("Game");

        // ゲームタイプ取得
        Intent intent = getIntent();
        // A missing extra gives 0; onClickNextBtn compares this value with GAMETYPE_CONCENTRATION
        // and forwards it unchanged to the next screen.
        gameType = intent.getIntExtra(AppConfig.INTENT_GAMETYPE, 0);

        // カードレイアウトの追加
        mBaseLayout = (RelativeLayout) findViewById(R.id.layout_kanji_table);
        // Clearing first keeps repeated init calls from stacking a second table on top of the old
        // one.
        mBaseLayout.removeAllViews();

        // 漢字テーブル作成
        mKanjiTable = new KanjiTable();
        mKanjiTable.setIsSelectKanjiView(true); // 選択画面設定
        LinearLayout tableLayout = mKanjiTable.makeKanjiTable(this.getApplication());
        mBaseLayout.addView(tableLayout);

        // フォント設定
        setFont();

        // テーブルのクリックを無効にする（文字が選択できないようにする）
        mBaseLayout.setClickable(false);
    }

    // すべて選択・すべて解除ボタン
    public void onClickSelectAll(View v) {
        // 全選択状態反転
        isAllSelected = (isAllSelected == true)? false : true;

        // 背景色変更
        if(isAllSelected){
            // The first tap turns isAllSelected from false to true, so it selects everything and
            // paints the button with baseColor; the next tap clears the selection and makes it
            // white again.
            findViewById(R.id.bg_all_btn).setBackgroundResource(R.color.baseColor);
        }else{
            findViewById(R.id.bg_all_btn).setBackgroundColor(Color.WHITE);
        }

        // 全選択・全解除処理
        mKanjiTable.setAllSelect(isAllSelected);
    }

    // 選択OKボタン
    public void onClickNextBtn(View v) {
        // データをGameManagerにセット後、選択などの設定画面に切り替え
        // 選択された漢字リストを取得
        ArrayList<T_kanji.T_Kanji_Data> tmpList;

        // ゲームタイプによって取得方法を変える
        if(gameType == GameManager.GAMETYPE_CONCENTRATION){
           // Concentration reads its list through a different KanjiTable getter than the other
           // game types, but both results face the same six-item minimum below.
           tmpList = mKanjiTable.getSelectKanjiDataFromKanjiMemory();
        }else{
           tmpList = mKanjiTable.getSelectKanjiData();
        }

        // 選択数が6つ未満の場合はIntentさせずアラート出す
        if(tmpList.size() < 6){
            // The alert shows the shortfall: with 4 kanji selected, the format string receives 6 -
            // 4 = 2.
            String t = String.format(getString(R.string.kanji_select_alert_2) , 6 - tmpList.size());
            TextView textView = (TextView)findViewById(R.id.alert_view).findViewById(R.id.alert_message);
            textView.setText(t);
            findViewById(R.id.alert_view).setVisibility(View.VISIBLE);
            return;
        }

        // Only the game type travels in the intent; the kanji list is handed over through the
        // GameManager singleton.
        GameManager.getInstance().setSelectKanjiData(tmpList);

        Intent intent = new Intent(this.getApplication(), GameLevelSelectActivity.class);
        intent.putExtra(AppConfig.INTENT_GAMETYPE, gameType);
        startActivity(intent);
        pushAnimation();
    }

    // アラートOKボタン
    public void onClickAlertBtn(View v) {
        findViewById(R.id.alert_view).setVisibility(View.GONE);
    }

    // キャッチボタン
    public void onClickCatch(View v){}

    // 登場アニメーションの変更
    @Override
    public void finish() {

        super.finish();

        backPushAnimation();
    }
}
