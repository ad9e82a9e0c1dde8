/*
 * Runs a pairs-matching card game. prepareGame fills a 4-by-3 grid of CardViews from GameManager's
 * concentration data on a worker thread and posts every view change to mHandler, so the UI thread
 * applies them in order. Each tapped card reaches checkCardIfNeed through its listener. Once two
 * cards are open, a check 500 ms later compares their kanji_no and shows the correct or the miss
 * overlay. The overlay close buttons clear the open cards, and once CORRECT_COUNT_MAX matches are
 * reached they open the result screen, whose RESULT_OK answer deals a new board.
 */
package jp.jalvodor.KanjiApp.game.concentration;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.jalvodor.KanjiApp.AppBaseActivity;
import jp.jalvodor.KanjiApp.db.T_kanji;
import jp.jalvodor.KanjiApp.db.T_vocabulary;
import jp.jalvodor.KanjiApp.game.GameManager;
import jp.jalvodor.KanjiApp.game.GameTopActivity;
import jp.jalvodor.KanjiApp.util.AppConfig;
import jp.jalvodor.KanjiApp.util.AssetsUtil;
import jp.jalvodor.KanjiApp.util.AttributedUtil;
import jp.jalvodor.KanjiApp.util.AutoshrinkTextView;
import jp.jalvodor.KanjiApp.util.FontUtil;
import jp.jalvodor.KanjiApp.view.CardView;
import jp.jalvodor.KanjiMemoryHintApp.En2.R;

// 神経衰弱アクティビティ
public class ConcentrationGameActivity extends AppBaseActivity {

    /**
     * Number of matched pairs that ends a round; checkCorrectAction flags the result screen once
     * correctCount reaches this value.
     */
    static final int CORRECT_COUNT_MAX = 6;
    /**
     * Request code for the result activity; onActivityResult restarts the game only for this code
     * together with RESULT_OK.
     */
    private static final int CODE_CARD_RESULT = 10001;

    LayoutInflater mInflater = null;
    LinearLayout mRootView = null;
    View mCorrectView = null;
    View mMissView = null;
    View mPauseView = null;

    /**
     * Cards opened in the current turn, in tap order. The list is created on the first tap, and
     * the comparison reads only indexes 0 and 1.
     */
    ArrayList<CardView> checkCardList = null;
    /**
     * True from the moment a second card is opened until an overlay close handler runs; while it
     * is true, showPauseView does nothing.
     */
    boolean isChecking = false;
    /**
     * Number of pair comparisons this round, one per two cards turned, whether they match or not.
     * It is shown on screen and passed to the result screen, unlike GameManager's own open count,
     * which grows per card.
     */
    int cardOpenCount = 0;
    /**
     * Starts at the maximum, but resetGameCount sets it to 0 before play begins, so a round counts
     * its matches up from zero.
     */
    int correctCount = CORRECT_COUNT_MAX;
    /**
     * Set by checkCorrectAction on the final match and read only when an overlay is closed, so the
     * result screen opens after the last correct overlay is dismissed.
     */
    boolean isGoResult = false;

