/*
 * Presents the kanji of one topic as illustrations, one kanji at a time, inside a horizontal
 * scroller of three screen-wide pages where only the middle page is meant to rest in view. The
 * topic comes from the intent's index into rows of topic.csv, and its kanji list from T_kanji. For
 * each kanji, an intro fades the kanji text out and the first illustration in, and the play button
 * then cross-fades through the remaining illustrations before returning to that intro state.
 * Dragging past a border of the middle page changes kanji: the page scrolls away, the buttons drop
 * and rise, and the scroller jumps back to the middle. Swiping forward on the last kanji shows a
 * blurred end pop with next-topic, see-again and back-to-top choices. Boolean fields shared by
 * these callbacks keep the animations and touches in step.
 */
package jp.jalvodor.KanjiApp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.jalvodor.KanjiApp.db.T_kanji;
import jp.jalvodor.KanjiApp.db.T_vocabulary;
import jp.jalvodor.KanjiApp.util.AppConfig;
import jp.jalvodor.KanjiApp.util.AssetsUtil;
import jp.jalvodor.KanjiApp.util.CSVFile;
import jp.jalvodor.KanjiApp.util.FontUtil;
import jp.jalvodor.KanjiApp.view.ObsHorizontalScrollView;
import jp.jalvodor.KanjiMemoryHintApp.En2.R;

public class IllustMainActivity extends AppBaseActivity {

    /**
     * Milliseconds, used both as duration and as start offset, so each fade waits 1000 ms and then
     * runs 1000 ms, about 2 s per illustration step.
     */
    static final int FADE_ANIMATION_DURATION = 1000;

    private RelativeLayout mBaseView;
    private View mLeftView;
    private View mRightView;
    private ObsHorizontalScrollView mScrollView;
    /**
     * Display width in pixels; scroll offsets 0, mPageWidth and 2 * mPageWidth are the left,
     * middle and right pages.
     */
    private int mPageWidth = 0;
    /**
     * Two stacked views for cross-fading: this one holds the previous illustration while the
     * second view fades the next one in.
     */
    private ImageView mMainImageViewFirst = null;
    private ImageView mMainImageViewSecond = null;
    /**
     * 漢字一文字
     */
    private TextView mSingleKanjiView = null;

    private View mArrowRight = null;
    private View mArrowLeft = null;

    private View mBtnStartAnimation = null;
    private View mBtnChangeView = null;
    private View mBtnChangeVocaView = null;

    /**
     * One Animation instance per button because each carries its own start offset, and the third
     * also carries the listener that chains the next step.
     */
    private Animation mAnimOutBtn1 = null;
    private Animation mAnimOutBtn2 = null;
    private Animation mAnimOutBtn3 = null;
    private Animation mAnimInBtn1 = null;
    private Animation mAnimInBtn2 = null;
    private Animation mAnimInBtn3 = null;

    private Animation mInFromRightAnim = null;

    private ImageView mBlurImageView = null;
    private View mLastPopView = null;

    /**
     * Rows of topic.csv, loaded once. Column 0 is the topic number and column 2 a hex colour
     * without the '#'.
     */
    List<String[]> topicList = null;
    String topicNumStr = null;
    String[] nowTopic = null;

    /**
     * Index into topicList and into sideIconResouce; taken from the intent, or 0 when the extra is
     * absent.
     */
    int mNowTopicIndex = 0;


    ArrayList<T_kanji.T_Kanji_Data> kanjiDataList = null;
    /**
     * Bitmaps of the current kanji, in asset suffix order 1, 2, 3 and so on.
     */
    ArrayList<Bitmap> illustList = null;

    /**
     * Created on the first play press and then reconfigured and reused for every cross-fade step.
     */
    Animation mFadeinAnimation = null;
    Animation mFadeOutAnimation = null;

    /**
     * True once the intro of the current kanji has finished. Play presses are ignored until then,
     * and the flag is reset whenever the kanji changes so the intro can run again.
     */
    private boolean isFirstAnimationEnd = false;

