/*
 * A game card that shows one facet of a kanji entry: its meaning, its reading, or its written
 * form. init must run before setKanjiData, because it inflates game_card, whose child views both
 * prepareView and the setters look up. The GameManager singleton's level decides the look. In
 * normal mode the cover view is hidden and opening swaps the background drawable. In challenge
 * mode the cover is shown and opening flips it away. A click opens the card once, and only when
 * the manager allows it; the listener is told before the animation starts, and closeAnimation
 * makes the card openable again.
 */
package jp.jalvodor.KanjiApp.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.jalvodor.KanjiApp.db.T_kanji;
import jp.jalvodor.KanjiApp.db.T_vocabulary;
import jp.jalvodor.KanjiApp.game.GameManager;
import jp.jalvodor.KanjiApp.util.AttributedUtil;
import jp.jalvodor.KanjiApp.util.FontUtil;
import jp.jalvodor.KanjiMemoryHintApp.En2.R;

/**
 * カードをあらわすView。意味・読み・形の3種類があり、種類ごとに表示する内容が異なる。
 *
 */
public class CardView extends RelativeLayout {
    /**
     * Card kinds passed to setKanjiData; any other value records the type but sets no text.
     */
    public static final int TYPE_MEANING = 1001;
    public static final int TYPE_READING =  1002;
    public static final int TYPE_SHAPE =  1003;


    LayoutInflater mInflater = null;
    private GameManager manager = null;


    /**
     * True from an accepted click until closeAnimation, so repeated taps on an open card are
     * ignored.
     */
    boolean isOpend = false;

    private T_kanji.T_Kanji_Data mKanjiData = null;
    private int mType = 0;