    /**
     * init must run before prepareGame, because prepareGame uses the mRootView and mInflater that
     * init assigns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concentration_game);
        init();
        prepareGame();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // GameManagerにゲームデータがあるかチェック
        GameManager instance = GameManager.getInstance();
        // Without game data in GameManager there is nothing to deal, so the screen returns to the
        // game top instead of building a board.
        if (!instance.checkGameData()) {
            backGameTop();
            return;
        }
        // The try-again flag is consumed here: it is cleared on the intent before prepareGame, so
        // a later resume does not deal a fresh board again.
        if (getIntent().getBooleanExtra(AppConfig.INTENT_TRYAGAIN_FLAG, false)) {
            // もう一度ボタン選択
            getIntent().putExtra(AppConfig.INTENT_TRYAGAIN_FLAG, false);
            prepareGame();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // getIntent keeps returning the original intent because setIntent is not called, so the
        // flag from the new intent is copied onto it. For a reused instance Android runs onResume
        // after onNewIntent, and onResume then reads the copied flag.
        if (intent != null) {
            getIntent().putExtra(AppConfig.INTENT_TRYAGAIN_FLAG, intent.getBooleanExtra(AppConfig.INTENT_TRYAGAIN_FLAG, false));
        }
    }

    private void init() {
        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        super.setNavigationTitle(getString(R.string.pelmanism));
        super.setNavigationPause();

        mRootView = (LinearLayout) findViewById(R.id.layout_card_area);
        // With motion event splitting off, a multi-finger touch is not split between child views,
        // so simultaneous taps cannot reach two rows at once.
        mRootView.setMotionEventSplittingEnabled(false);

        mCorrectView = findViewById(R.id.view_correct);
        mMissView = findViewById(R.id.view_miss);
        mPauseView = findViewById(R.id.view_pause);

        setFont();
    }

    private void setFont() {
        // フォント設定
        FontUtil.setFont((TextView)findViewById(R.id.textview_numberofmoves), FontUtil.IWA_KYOKASHO, getApplication());

        FontUtil.setFont((TextView)findViewById(R.id.textview_correct_left), FontUtil.IWA_KYOKASHO, getApplication());
        GameManager instance = GameManager.getInstance();
        // The right-hand label of the correct overlay gets its color and font from the game method
        // here: meaning mode gives black italic, reading mode dark gray, and shape mode black.
        // showCorrectView later changes only its size.
        switch (instance.getGameMethod()) {
            case GameManager.GAME_METHOD_MEANING:
                // 読み
                ((TextView)findViewById(R.id.textview_correct_right)).setTextColor(ContextCompat.getColor(getApplication(), R.color.black));
                FontUtil.setFont((TextView)findViewById(R.id.textview_correct_right), FontUtil.CS_PRA_JAD_ITALIC, getApplication());
                break;
            case GameManager.GAME_METHOD_READING:
                // 意味
                ((TextView)findViewById(R.id.textview_correct_right)).setTextColor(ContextCompat.getColor(getApplication(), R.color.darkgray));
                FontUtil.setFont((TextView)findViewById(R.id.textview_correct_right), FontUtil.IWA_KYOKASHO, getApplication());
                break;
            case GameManager.GAME_METHOD_SHAPE:
                // 漢字
                FontUtil.setFont((TextView)findViewById(R.id.textview_correct_right), FontUtil.IWA_KYOKASHO, getApplication());
                ((TextView)findViewById(R.id.textview_correct_right)).setTextColor(ContextCompat.getColor(getApplication(), R.color.black));
                break;
        }
        FontUtil.setFont((TextView)findViewById(R.id.correct_textview_meaning), FontUtil.CS_PRA_JAD_ITALIC, getApplication());
        FontUtil.setFont((TextView)findViewById(R.id.correct_textview_reading), FontUtil.IWA_KYOKASHO, getApplication());
        FontUtil.setFont((TextView)findViewById(R.id.correct_textview_meaning_bottom), FontUtil.CS_PRA_JAD_ITALIC, getApplication());

        FontUtil.setFont((TextView)findViewById(R.id.textview_turn_over_count), FontUtil.IWA_KYOKASHO, getApplication());

        FontUtil.setFont((TextView)findViewById(R.id.textview_pop_message), FontUtil.FIRA_LIGHT, getApplication());
        FontUtil.setFont((TextView)findViewById(R.id.btn_no), FontUtil.FIRA_LIGHT, getApplication());
        FontUtil.setFont((TextView)findViewById(R.id.btn_yes), FontUtil.FIRA_LIGHT, getApplication());
    }

    private void prepareGame() {

        showLoading();

        // The card area stays invisible until the last runnable posted by the worker makes it
        // visible again, so a half-built grid is never shown.
        mRootView.setVisibility(View.INVISIBLE);

        new Thread(new Runnable() {  // 重い処理をバック処理で行う
            public void run() {

                // 2秒待機
                try {
                    // The worker waits 2000 ms before dealing; an interruption only prints the
                    // stack trace, and dealing continues.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // This is posted first, so the old cards are removed and the counters reset before
                // any new card or row is added. The later posts run in the order they were posted.
                mHandler.post(new Runnable() {  // UIスレッドを呼び出す場合
                    public void run() {
                        mRootView.removeAllViews();
                        resetGameCount();
                    }
                });

                final GameManager instance = GameManager.getInstance();
                ArrayList<HashMap<String, Object>> dataList = instance.getConcentlationData();
                // The board is 4 rows of 3 cards, so the data list must hold at least 12 entries.
                // cardIndex runs 0 to 11 across all rows.
                for (int indexV = 0, cardIndex = 0; indexV < 4; indexV++) {
                    // One horizontal row (the default LinearLayout orientation) per pass. It is
                    // filled through posts and attached to mRootView by a post queued after those
                    // of its three cards.
                    final LinearLayout rowLayout = new LinearLayout(getApplication());
                    rowLayout.setMotionEventSplittingEnabled(false);
                    for (int indexH = 0; indexH < 3; indexH++) {
                        HashMap<String, Object> data = dataList.get(cardIndex);
                        CardView cardView = new CardView(getApplication()).init(mInflater, createCardViewListener());

                        T_kanji.T_Kanji_Data kanjiData = (T_kanji.T_Kanji_Data) data.get(GameManager.CARD_DATA_KEY);
                        String type = (String)data.get(GameManager.CARD_TYPE_KEY);
                        // Single-type cards always show the kanji shape, and other-type cards use
                        // the current game method as their display type. Any other type string
                        // leaves setKanjiData uncalled for that card.
                        if (GameManager.CARD_TYPE_SINGLE.equals(type)) {
                            cardView.setKanjiData(kanjiData, CardView.TYPE_SHAPE);

                        } else if (GameManager.CARD_TYPE_OTHER.equals(type)) {
                            cardView.setKanjiData(kanjiData, instance.getGameMethod());
                        }
                        final CardView addCardview = cardView;
                        final LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                        // Every card has MATCH_PARENT width and weight 1, so the three cards of a
                        // row share its width equally.
                        llp.weight = 1;
                        llp.gravity = Gravity.CENTER;

                        mHandler.post(new Runnable() {  // UIスレッドを呼び出す場合
                            public void run() {
                                rowLayout.addView(addCardview, llp);
                            }
                        });

                        cardIndex++;
                    }

                    mHandler.post(new Runnable() {  // UIスレッドを呼び出す場合
                        public void run() {
                            mRootView.addView(rowLayout);
                        }
                    });
                }

                mHandler.post(new Runnable() {  // UIスレッドを呼び出す場合
                    public void run() {
                        mRootView.setVisibility(View.VISIBLE);
                        hideLoading();
                    }
                });

            }
        }).start();

    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // 以下カードタッチ動作
    //
    private void checkCardIfNeed(CardView cardView) {
        // Each tapped card is appended to the list before any check, so the list order is the
        // order in which the cards were opened.
        if (checkCardList == null) {
            checkCardList = new ArrayList<>();
        }
        checkCardList.add(cardView);

        // GameManager counts every opened card and plays the open sound before any comparison
        // takes place.
        GameManager.getInstance().addOpenCount();
        GameManager.getInstance().playSoundCardOpen();

        // The comparison starts once two cards are held and reads only the first two entries.
        if (checkCardList.size() >= 2) {
            isChecking = true;
            // 正解もしくは不正解かチェック
            Handler hdr = new Handler();
            // The Handler is created on the thread that delivers the card tap, so the check runs
            // on that thread 500 ms after the second card opens.
            hdr.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Each comparison adds one move, match or not; six matches and three misses,
                    // for example, leave the count at 9.
                    cardOpenCount++;
                    setCardOpenCount();
                    // kanji_no で判断
                    T_kanji.T_Kanji_Data data1 = checkCardList.get(0).getKanjiData();
                    T_kanji.T_Kanji_Data data2 = checkCardList.get(1).getKanjiData();
                    String str1 = data1.kanji_no;
                    String str2 = data2.kanji_no;
                    // Two cards pair up when their kanji data share the same kanji_no, whichever
                    // face (shape, meaning or reading) each card shows.
                    if (str1.equals(str2)) {
                        Log.e("check", "正解");
                        checkCorrectAction();
                        showCorrectView();
                        // On a match the list is emptied right after the overlay is filled, so the
                        // matched cards stay face up. On a miss the list is kept so that
                        // onclickCloseMissAction can turn both cards back.
                        checkCardList.clear();
                    } else {
                        Log.e("check", "不正解");
                        showMissView();
                    }
                }
            }, 500);

        }
    }

    private void closeCard() {
        // Turns back every card still held in checkCardList, so it only has an effect before the
        // list is cleared.
        for (CardView cardView : checkCardList) {
            cardView.closeAnimation();
        }
    }

    private CardView.CardViewListener createCardViewListener() {
        // Each card gets its own listener, and every listener forwards its tap to checkCardIfNeed.
        return new CardView.CardViewListener() {
            @Override
            public void onClickCard(CardView cardview) {
                checkCardIfNeed(cardview);
            }
        };
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // 以下C/M表示処理
    //
    private void showCorrectView() {
        // A bitmap of main_game_view goes to createBlurImage along with the overlay's background
        // image view before the overlay is shown.
        Bitmap bm = getViewBitmap(findViewById(R.id.main_game_view));
        createBlurImage(bm, (ImageView)findViewById(R.id.view_correct_screen_blur));

        mCorrectView.setVisibility(View.VISIBLE);

        // 正解時
        int[] reverseCorrect = {0, 1};
        // If the second opened card shows the shape, the indexes swap. Opening a meaning card and
        // then a shape card gives reverseCorrect {1, 0}, so the left label shows card 1 and the
        // right shows card 0. Otherwise the left label shows the first opened card.
        CardView cardView = checkCardList.get(1);
        if (cardView.getType() == CardView.TYPE_SHAPE) {
            // 後に変えた方が漢字の場合反転チェックが必要
            reverseCorrect[0] = 1;
            reverseCorrect[1] = 0;
        }
        // 正解時の文字列を取得
        CharSequence strCorrectNo1 = ((TextView)checkCardList.get(reverseCorrect[0]).findViewById(R.id.textview_moji)).getText();
        CharSequence strCorrectNo2 = ((TextView)checkCardList.get(reverseCorrect[1]).findViewById(R.id.textview_moji)).getText();

        // 文字設定
        ((TextView)mCorrectView.findViewById(R.id.textview_correct_left)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 35);
        ((TextView)mCorrectView.findViewById(R.id.textview_correct_right)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 35);
        ((TextView)mCorrectView.findViewById(R.id.textview_correct_left)).setText(strCorrectNo1);
        ((TextView)mCorrectView.findViewById(R.id.textview_correct_right)).setText(strCorrectNo2);

        // The first card's kanji data stands for the pair, since a match means both cards share
        // kanji_no.
        T_kanji.T_Kanji_Data kanjiData = checkCardList.get(0).getKanjiData();

        // 表示リセット
        mCorrectView.findViewById(R.id.correct_textview_meaning).setVisibility(View.GONE);
        mCorrectView.findViewById(R.id.correct_textview_meaning_bottom).setVisibility(View.GONE);
        mCorrectView.findViewById(R.id.correct_textview_reading).setVisibility(View.GONE);
        mCorrectView.findViewById(R.id.correct_btn_sound).setVisibility(View.GONE);
        mCorrectView.findViewById(R.id.correct_reading_bg).setVisibility(View.GONE);

        GameManager instance = GameManager.getInstance();
        // Meaning mode adds the reading with sound, and reading mode adds the bottom meaning with
        // sound; both shrink the right label to 15 dip. Shape mode adds the meaning and reading
        // and keeps the right label at 35 dip.
        switch (instance.getGameMethod()) {
            case GameManager.GAME_METHOD_MEANING:
                // 読み
                ((TextView)mCorrectView.findViewById(R.id.textview_correct_right)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                mCorrectView.findViewById(R.id.correct_textview_reading).setVisibility(View.VISIBLE);
                mCorrectView.findViewById(R.id.correct_btn_sound).setVisibility(View.VISIBLE);
                mCorrectView.findViewById(R.id.correct_reading_bg).setVisibility(View.VISIBLE);
                break;
            case GameManager.GAME_METHOD_READING:
                // 意味
                ((TextView)mCorrectView.findViewById(R.id.textview_correct_right)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                mCorrectView.findViewById(R.id.correct_textview_meaning_bottom).setVisibility(View.VISIBLE);
                mCorrectView.findViewById(R.id.correct_btn_sound).setVisibility(View.VISIBLE);
                mCorrectView.findViewById(R.id.correct_reading_bg).setVisibility(View.VISIBLE);
                break;
            case GameManager.GAME_METHOD_SHAPE:
                // 漢字
                ((TextView)mCorrectView.findViewById(R.id.textview_correct_right)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 35);
                mCorrectView.findViewById(R.id.correct_textview_meaning).setVisibility(View.VISIBLE);
                mCorrectView.findViewById(R.id.correct_textview_reading).setVisibility(View.VISIBLE);
                mCorrectView.findViewById(R.id.correct_btn_sound).setVisibility(View.VISIBLE);
                mCorrectView.findViewById(R.id.correct_reading_bg).setVisibility(View.VISIBLE);
                break;
        }

        // 読み、訳を取得
        String strMean = "";
        String strKanaYomi = "";
        // The vocabulary entry is looked up by kanji_no. If none is found, the reading and meaning
        // texts stay empty and the sound button gets no listener.
        T_vocabulary.T_Vocabulary_Data wordData = T_vocabulary.getInstance().getVocabularyAtKanjiNo(getApplication(), kanjiData.kanji_no);
        if (wordData != null) {
            strMean = wordData.vocabulary_translation;
            strKanaYomi = wordData.vocabulary_reading;
        }
        TextView textReading = (TextView)mCorrectView.findViewById(R.id.correct_textview_reading);
        TextView textMeaning = (TextView)mCorrectView.findViewById(R.id.correct_textview_meaning);
        TextView textMeaningbottom = (TextView)mCorrectView.findViewById(R.id.correct_textview_meaning_bottom);

        // TextView表示設定
        textReading.setText(AttributedUtil.spanString(strKanaYomi));
        textMeaning.setText(strMean);
        textMeaningbottom.setText(strMean);

        // The listener from an earlier match is removed first, so a pair without vocabulary cannot
        // play the previous word's sound.
        mCorrectView.findViewById(R.id.correct_btn_sound).setOnClickListener(null);

        // 音声ボタン処理
        if (wordData != null) {
            // The file name pads the parsed vocabulary_no to three digits: "7" becomes
            // voice/sound_007.mp3, while "123" stays voice/sound_123.mp3. A non-numeric value
            // makes parseInt throw NumberFormatException.
            final String voiceName = String.format("voice/sound_%03d.mp3", Integer.parseInt(wordData.vocabulary_no));
            mCorrectView.findViewById(R.id.correct_btn_sound).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Each tap creates a new MediaPlayer, and that player releases itself in its
                    // own completion listener when playback ends.
                    MediaPlayer mp = AssetsUtil.getInstance().getAssetsMediaFile(getResources(), voiceName);
                    mp.setOnCompletionListener(
                            new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });
                    mp.start();
                }
            });
        }

        // レイアウトを再表示
        textReading.requestLayout();
        textMeaning.requestLayout();
        textMeaningbottom.requestLayout();
        mCorrectView.findViewById(R.id.textview_correct_left).requestLayout();
        mCorrectView.findViewById(R.id.textview_correct_right).requestLayout();
        instance = GameManager.getInstance();
        // In shape mode the right label is set to 35 dip once more after the layout requests
        // above.
        if (instance.getGameMethod() == GameManager.GAME_METHOD_SHAPE) {
            ((TextView)mCorrectView.findViewById(R.id.textview_correct_right)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 35);
        }

        instance.playSoundCorrect();
    }

    private void showMissView() {
        // The miss overlay gets the same blurred snapshot of main_game_view as the correct
        // overlay, but in its own image view.
        Bitmap bm = getViewBitmap(findViewById(R.id.main_game_view));
        createBlurImage(bm, (ImageView)findViewById(R.id.view_miss_screen_blur));

        mMissView.setVisibility(View.VISIBLE);

        // 不正解時
        CharSequence strMissNo1 = ((TextView)checkCardList.get(0).findViewById(R.id.textview_moji)).getText();
        CharSequence strMissNo2 = ((TextView)checkCardList.get(1).findViewById(R.id.textview_moji)).getText();
        AutoshrinkTextView mg1 = (AutoshrinkTextView)mMissView.findViewById(R.id.textview_miss_left);
        AutoshrinkTextView mg2 = (AutoshrinkTextView)mMissView.findViewById(R.id.textview_miss_right);
        // Both labels start at 35 dip in dark gray, then each switch styles one label by its own
        // card's type. Meaning cards get 15 dip black italic, reading cards 15 dip in the same
        // dark gray, and shape cards 35 dip black.
        mg1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 35);
        mg2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 35);
        mg1.setTextColor(ContextCompat.getColor(getApplication(), R.color.darkgray));
        mg2.setTextColor(ContextCompat.getColor(getApplication(), R.color.darkgray));

        switch (checkCardList.get(0).getType()) {
            case CardView.TYPE_MEANING:
                // 読み
                mg1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                FontUtil.setFont(mg1, FontUtil.CS_PRA_JAD_ITALIC, getApplication());
                mg1.setTextColor(ContextCompat.getColor(getApplication(), R.color.black));
                break;
            case CardView.TYPE_READING:
                // 意味
                mg1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                FontUtil.setFont(mg1, FontUtil.IWA_KYOKASHO, getApplication());
                break;
            case CardView.TYPE_SHAPE:
                // 漢字
                FontUtil.setFont(mg1, FontUtil.IWA_KYOKASHO, getApplication());
                mg1.setTextColor(ContextCompat.getColor(getApplication(), R.color.black));
                break;
        }

        switch (checkCardList.get(1).getType()) {
            case CardView.TYPE_MEANING:
                // 読み
                mg2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                FontUtil.setFont(mg2, FontUtil.CS_PRA_JAD_ITALIC, getApplication());
                mg2.setTextColor(ContextCompat.getColor(getApplication(), R.color.black));
                break;

            case CardView.TYPE_READING:
                // 意味
                mg2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                FontUtil.setFont(mg2, FontUtil.IWA_KYOKASHO, getApplication());
                break;

            case CardView.TYPE_SHAPE:
                // 漢字
                FontUtil.setFont(mg2, FontUtil.IWA_KYOKASHO, getApplication());
                mg2.setTextColor(ContextCompat.getColor(getApplication(), R.color.black));
                break;
        }

        mg1.setText(strMissNo1);
        mg2.setText(strMissNo2);

        mg1.requestLayout();
        mg2.requestLayout();

        GameManager.getInstance().playSoundMiss();
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // 以下処理
    //
    private void resetGameCount() {
        // This runs on the UI thread through the first post in prepareGame. It clears both
        // GameManager's per-card open count and this screen's counters, then shows 0 moves.
        GameManager.getInstance().resetOpenCount();
        cardOpenCount = 0;
        correctCount = 0;
        isGoResult = false;
        if (checkCardList != null) {
            checkCardList.clear();
        }
        setCardOpenCount();
    }

    /**
     * Writes cardOpenCount into the move counter as plain decimal text.
     */
    private void setCardOpenCount() {
        ((TextView)findViewById(R.id.textview_turn_over_count)).setText(String.format("%d", cardOpenCount));
    }