    /**
     * Position of the shown kanji in kanjiDataList.
     */
    private int mNowIndex = 0;
    private ViewTreeObserver.OnGlobalLayoutListener mScrollglobalLayoutListener = null;

    /**
     * True while the intro or the play cycle is running; onClickMovieStart reads it to decide
     * between play and stop.
     */
    private boolean isFadeAnimating = false;
    /**
     * Stop request, acted on only when the current fade-in ends, not at the moment of the press.
     */
    boolean isStopAction = false;
    boolean mIsWait = false;
    /**
     * While true, the touch listener swallows events so no drag can start during a page change or
     * the end-pop slide-in.
     */
    boolean mScrollAnimating = false;

    /**
     * Set when the user swipes forward on the last kanji; onScrollEnd then shows the end pop, and
     * showLastPop clears the flag.
     */
    boolean isNeedLastPopShow = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.illust_main);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init() {

        // The quiz shortcut is hidden on this screen.
        findViewById(R.id.quiz_top_button).setVisibility(View.INVISIBLE);

        mNowTopicIndex = getIntent().getIntExtra(AppConfig.INTENT_TOPIC_INDEX, 0);


        mBaseView = (RelativeLayout) findViewById(R.id.illust_main_base_view);
        mLeftView = findViewById(R.id.illust_main_left_view);
        mRightView = findViewById(R.id.illust_main_right_view);
        mScrollView = (ObsHorizontalScrollView) findViewById(R.id.illust_main_scroll_view);
        mScrollView.setSmoothScrollingEnabled(true);
        setScrollFunc();

        mMainImageViewFirst = (ImageView) findViewById(R.id.change_illust);
        mMainImageViewSecond = (ImageView) findViewById(R.id.change_illust_second);
        mSingleKanjiView = (TextView) findViewById(R.id.illust_front_text);

        // The arrows are the left and right page views themselves, so hiding an arrow hides that
        // whole side page.
        mArrowRight = findViewById(R.id.illust_main_right_view);
        mArrowLeft = findViewById(R.id.illust_main_left_view);

        mBtnStartAnimation = findViewById(R.id.movie_start_button);
        mBtnChangeView = findViewById(R.id.voice_start_button);
        mBtnChangeVocaView = findViewById(R.id.illust_text_button);

        mAnimOutBtn1 = loadAnimation(R.anim.out_to_bottom);
        mAnimOutBtn2 = loadAnimation(R.anim.out_to_bottom);
        mAnimOutBtn3 = loadAnimation(R.anim.out_to_bottom);
        mAnimInBtn1 = loadAnimation(R.anim.in_from_bottom);
        mAnimInBtn2 = loadAnimation(R.anim.in_from_bottom);
        mAnimInBtn3 = loadAnimation(R.anim.in_from_bottom);

        mInFromRightAnim = loadAnimation(R.anim.in_from_right);

        mBlurImageView = (ImageView) findViewById(R.id.pop_blur_image);

        mLastPopView = findViewById(R.id.illust_last_pop);
        // The end pop starts hidden and appears only after a forward swipe on the last kanji.
        hideLastPop();

        // 画面サイズ調整
        adjustLayout();
        // 表示位置調整
        setScrollPoint();
        // トピック設定
        setNowTopic();
        // 背景色設定
        setTopicColor();
        // タイトル設定
        setTopicTitle();
        // 漢字データ読み込み
        setNowKanjiData();

        // Needs kanjiDataList from setNowKanjiData above. It shows the first kanji and schedules
        // its intro for after layout.
        adjustChar();

        // Reads mNowIndex and the list size, so it must run after the kanji data is loaded.
        showArrow();

        setFont();
    }

    /**
     * Applies typefaces to the kanji text, the catch line, the three pop buttons and the pop's own
     * title, which is looked up inside the pop view.
     */
    private void setFont() {
        FontUtil.setFont((TextView) findViewById(R.id.illust_front_text), FontUtil.IWA_KYOKASHO,
            getApplication());
        FontUtil.setFont((TextView) findViewById(R.id.illust_back_text), FontUtil.IWA_KYOKASHO,
            getApplication());
        FontUtil.setFont((TextView) findViewById(R.id.text_type_catch), FontUtil.CS_PRA_JAD_ITALIC,
            getApplication());
        FontUtil.setFont((TextView) findViewById(R.id.btn_pop_button1), FontUtil.FIRA_LIGHT,
            getApplication());
        FontUtil.setFont((TextView) findViewById(R.id.btn_pop_button2), FontUtil.FIRA_LIGHT,
            getApplication());
        FontUtil.setFont((TextView) findViewById(R.id.btn_pop_button3), FontUtil.FIRA_LIGHT,
            getApplication());
        FontUtil.setFont(
            (TextView) findViewById(R.id.illust_last_pop).findViewById(R.id.change_title),
            FontUtil.FIRA_LIGHT, getApplication());
    }

    private void setNowTopic() {
        // The CSV is read only on the first call; later topic changes reuse the rows.
        if (topicList == null) {
            topicList = CSVFile.loadCSV(getResources(), "topic.csv");
        }

        // An index past the last row leaves nowTopic and topicNumStr unchanged, which on the first
        // call means null, and the colour and title steps then do nothing.
        if (mNowTopicIndex < topicList.size()) {
            nowTopic = topicList.get(mNowTopicIndex);
            topicNumStr = nowTopic[0];
        }
    }

    private void setTopicColor() {
        if (nowTopic != null) {

            // Color.parseColor needs "#RRGGBB" or "#AARRGGBB", so a cell "ff8800" becomes
            // "#ff8800". Any other text makes parseColor throw IllegalArgumentException.
            findViewById(R.id.illust_main_root_view).setBackgroundColor(
                Color.parseColor("#" + nowTopic[2]));
        }
    }

    private void setTopicTitle() {
        if (nowTopic != null) {
            // For a row whose first column is "3", the title reads "Topic 3".
            setNavigationTitle("Topic " + nowTopic[0]);
        }
    }

    /**
     * Replaces the kanji list for topicNumStr; callers reset mNowIndex before using the new list.
     */
    private void setNowKanjiData() {
        kanjiDataList =
            T_kanji.getInstance().getByTopicData(getApplication(), topicNumStr);
    }

    /**
     * いろんなとこのサイズをいい具合に調整する
     */
    private void adjustLayout() {
        // Width and height of the default display in pixels, used to size all three pages so each
        // scroll page is exactly one screen.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();

        Point point = new Point();
        disp.getSize(point);

        // Read later by the scroll borders, setScrollPoint and every snap-back scroll.
        mPageWidth = point.x;

        mBaseView.setLayoutParams(new LinearLayout.LayoutParams(point.x, point.y));
        mLeftView.setLayoutParams(new LinearLayout.LayoutParams(point.x, point.y));
        mRightView.setLayoutParams(new LinearLayout.LayoutParams(point.x, point.y));

    }

    /**
     * 最初から表示させる画面を調整する
     */
    private void setScrollPoint() {
        // Before the first layout the scroller has no content width, so scrollTo could not reach
        // the middle page. The listener scrolls once, for example to x = 1080 on a 1080-pixel
        // screen, and removes itself so later layouts do not snap the view back.
        mScrollglobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mScrollView.scrollTo(mPageWidth, 0);
                mScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(
                    mScrollglobalLayoutListener);
            }
        };
        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(
            mScrollglobalLayoutListener);
    }

    private void adjustChar() {
        // Does nothing when the list is missing or the index is past its end.
        if (kanjiDataList != null && mNowIndex < kanjiDataList.size()) {
            T_kanji.T_Kanji_Data d = kanjiDataList.get(mNowIndex);
            T_vocabulary.getInstance().getVocabularyAtKanjiNo(
                getApplication(), d.kanji_no);

            // Loads the illustrations before the first one is put into the main image view.
            setIllustList(d.kanji_no);

            final ImageView v = (ImageView) findViewById(R.id.change_illust);
            v.setImageBitmap(illustList.get(0));

            ((TextView) findViewById(R.id.illust_front_text)).setText(d.single_kanji);
            ((TextView) findViewById(R.id.text_type_catch)).setText(d.meaning);

            // The intro starts only after layout, when the image has its size. The listener is
            // removed after its one run, so each kanji registers exactly one.
            v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.
                OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    startFirstAnimation();
                }
            });
        }
    }

    /**
     * Probes assets with a growing suffix until one fails to load. For kanji_no "7" with
     * illust_007_1.png and illust_007_2.png present and _3 absent, the list holds 2 bitmaps.
     * Integer.parseInt throws NumberFormatException for a non-numeric number.
     */
    private void setIllustList(String no) {

        ArrayList<Bitmap> list = new ArrayList<>();
        int i = 1;
        Boolean isExistData = true;
        while (isExistData) {
            Bitmap tmp = AssetsUtil.getInstance().getAssetsImage(getResources(),
                String.format("illust/illust_%03d_%d.png", Integer.parseInt(no), i));
            if (tmp != null) {
                list.add(tmp);
                i++;
            } else {
                isExistData = false;
            }
        }

        illustList = list;
    }

    private void startFirstAnimation() {

        // Guards against running the intro twice for the same kanji.
        if (isFirstAnimationEnd) {
            return;
        }
        isFadeAnimating = true;
        kanjiAfterIllustAnimation();
    }

    /**
     * After a 1000 ms wait, the kanji text fades out and the first illustration fades in over 1000
     * ms. fillAfter keeps both end states. Only the fade-in has a listener: when it ends, the
     * intro counts as done and the button shows the play icon. The play cycle also calls this at
     * its end, so playback finishes in the same state as the intro.
     */
    private void kanjiAfterIllustAnimation() {
        Animation anim = loadAnimation(R.anim.fade_in);
        Animation anim2 = loadAnimation(R.anim.fade_out);

        anim.setDuration(FADE_ANIMATION_DURATION);
        anim.setStartOffset(FADE_ANIMATION_DURATION);
        anim.setFillAfter(true);

        anim2.setDuration(FADE_ANIMATION_DURATION);
        anim2.setStartOffset(FADE_ANIMATION_DURATION);
        anim2.setFillAfter(true);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isFadeAnimating = false;
                isFirstAnimationEnd = true;

                ImageView startBtn = (ImageView) findViewById(R.id.movie_start_button);
                startBtn.setImageResource(R.drawable.btn_illust_playback);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mSingleKanjiView.startAnimation(anim2);
        mMainImageViewFirst.startAnimation(anim);
    }

    /**
     * Toggles playback, but only after the intro has ended. A press while fading only sets
     * isStopAction and the play icon; the actual stop happens in the fade-in listener of the
     * running step.
     */
    public void onClickMovieStart(View v) {

        if (!isFirstAnimationEnd) {
            return;
        }

        if (mFadeinAnimation == null) {
            mFadeinAnimation = loadAnimation(R.anim.fade_in);
        }
        if (mFadeOutAnimation == null) {
            mFadeOutAnimation = loadAnimation(R.anim.fade_out);
        }

        ImageView startBtn = (ImageView) findViewById(R.id.movie_start_button);
        if (isFadeAnimating) {
            isFadeAnimating = false;
            isStopAction = true;
            startBtn.setImageResource(R.drawable.btn_illust_playback);

        } else {
            isFadeAnimating = true;
            // A stop request that no fade-in has acted on yet is dropped, or the cycle below
            // would return at once.
            isStopAction = false;

            // The Animation objects do the visual fades, but stopFadeAnimation sets the View alpha
            // of the second image to 0, so all three are reset to opaque before the cycle starts.
            mMainImageViewFirst.setAlpha(1.0f);
            mMainImageViewSecond.setAlpha(1.0f);
            mSingleKanjiView.setAlpha(1.0f);

            // Step 1 cross-fades from illustration 0 to illustration 1.
            fadeAnimationWithImageIndex(1);

            startBtn.setImageResource(R.drawable.btn_illust_stop);
        }
    }

    /**
     * clearAnimation drops the fillAfter end states. The views are then set directly to show
     * illustration 0 with the second image hidden, and isStopAction is cleared so the next play
     * press starts fresh.
     */
    private void stopFadeAnimation() {
        isStopAction = false;

        mMainImageViewFirst.clearAnimation();
        mMainImageViewSecond.clearAnimation();

        mMainImageViewFirst.setAlpha(1.0f);
        mMainImageViewSecond.setAlpha(0.0f);
        mMainImageViewFirst.setImageBitmap(illustList.get(0));
        mMainImageViewSecond.setImageBitmap(null);

        ((ImageView) findViewById(R.id.movie_start_button)).setImageResource(R.drawable.btn_illust_playback);
    }

    /**
     * Step index cross-fades from illustList[index - 1] on the first view to illustList[index] on
     * the second. When the fade-in ends, the next step runs with index + 1. With 3 illustrations,
     * steps 1 and 2 cross-fade and step 3 takes the ending branch; with a single illustration,
     * step 1 goes straight to the ending.
     */
    private void fadeAnimationWithImageIndex(final int index) {

        if (illustList == null) {
            return;
        }

        // Leaves the cycle idle when a stop was requested before this step started.
        if (isStopAction) {
            return;
        }

        Log.e("animation", "index = " + index);

        // The shared fade objects are reconfigured on every step: each waits 1000 ms and then runs
        // 1000 ms.
        mFadeOutAnimation.setDuration(FADE_ANIMATION_DURATION);
        mFadeOutAnimation.setFillAfter(true);
        mFadeOutAnimation.setStartOffset(FADE_ANIMATION_DURATION);

        mFadeinAnimation.setDuration(FADE_ANIMATION_DURATION);
        mFadeinAnimation.setFillAfter(true);
        mFadeinAnimation.setStartOffset(FADE_ANIMATION_DURATION);
        mFadeinAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting lets the next startAnimation run after the current animation callback
                // has returned rather than inside it.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (isStopAction) {
                            stopFadeAnimation();
                            return;
                        }

                        try {
                            // The first view takes the image the second view has just faded in, so
                            // the next cross-fade starts from the picture now on screen.
                            mMainImageViewFirst.setImageBitmap(illustList.get(index));
                        } catch (Exception e) {}
                        int nextIndex = index + 1;

                        fadeAnimationWithImageIndex(nextIndex);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Ending branch: the listener is removed from the shared fade-in so no further step is
        // chained. Then the kanji text fades back in while both images fade out, using one anim2
        // for both.
        if (illustList.size() <= index) {

            mFadeinAnimation.setAnimationListener(null);

            Animation anim = loadAnimation(R.anim.fade_in);
            anim.setDuration(FADE_ANIMATION_DURATION);
            anim.setFillAfter(true);
            anim.setStartOffset(FADE_ANIMATION_DURATION);

            Animation anim2 = loadAnimation(R.anim.fade_out);
            anim2.setDuration(FADE_ANIMATION_DURATION);
            anim2.setFillAfter(true);
            anim2.setStartOffset(FADE_ANIMATION_DURATION);

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // A stop pressed during this final fade is dropped, because the cycle is
                    // already returning to the intro.
                    if (isStopAction) {
                        isStopAction = false;
                    }
                    // After the reset to illustration 0, the intro animation runs again, which
                    // ends the cycle with the play icon.
                    mMainImageViewFirst.setImageBitmap(illustList.get(0));
                    kanjiAfterIllustAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            mSingleKanjiView.startAnimation(anim);
            mMainImageViewFirst.startAnimation(anim2);
            mMainImageViewSecond.startAnimation(anim2);

            return;
        }
        // Both bitmaps are set before the fades start, so the second view already holds the
        // incoming image when its fade-in begins.
        mMainImageViewFirst.setImageBitmap(illustList.get(index - 1));
        mMainImageViewSecond.setImageBitmap(illustList.get(index));
        mMainImageViewFirst.startAnimation(mFadeOutAnimation);
        mMainImageViewSecond.startAnimation(mFadeinAnimation);

    }

    /**
     * Opens IllustTextPopActvity for the current kanji. For kanji_no "12", the image extra is
     * "illust/illust_012_1.png", sent along with the kanji, its meaning and the topic number.
     */
    public void onClickRotateView(View v) {
        T_kanji.T_Kanji_Data d = kanjiDataList.get(mNowIndex);

        Intent i = new Intent(getApplication(), IllustTextPopActvity.class);
        i.putExtra(AppConfig.INTENT_IMAGENAME,
            String.format("illust/illust_%03d_1.png", Integer.parseInt(d.kanji_no)));
        i.putExtra(AppConfig.INTENT_SINGLE_KANJI, d.single_kanji);
        i.putExtra(AppConfig.INTENT_MEANING, d.meaning);
        i.putExtra(AppConfig.INTENT_TOPIC_NUM, topicNumStr);
        startActivity(i);
        overridePendingTransition(R.anim.act_open_rotate_enter,
            R.anim.act_open_rotate_exit);
    }

    /**
     * Opens VocabularyActivity with the same first-illustration path plus the kanji number and
     * topic number, using the same rotate transition.
     */
    public void onClickKanjiVoice(View v) {
        T_kanji.T_Kanji_Data d = kanjiDataList.get(mNowIndex);

        Intent i = new Intent(getApplication(), VocabularyActivity.class);
        i.putExtra(AppConfig.INTENT_IMAGENAME,
            String.format("illust/illust_%03d_1.png", Integer.parseInt(d.kanji_no)));
        i.putExtra(AppConfig.INTENT_KANJI_NO, d.kanji_no);
        i.putExtra(AppConfig.INTENT_TOPIC_NUM, topicNumStr);
        startActivity(i);
        overridePendingTransition(R.anim.act_open_rotate_enter,
            R.anim.act_open_rotate_exit);
    }


    private void setScrollFunc() {
        if (mScrollView == null) {
            return;
        }

        mScrollView.setOnScrollListener(new ObsHorizontalScrollView.ObsHorizontalScrollListener() {
            @Override
            public void onScrollChanged(ObsHorizontalScrollView view, int l, int t, int oldl,
                                        int oldt) {
                Log.e("scrollChanged", "scrollChanged");
            }

            @Override
            public void onScrollEnd(ObsHorizontalScrollView view) {
                Log.e("scrollEnd", "scroll end");
                // Set only by a forward swipe on the last kanji, so other scrolls never open the
                // pop.
                if (isNeedLastPopShow) {

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showLastPop();
                        }
                    });
                }
            }
        });

        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent m) {
                Log.e("onTouch", "onTouch");

                // Returning true consumes the event, so the scroller cannot be dragged while a
                // page change or the pop slide-in is running.
                if (mScrollAnimating) {
                    return true;
                }

                switch (m.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.i("", "MotionEvent.ACTION_DOWN");
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        Log.i("", "MotionEvent.ACTION_UP");
                        // Posted so the scroll position is read after the scroller has handled
                        // this UP event, which onTouch passes on by returning false.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                int x = mScrollView.getScrollX();
                                // With a width of 1000, prevBorder is 600 and nextBorder is 1400.
                                // From the resting x of 1000, a drag of more than 400 pixels
                                // either way changes the kanji; anything less snaps back.
                                int prevBorder = (int) (mPageWidth * 0.6f);
                                int nextBorder = mPageWidth + (int) (mPageWidth * 0.4f);
                                if (x < prevBorder) {
                                    // The first kanji has nothing before it, so the scroller just
                                    // returns to the middle page.
                                    if (mNowIndex <= 0) {
                                        mScrollView.smoothScrollTo(mPageWidth, 0);
                                    } else {
                                        // The index changes first; the new kanji is loaded only in
                                        // animOutToBottom's chain, 200 ms after the scroll to the
                                        // left page starts.
                                        mNowIndex--;
                                        mScrollAnimating = true;
                                        mScrollView.smoothScrollTo(0, 0);
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                animOutToBottom();
                                            }
                                        }, 200);
                                    }
                                } else if (x > nextBorder) {
                                    // On the last kanji, the page snaps back and the end pop is
                                    // flagged for onScrollEnd. mScrollAnimating stays true until
                                    // the pop's slide-in ends.
                                    if (mNowIndex >= kanjiDataList.size() - 1) {
                                        mScrollView.smoothScrollTo(mPageWidth, 0);
                                        isNeedLastPopShow = true;
                                        mScrollAnimating = true;
                                    } else {
                                        mNowIndex++;
                                        mScrollAnimating = true;
                                        mScrollView.smoothScrollTo(mPageWidth * 2, 0);
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                animOutToBottom();
                                            }
                                        }, 200);
                                    }
                                } else {
                                    mScrollView.smoothScrollTo(mPageWidth, 0);
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }

                return false;
            }
        });
    }

    /**
     * The three buttons slide down with starts at 0, 40 and 80 ms, each lasting 150 ms. The third
     * ends last, at 230 ms, so its listener resets the intro flag and, after 100 ms more, loads
     * the new kanji and brings the buttons back.
     */
    private void animOutToBottom() {

        hideArrow();

        mAnimOutBtn1.setFillAfter(true);
        mAnimOutBtn1.setDuration(150);
        mAnimOutBtn2.setFillAfter(true);
        mAnimOutBtn2.setStartOffset(40);
        mAnimOutBtn2.setDuration(150);
        mAnimOutBtn3.setFillAfter(true);
        mAnimOutBtn3.setStartOffset(80);
        mAnimOutBtn3.setDuration(150);

        mAnimOutBtn3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {

                isFirstAnimationEnd = false;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adjustChar();
                        animInFromBottom();
                    }
                }, 100);
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

        mBtnStartAnimation.startAnimation(mAnimOutBtn1);
        mBtnChangeView.startAnimation(mAnimOutBtn2);
        mBtnChangeVocaView.startAnimation(mAnimOutBtn3);
    }

    /**
     * The same 0, 40 and 80 ms stagger upward. When the third button lands, the arrows are
     * refreshed, touches are re-enabled, and the scroller jumps without animation to the middle
     * page, which now shows the new kanji.
     */
    private void animInFromBottom() {
        mAnimInBtn1.setFillAfter(true);
        mAnimInBtn2.setFillAfter(true);
        mAnimInBtn3.setFillAfter(true);

        mAnimInBtn1.setDuration(150);
        mBtnStartAnimation.startAnimation(mAnimInBtn1);
        mAnimInBtn2.setStartOffset(40);
        mAnimInBtn2.setDuration(150);
        mBtnChangeView.startAnimation(mAnimInBtn2);
        mAnimInBtn3.setStartOffset(80);
        mAnimInBtn3.setDuration(150);
        mBtnChangeVocaView.startAnimation(mAnimInBtn3);

        mAnimInBtn3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showArrow();
                mScrollAnimating = false;
                mScrollView.scrollTo(mPageWidth, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void hideArrow() {
        mArrowLeft.setVisibility(View.INVISIBLE);
        mArrowRight.setVisibility(View.INVISIBLE);
    }

    /**
     * Index 0 is checked first, so it takes precedence over the last-index case. A middle index
     * shows both arrows.
     */
    private void showArrow() {

        if (mNowIndex <= 0) {
            mArrowLeft.setVisibility(View.INVISIBLE);
            mArrowRight.setVisibility(View.VISIBLE);

        } else if (mNowIndex >= kanjiDataList.size() - 1) {
            mArrowLeft.setVisibility(View.VISIBLE);
            mArrowRight.setVisibility(View.INVISIBLE);

        } else {
            mArrowLeft.setVisibility(View.VISIBLE);
            mArrowRight.setVisibility(View.VISIBLE);
        }

        // The arrow images follow the topic, not the kanji.
        setSideIcon();
    }

    /**
     * Nine topic marks indexed by mNowTopicIndex.
     */
    final int[] sideIconResouce = {
        R.drawable.ic_mark01,
        R.drawable.ic_mark02,
        R.drawable.ic_mark03,
        R.drawable.ic_mark04,
        R.drawable.ic_mark05,
        R.drawable.ic_mark06,
        R.drawable.ic_mark07,
        R.drawable.ic_mark08,
        R.drawable.ic_mark09,
    };

    private void setSideIcon() {
        // From topic index 9 on, the arrows keep the image the layout gives them.
        if (mNowTopicIndex < sideIconResouce.length) {
            ((ImageView) mArrowLeft.findViewById(R.id.illust_main_left_image)).setImageResource(
                sideIconResouce[mNowTopicIndex]);
            ((ImageView) mArrowRight.findViewById(R.id.illust_main_right_image)).setImageResource(
                sideIconResouce[mNowTopicIndex]);
        }
    }

    private void hideLastPop() {
        // clearAnimation first, because a fillAfter slide-in would otherwise keep drawing the pop
        // after it is set to GONE.
        mLastPopView.clearAnimation();
        mLastPopView.setVisibility(View.GONE);
    }


    /**
     * Puts a blurred capture of the root view behind the pop, then slides the pop in from the
     * right over 300 ms. Its end re-enables touches. The back and quiz buttons in the pop header
     * are hidden, and the next-topic button is removed when no topic follows.
     */
    private void showLastPop() {

        Log.i("", "Show Last Pop");

        createBlurImage(
            getViewBitmap(findViewById(R.id.illust_main_root_view)),
            mBlurImageView
        );

        mInFromRightAnim.setDuration(300);
        mInFromRightAnim.setFillAfter(true);

        mInFromRightAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mScrollAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mLastPopView.startAnimation(mInFromRightAnim);
        mLastPopView.setVisibility(View.VISIBLE);

        ((TextView) mLastPopView.findViewById(R.id.change_title)).setText(getString(R.string.title_navi_lastpop));
        mLastPopView.findViewById(R.id.navigation_back_button).setVisibility(View.INVISIBLE);
        mLastPopView.findViewById(R.id.quiz_top_button).setVisibility(View.INVISIBLE);

        if (!canNextTopic()) {
            mLastPopView.findViewById(R.id.btn_pop_button1).setVisibility(View.GONE);
        } else {
            mLastPopView.findViewById(R.id.btn_pop_button1).setVisibility(View.VISIBLE);
        }

        // Cleared so later scroll ends do not reopen the pop.
        isNeedLastPopShow = false;
    }

    /**
     * With 5 topics and index 4, nextIndex 5 is not below 5, so there is no next topic.
     */
    private boolean canNextTopic() {
        int nextIndex = mNowTopicIndex + 1;
        if (topicList.size() > nextIndex) {
            return true;
        }
        return false;
    }

    public void onClickPopNextTopic(View v) {
        // Incremented before setNowTopic(), which reads it. mNowIndex and isFirstAnimationEnd are
        // reset before adjustChar() so the new topic starts at its first kanji, with its intro.
        mNowTopicIndex++;
        mNowIndex = 0;
        isFirstAnimationEnd = false;
        setNowTopic();
        setTopicColor();
        setTopicTitle();
        setNowKanjiData();
        adjustChar();

        showArrow();
        hideLastPop();
    }

    /**
     * Restarts the same topic at its first kanji and replays that kanji's intro; the topic, colour
     * and title stay as they are.
     */
    public void onClickPopSeeAgain(View v) {
        mNowIndex = 0;
        isFirstAnimationEnd = false;
        setNowKanjiData();
        adjustChar();

        showArrow();
        hideLastPop();
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing IllustTopActivity to the front and finishes the
     * activities above it, this one included.
     */
    public void onClickPopBackToTop(View v) {
        hideLastPop();
        Intent i = new Intent();
        i.setClass(getApplication(), IllustTopActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        backPushAnimation();
    }

    /**
     * Every finish of this activity, not only the pop's back-to-top, plays the same back
     * transition.
     */
    @Override
    public void finish() {
        super.finish();
        backPushAnimation();
    }
}
