/*
 * Entry screen of the game section, with a title in custom fonts and two game buttons that slide
 * in from the right the first time the screen resumes. Every resume clears the kanji lists held by
 * GameManager. Each game button stores its game type in GameManager, passes the same type in the
 * intent to the kanji selection screen, and the reward button opens the reward screen with a flag
 * set.
 */
package jp.jalvodor.KanjiApp.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import jp.jalvodor.KanjiApp.AppBaseActivity;
import jp.jalvodor.KanjiApp.game.reword.RewordActivity;
import jp.jalvodor.KanjiApp.util.AppConfig;
import jp.jalvodor.KanjiApp.util.FontUtil;
import jp.jalvodor.KanjiMemoryHintApp.En2.R;

public class GameTopActivity extends AppBaseActivity {
    
    private Animation animation1;
    private Animation animation2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_top);
        setFont();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (animation1 == null) {
            // animation1 is set only here, so the slide-in runs only on the first resume and not
            // on returns from the game screens.
            animInFromRight();
        }
        // データ削除
        GameManager.getInstance().releaseAllData();
    }

    /**
     * タイトルのフォントを設定
     */
    private void setFont() {
        String font = FontUtil.FIRA_LIGHT;
        FontUtil.setFont((TextView) findViewById(R.id.change_title), font, getApplication());
        String font2 = FontUtil.CS_PRA_JAD_ITALIC;
        FontUtil.setFont((TextView) findViewById(R.id.textview_title_concentration), font2,
                getApplication());
        FontUtil.setFont((TextView) findViewById(R.id.textview_title_kanjicatch), font2,
                getApplication());
        FontUtil.setFont((TextView) findViewById(R.id.textview_title_rewardstate), font2,
                getApplication());
    }

    @Override
    public void finish() {
        super.finish();
        // Runs the back transition on any path that closes the screen, not just the back key.
        backPushAnimation();
    }

    /**
     * 神経衰弱ゲーム
     */
    public void onClickPelmanismGame(View v) {

        GameManager manager = GameManager.getInstance();
        manager.setGameType(GameManager.GAMETYPE_CONCENTRATION);

        Intent intent = new Intent(getApplication(), GameKanjiSelectActivity.class);
        // The type is sent both in GameManager and in the intent, so the next screen can read it
        // from either.
        intent.putExtra(AppConfig.INTENT_GAMETYPE,
                GameManager.GAMETYPE_CONCENTRATION);
        startActivity(intent);

        pushAnimation();
    }
    
    /**
     * 漢字キャッチゲーム
     */
    public void onClickKanjiCatchGame(View v) {

        GameManager manager = GameManager.getInstance();
        manager.setGameType(GameManager.GAMETYPE_KANJICATCH);

        Intent intent = new Intent(getApplication(), GameKanjiSelectActivity.class);
        intent.putExtra(AppConfig.INTENT_GAMETYPE,
                GameManager.GAMETYPE_KANJICATCH);
        startActivity(intent);

        pushAnimation();
    }

    /**
     * ごほうびのボタン
     */
    public void onClickRewardState(View v) {

        Intent intent = new Intent(getApplicationContext(), RewordActivity.class);
        intent.putExtra(AppConfig.INTENT_REWARD_STATE_FLAG, true);
        startActivity(intent);

        pushAnimation();
    }
    
    private void animInFromRight() {

        animation1 = loadAnimation(R.anim.in_from_right);
        // Each button gets its own Animation object because start offsets differ. With offsets 500
        // and 560 ms and 300 ms each, the second button starts 60 ms after the first and ends at
        // 860 ms.
        animation2 = loadAnimation(R.anim.in_from_right);
        animation1.setStartOffset(500);
        animation1.setDuration(300);
        findViewById(R.id.start_pelmanism_button).setAnimation(animation1);

        animation2.setStartOffset(560);
        animation2.setDuration(300);
        findViewById(R.id.start_kanji_catch_button).setAnimation(animation2);
    }
}