    /**
     * Called once per matched pair, before showCorrectView. Reaching the maximum only raises
     * isGoResult; the result screen waits until hideAllView runs.
     */
    private void checkCorrectAction() {
        correctCount++;
        if (correctCount >= CORRECT_COUNT_MAX) {
            // 終了処理
            isGoResult = true;
        }
    }

    /**
     * All three overlays are hidden before goResultIfNeed, so the board is uncovered before the
     * result screen may start.
     */
    private void hideAllView() {
        mCorrectView.setVisibility(View.GONE);
        mMissView.setVisibility(View.GONE);
        mPauseView.setVisibility(View.GONE);

        goResultIfNeed();
    }

    private void goResultIfNeed() {
        // Starts the result activity for a result and sends it cardOpenCount. isGoResult stays
        // true until resetGameCount clears it when the next board is dealt.
        if (isGoResult) {
            Intent intent = new Intent(getApplication(), ConcentrationGameResultActivity.class);
            intent.putExtra(AppConfig.INTENT_RESULT_CARDOPEN, cardOpenCount);
            startActivityForResult(intent, CODE_CARD_RESULT);
            super.pushAnimation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from this request deals a new board; any other answer leaves the finished
        // board in place.
        if (requestCode == CODE_CARD_RESULT && resultCode == RESULT_OK) {
            // もう一度処理
            prepareGame();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // 以下ボタン動作
    //

    public void onclickCloseAction(View v) {
        // Clears isChecking so that pause works again, then resets GameManager's open count and
        // hides the overlays, which may open the result screen. Unlike onclickCloseMissAction, it
        // leaves the opened cards face up.
        isChecking = false;
        GameManager.getInstance().resetOpenCount();
        hideAllView();
        checkCardList.clear();
    }

    public void onclickCloseMissAction(View v) {
        isChecking = false;
        GameManager.getInstance().resetOpenCount();
        hideAllView();
        // closeCard must run before the clear, because it turns back whatever cards the list still
        // holds; clearing first would leave the missed cards face up.
        closeCard();
        checkCardList.clear();
    }

    // ポーズボタンを押した時
    @Override
    public void clickQuizTop(View view) {
        showPauseView();
    }

    private void showPauseView() {

        // Pause is refused while isChecking is true, that is, from the second card's tap until an
        // overlay close handler runs.
        if (isChecking) {
            return;
        }

        Bitmap bm = getViewBitmap(findViewById(R.id.main_game_view));
        createBlurImage(bm, (ImageView)findViewById(R.id.pop_top_blur_image));
        findViewById(R.id.view_pause).setVisibility(View.VISIBLE);
    }

    // ポーズ画面NOを押した時
    @Override
    public void clickTopNo(View view) {
        // Only the pause overlay is hidden; the board and all counters stay as they were.
        findViewById(R.id.view_pause).setVisibility(View.GONE);
    }

    // ポーズ画面「YES」を押した時
    @Override
    public void clickTopYes(View view) {
        Intent intent = new Intent();
        intent.setClass(getApplication(), GameTopActivity.class);
        // Together these flags bring an existing GameTopActivity in the task to the front and
        // finish the activities above it, this one included. The intent goes to that instance
        // instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//上にあるアクティビティを削除
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);//既存のインスタンスを再利用
        startActivity(intent);
        super.backPushAnimation();
    }

    @Override
    public void clickNaviBack(View view) {
        // The navigation back button opens the pause overlay instead of leaving, so exiting the
        // game goes through clickTopYes.
        showPauseView();
    }

    @Override
    public void onBackPressed() {
        // The system back key is redirected to the pause overlay in the same way, so it never
        // finishes this activity directly.
        showPauseView();
    }

}
