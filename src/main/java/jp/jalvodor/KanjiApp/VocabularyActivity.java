/*
 * Shows the vocabulary entries of one kanji, whose number comes in the intent, as pages of a
 * ViewPager with one VocabularyView fragment per entry. A strip above the pager shows each entry's
 * title, highlights the current one and moves a bar under it. Left and right arrows appear only
 * where more pages exist. Control runs onCreate, then init on the first onResume to load data and
 * set the adapter, then the strip is built on the first onPostResume. Page-scroll callbacks keep
 * mNowPos, the arrows, the bar and the title colours in step. The loaded entries sit in the public
 * static vocaDataList, read by the adapter and the strip code.
 */
package jp.jalvodor.KanjiApp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.jalvodor.KanjiApp.db.T_vocabulary;
import jp.jalvodor.KanjiApp.util.AppConfig;
import jp.jalvodor.KanjiApp.util.FontUtil;
import jp.jalvodor.KanjiApp.view.VocabularyView;
import jp.jalvodor.KanjiMemoryHintApp.En2.R;

/**
 * Vocabulary画面Activity
 */
public class VocabularyActivity extends AppBaseActivity {

    // ViewPager
    ViewPager mVocabularyViewPager = null;
    // layoutが一度でも初期化されたことがあるか
    boolean isFirstLayout = false;

    /**
     * Caches fragments by page position; getItem fills it lazily and onDestroy clears it.
     */
    private List<VocabularyView> viewList = null;
    // 画面に表示されている位置
    private int mNowPos = 0;

    // 表示データ
    public static List<T_vocabulary.T_Vocabulary_Data> vocaDataList;