    public CardView(Context context) {
        super(context);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public CardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Touch splitting is disabled, so one gesture is not split across several children of this
     * view. Returns this so callers can chain setKanjiData.
     */
    public CardView init(LayoutInflater inflater,CardViewListener listener){
        this.setMotionEventSplittingEnabled(false);
        //基本的な設定

        mInflater = inflater;
        mListener = listener;

        manager = GameManager.getInstance();

        //カードViewを読みこみ。
        RelativeLayout cardLayout = (RelativeLayout)inflater.inflate(R.layout.game_card,null);
        // The layout is inflated with a null parent, so its layout params are built here: full
        // width, content height, centred.
        LayoutParams cardLp = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        cardLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(cardLayout, cardLp);
        // Must follow addView, because prepareView finds views inside the inflated layout.
        prepareView();
        return this;
    }


    /**
     *  ゲームレベルに応じてカードの表示とクリック時の動作を設定する。
     */
    private void prepareView(){
        // Only NORMAL hides the cover; every other level shows it.
        if(manager.getGameLevel() == GameManager.GAME_LEVEL_NORMAL){
            findViewById(R.id.view_over).setVisibility(View.GONE);
        }else{
            findViewById(R.id.view_over).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.card_main).setClickable(true);
        findViewById(R.id.card_main).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(manager.canCardOpen() == false || isOpend == true)
                    return;
                isOpend = true;

                responseListener();
                // At a level other than NORMAL or CHALLENGE, the card is marked open and the
                // listener is called, but nothing animates.
                if(manager.getGameLevel() == GameManager.GAME_LEVEL_NORMAL){
                    openNormalAnimation();
                }else if(manager.getGameLevel() == GameManager.GAME_LEVEL_CHALLENGE){
                    openAnimation();
                }

            }
        });
        //ゲームレベルによって挙動を変える。ゲームレベル１は全てみえてるし、レベル２はクリックで開く。
    }

    public int getType(){
        return mType;
    }

    public void setKanjiData(T_kanji.T_Kanji_Data kanjiData,int type){
        mKanjiData = kanjiData;
        mType = type;
        //let's setup data.
        switch (type){
            case TYPE_MEANING:
                setMeaning();
                break;
            case TYPE_READING:
                setReading();
                break;
            case TYPE_SHAPE:
                // A shape card shows the lone kanji only when the game method is SHAPE; otherwise
                // it shows the vocabulary word's kanji.
                if(GameManager.getInstance().getGameMethod() == GameManager.GAME_METHOD_SHAPE){
                    setSingleKanji();

                }else{
                    setVocaKanji();
                }

                break;
        }
    }

    public T_kanji.T_Kanji_Data getKanjiData(){
        return mKanjiData;
    }


    private void setSingleKanji(){
        TextView textView = (TextView)findViewById(R.id.textview_moji);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,35);
        FontUtil.setFont(textView,FontUtil.IWA_KYOKASHO,getContext());

        T_vocabulary.getInstance().getVocabularyAtKanjiNo(getContext(),mKanjiData.kanji_no);
        if(mKanjiData.single_kanji != null)
            textView.setText(mKanjiData.single_kanji);

    }

    private void setVocaKanji(){
        TextView textView = (TextView)findViewById(R.id.textview_moji);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,35);
        FontUtil.setFont(textView, FontUtil.IWA_KYOKASHO, getContext());

        T_vocabulary.T_Vocabulary_Data vocaData = T_vocabulary.getInstance().getVocabularyAtKanjiNo(getContext(),mKanjiData.kanji_no);
        if(vocaData != null){
            String kanji = vocaData.vocabulary_kanji;
            // Square brackets are stripped from the stored form, so "[ab]c" is shown as "abc".
            textView.setText(kanji.replace("[","").replace("]",""));
        }
    }

    private void setReading(){
        TextView textView = (TextView)findViewById(R.id.textview_moji);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
        FontUtil.setFont(textView,FontUtil.A_OFT_KYOKAL_LIGHT,getContext());

        T_vocabulary.T_Vocabulary_Data vocaData = T_vocabulary.getInstance().getVocabularyAtKanjiNo(getContext(),mKanjiData.kanji_no);
        if(vocaData != null){
            // The grey colour is set only when vocabulary data exists; otherwise the text view
            // keeps its earlier colour and text.
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.darkgray));

            textView.setText(AttributedUtil.spanString(vocaData.vocabulary_reading));
        }
    }

    private void setMeaning(){

        TextView textView = (TextView)findViewById(R.id.textview_moji);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
        FontUtil.setFont(textView,FontUtil.CS_PRA_JAD_ITALIC,getContext());

        T_vocabulary.T_Vocabulary_Data vocaData = T_vocabulary.getInstance().getVocabularyAtKanjiNo(getContext(),mKanjiData.kanji_no);
        if(vocaData != null)
            textView.setText(vocaData.vocabulary_translation);
    }

    private CardViewListener mListener = null;
    /**
     * A null listener is tolerated, so a card inited without one still opens.
     */
    private void responseListener(){
     if(mListener != null){
         mListener.onClickCard(this);
     }
    }

    /**
     * card_bg flips in and becomes visible, while view_over gets the flip_from animation and is
     * hidden, revealing the card face.
     */
    private void openAnimation(){

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.flip_to);
        //アニメーションが終了したあとの処理を制御する

		animation.setAnimationListener(new Animation.AnimationListener() {
		    @Override
		    public void onAnimationEnd(Animation animation) {
		    }
		    @Override
		    public void onAnimationRepeat(Animation animation) {

		    }

		    @Override
		    public void onAnimationStart(Animation animation) {

		    }

		});

        findViewById(R.id.card_bg).startAnimation(animation);
        findViewById(R.id.card_bg).setVisibility(VISIBLE);

        findViewById(R.id.view_over).setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.flip_from));
        findViewById(R.id.view_over).setVisibility(INVISIBLE);
    }

    private void openNormalAnimation(){
        findViewById(R.id.card_bg).setBackgroundResource(R.drawable.card_style01);
    }

    /**
     * Clears isOpend first, so the card can be opened again. In challenge mode it reverses the
     * flip: the cover flips back in and card_bg is hidden. Every other level restores the
     * card_surface background.
     */
    public void closeAnimation(){
        isOpend = false;
        if(manager.getGameLevel() == GameManager.GAME_LEVEL_CHALLENGE){
            Animation animationTo = AnimationUtils.loadAnimation(getContext(), R.anim.flip_to);
            findViewById(R.id.view_over).startAnimation(animationTo);
            findViewById(R.id.view_over).setVisibility(View.VISIBLE);

            findViewById(R.id.card_bg).startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.flip_from));
            findViewById(R.id.card_bg).setVisibility(View.INVISIBLE);
        }else{
            findViewById(R.id.card_bg).setBackgroundResource(R.drawable.card_surface);
        }
    }

    /**
     * A class with an empty default method rather than an interface, so subclasses may override
     * onClickCard or leave it as a no-op.
     */
    public static class CardViewListener{

        public void onClickCard(CardView view) {
        }
    }
}