    // 初回のときのみの処理をするためのフラグ
    private boolean isFirst = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vocabulary);

        // Set only here, so the work in onResume runs once per activity instance and not on every
        // return to the screen.
        isFirst = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirst){
            isFirst = false;
            init();
        }
    }

    /**
     * 初期化
     */
    private void init() {

        // ポップアップから来た場合そのトピックのナンバー
        String topic = getIntent().getStringExtra(AppConfig.INTENT_TOPIC_NUM);
        // A topic extra gives a title such as "Topic 3". Without one, a single space is set as the
        // title.
        if (!TextUtils.isEmpty(topic)) {
            // タイトル
            setNavigationTitle("Topic "+topic);
        }else{
            setNavigationTitle(" ");
        }

        // 戻るボタンを消す
        findViewById(R.id.navigation_back_button).setVisibility(View.INVISIBLE);
        // ×ボタンを表示する
        findViewById(R.id.close_page_button).setVisibility(View.VISIBLE);

        // 渡された漢字No.
        String kanjiNo = getIntent().getStringExtra(AppConfig.INTENT_KANJI_NO);
        // 取得条件
        String query = String.format(" where %s = ?", T_vocabulary.COL_KANJI_NO);
        // The result replaces the static list. It must be loaded before setAdapter, because
        // getCount and calcArrow read its size.
        vocaDataList = T_vocabulary.getInstance().getVocabularyData(getApplication(), "*", query, new String[]{kanjiNo},T_vocabulary.COL_VOCABULARY_NO);

        mVocabularyViewPager = (ViewPager) findViewById(R.id.viewPager_vocabulary);
        // アダプターにセットする
        viewList = new ArrayList<>();
        FragmentManager fragmentManager = getSupportFragmentManager();
        VocabularyViewAdapter vocabularyViewAdapter = new VocabularyViewAdapter(fragmentManager);
        mVocabularyViewPager.setAdapter(vocabularyViewAdapter);
        // 矢印表示位置
        calcArrow();

        mVocabularyViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // 現在の位置を保持する
                mNowPos = position;
                // 矢印表示位置
                calcArrow();

                // An offset of 0 means the page has settled. The bar then snaps to its slot and
                // the title is highlighted. Otherwise the bar follows the drag.
                if( positionOffsetPixels == 0 ) {
                    setBarPos(position);
                } else {
                    changeBarPos(position, positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {

            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // The guard lets titles be added to strip_bg only once. A second run would append a
        // duplicate set of TextViews.
        if(!isFirstLayout) {
            isFirstLayout = true;

            setStripText();
        }
    }


    private ArrayList<TextView> stripTitles = null;
    /**
     * ストリップに文字を設定する
     */
    private void setStripText() {

        final LinearLayout textBg = (LinearLayout) findViewById(R.id.strip_bg);
        // Posting waits for layout, since getWidth returns 0 on views that have not been measured
        // yet.
        textBg.post(new Runnable() {
            @Override
            public void run() {
                stripTitles = new ArrayList<>();

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                int textBgWidth = findViewById(R.id.tab_strip).getWidth();

                // The strip is split into five slots, e.g. a tab_strip 1000 px wide gives titles
                // and a bar 200 px wide.
                final int count = 5;
                int width = textBgWidth / count;

                // 移動枠の幅設定
                ImageView imageview_bar = (ImageView)findViewById(R.id.imageview_bar);
                ViewGroup.LayoutParams param = imageview_bar.getLayoutParams();
                param.width = width;
                imageview_bar.setLayoutParams(param);

                for (int i = 0; i < vocaDataList.size(); i++) {
                    String kanjiText = vocaDataList.get(i).vocabulary_kanji;

                    try{
                        // Square brackets are stripped from the title, e.g. "[食]べる" becomes "食べる".
                        // If vocabulary_kanji is null, replace throws. The catch then leaves the
                        // text null, and it is set as is.
                        kanjiText = kanjiText.replace("[","");
                    }catch (Exception e){
                    }
                    try{
                        kanjiText = kanjiText.replace("]","");
                    }catch (Exception e){
                    }


                    TextView strip_title = (TextView) inflater.inflate(R.layout.strip_title,null);
                    strip_title.setText(kanjiText);
                    FontUtil.setFont(strip_title, FontUtil.IWA_KYOKASHO, getApplication());

                    strip_title.setWidth(width);
                    textBg.addView(strip_title);
                    stripTitles.add(strip_title);

                    strip_title.requestLayout();
                }
                // The first page is current after setup, so its title is shown in black.
                setStripTitleColor(0);

                // The strip is shown only when two or more entries exist.
                if(vocaDataList.size() > 1) {
                    findViewById(R.id.tab_strip).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.tab_strip).setVisibility(View.INVISIBLE);
                }

            }
        });
    }

    /**
     * ストリップのタイトルの色を変える
     * @param position
     */
    private void setStripTitleColor( int position ) {
        // Returns while stripTitles is still null, because the posted runnable in setStripText has
        // not run yet, or when the position has no title.
        if(stripTitles == null || position >= stripTitles.size() ) {
            return;
        }

        // Every title is reset to dark gray before the selected one is set to black, so exactly
        // one title stands out.
        for(TextView strip_title : stripTitles) {
            strip_title.setTextColor(ContextCompat.getColor(getApplication(), R.color.darkgray));
        }

        stripTitles.get(position).setTextColor(ContextCompat.getColor(getApplication(), R.color.black));

    }

    /**
     * バーの位置を変更する
     * @param position
     * @param positionOffSet
     */
    private void changeBarPos(int position, int positionOffSet) {
        LinearLayout textBg = (LinearLayout) findViewById(R.id.strip_bg);
        // The start x is the strip_bg width split by the entry count, times the position. The
        // extra drag distance is the offset as a fraction of tab_strip's width, times a fifth of
        // that width. For example, a tab_strip of 1000 and an offset of 500 give a percent of 0.5
        // and a barX of 100.
        int width = textBg.getWidth() / vocaDataList.size();
        int initX = width * position;
        float percent = ((float)positionOffSet) / (findViewById(R.id.tab_strip).getWidth());
        int barX = (int) ((findViewById(R.id.tab_strip).getWidth() / 5) * percent);          // 移動するXの距離

        View v = findViewById(R.id.strip_bar);
        // layout is called directly to move the bar horizontally, keeping its current top, bottom
        // and width.
        v.layout(initX + barX, v.getTop(), barX + initX + v.getWidth(), v.getBottom());

    }

    /**
     * Left x of the bar at its last settled position, written by setBarPos.
     */
    int nowX = 0;
    /**
     * バーの位置を変更する
     * @param position
     */
    private void setBarPos(int position) {
        LinearLayout textBg = (LinearLayout) findViewById(R.id.strip_bg);
        int width = textBg.getWidth() / vocaDataList.size();
        int initX = width * position;

        View v = findViewById(R.id.strip_bar);
        v.layout(initX, v.getTop(), initX + v.getWidth(), v.getBottom());

        nowX = initX;
        setStripTitleColor(position);
    }

    /**
     * 矢印の表示位置を決める
     */
    private void calcArrow() {
        // With two or more entries, the first page hides the left arrow, the last page hides the
        // right arrow, and middle pages show both. With one entry or none, both arrows are hidden.
        if (vocaDataList.size() > 1) {
            // 最初
            if (mNowPos <= 0) {
                findViewById(R.id.arrow_left).setVisibility(View.INVISIBLE);
                findViewById(R.id.arrow_right).setVisibility(View.VISIBLE);
                // 最後
            } else if (mNowPos >= vocaDataList.size() - 1) {
                findViewById(R.id.arrow_left).setVisibility(View.VISIBLE);
                findViewById(R.id.arrow_right).setVisibility(View.INVISIBLE);
                // 途中
            } else {
                findViewById(R.id.arrow_left).setVisibility(View.VISIBLE);
                findViewById(R.id.arrow_right).setVisibility(View.VISIBLE);
            }
        } else {
            // 1件以下
            findViewById(R.id.arrow_left).setVisibility(View.INVISIBLE);
            findViewById(R.id.arrow_right).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * VocabularyViewPagerAdapter
     */
    class VocabularyViewAdapter extends FragmentPagerAdapter {
        public VocabularyViewAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {

            // Before init loads data the list is null, and the pager reports zero pages.
            if (vocaDataList == null) {
                return 0;
            }
            return vocaDataList.size();
        }

        @Override
        public Fragment getItem( int i ) {
            Log.e("getItem", "getitem");
            VocabularyView vocabularyView;
            try{
                // When position i is not cached yet, get throws. The catch then creates
                // VocabularyView.newInstance(i) and appends it to viewList.
                vocabularyView = viewList.get(i);
            } catch (Exception e) {
                e.printStackTrace();
                vocabularyView = VocabularyView.newInstance(i);
                viewList.add(vocabularyView);
            }

            return vocabularyView;
        }

    }

    /**
     * ×ボタンを押して画面遷移
     * @param v
     */
    public void clickClosePage(View v) {
        finish();
    }


    @Override
    public void finish() {
        // Without a topic extra, the screen closes with the modal back animation. With one, it
        // closes with the rotate transition.
        super.finish();
        // 戻るアニメーションの設定
        String topic = getIntent().getStringExtra(AppConfig.INTENT_TOPIC_NUM);
        if (TextUtils.isEmpty(topic)) {
            backModalAnimation();
        }else{
            overridePendingTransition(R.anim.act_close_rotate_enter,R.anim.act_close_rotate_exit);
        }
    }

    @Override
    protected void onDestroy() {
        try{
            // viewList is null if init never ran. The resulting NullPointerException is caught and
            // printed, and destruction continues.
            viewList.clear();
            viewList = null;
        } catch(Exception e ) {
            e.printStackTrace();
        }
        mVocabularyViewPager = null;
        super.onDestroy();
    }
}
