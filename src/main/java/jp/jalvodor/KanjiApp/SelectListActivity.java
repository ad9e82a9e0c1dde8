/*
 * Shows the topic list read from topic.csv and opens the illustration screen for the tapped topic.
 * Each CSV row is used as column 0 topic number, column 1 title and column 2 hex colour without
 * '#'. For every row the adapter queries the kanji table for that topic's first entry and shows
 * its illustration beside the number, title and colour bar. A tap passes the topic number and the
 * row index to IllustMainActivity.
 */
package jp.jalvodor.KanjiApp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.jalvodor.KanjiApp.db.T_kanji;
import jp.jalvodor.KanjiApp.util.AppConfig;
import jp.jalvodor.KanjiApp.util.AssetsUtil;
import jp.jalvodor.KanjiApp.util.CSVFile;
import jp.jalvodor.KanjiApp.util.FontUtil;
import jp.jalvodor.KanjiMemoryHintApp.En2.R;

/**
 * トピック選択画面
 */
public class SelectListActivity extends AppBaseActivity {

    // topic.csvデータリスト
    public List<String[]> topicDataList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_list);
        // フォント読み込み
        setFont();

        // トピックデータ読み込み
        topicDataList = CSVFile.loadCSV(getResources(), "topic.csv");

        // 表示リスト
        ListView listView = (ListView) findViewById(R.id.list_select);
        // アダプター
        SelectListAdapter adapter = new SelectListAdapter(getApplicationContext(), 0, topicDataList);
        // The adapter wraps the same list object as topicDataList, so the position given to the
        // click listener indexes the same CSV row that the adapter drew.
        listView.setAdapter(adapter);

        // リストクリック処理
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 画像一覧画面へ遷移
                Intent mainIntent = new Intent();
                // The topic number goes in as the column-0 string and the index as an int. The
                // target screen therefore gets both the CSV value and the row's place in this
                // list.
                mainIntent.setClass(getApplicationContext(), IllustMainActivity.class);
                // トピックナンバー
                mainIntent.putExtra(AppConfig.INTENT_TOPIC_NUMBER, topicDataList.get(position)[0]);
                // リストのインデックス
                mainIntent.putExtra(AppConfig.INTENT_TOPIC_INDEX, position);
                startActivity(mainIntent);
                pushAnimation();
            }
        });

        setFont();
    }

    /**
     * フォントの設定
     */
    private void setFont() {
        TextView changeTitle = (TextView) findViewById(R.id.change_title);
        FontUtil.setFont(changeTitle, FontUtil.FIRA_LIGHT, getApplication());
    }

    /**
     * リストアダプター
     */
    public class SelectListAdapter extends ArrayAdapter<String[]> {
        /**
         * Taken once from the constructor's context and reused for every row that needs inflating.
         */
        LayoutInflater mInflater;

        public SelectListAdapter(Context context, int resource, List<String[]> list) {
            super(context, resource, list);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled, so a layout is inflated only when none is offered. Every view
            // below is set on each call, so a reused row keeps nothing from the topic it showed
            // before.
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.select_list_item, parent, false);
            }

            String[] topicData = getItem(position);

            // topic番号
            TextView textTopic = (TextView) convertView.findViewById(R.id.text_topic);
            // The label resource is followed by the topic number, e.g. label "Topic " and column 0
            // "3" give "Topic 3".
            textTopic.setText(new StringBuilder(getString(R.string.list_topic)).append(topicData[0]));
            FontUtil.setFont(textTopic, FontUtil.LETTER, getApplication());

            // topicタイトル
            TextView textTitle = (TextView) convertView.findViewById(R.id.text_title);
            textTitle.setText(topicData[1]);

            // 画像
            ImageView imageSide = (ImageView) convertView.findViewById(R.id.image_side);
            // The query selects kanji rows whose topic equals column 0 and whose topic_turn_cd is
            // "1". It runs on the UI thread for every getView call, including while scrolling.
            ArrayList<T_kanji.T_Kanji_Data> records = T_kanji
                    .getInstance()
                    .getKanjiData(getApplication(), "*", " where topic = ? AND topic_turn_cd = ?",new String[]{topicData[0], "1"});

            // When no record matches, the image is cleared, so a recycled row shows no bitmap
            // of another topic.
            if (records.size() > 0) {
                // 画像をセット
                Bitmap bmp = AssetsUtil.getInstance().getAssetsImage(getResources(),
                        String.format("illust/illust_%03d_1.png", Integer.parseInt(records.get(0).kanji_no)));
                // The kanji_no of the first matching record is parsed as an int and zero-padded to
                // three digits, e.g. "7" gives illust/illust_007_1.png. A non-numeric kanji_no
                // throws NumberFormatException.
                imageSide.setImageBitmap(bmp);
            } else {
                imageSide.setImageBitmap(null);
            }

            // 矢印
            ImageView imageArrow = (ImageView) convertView.findViewById(R.id.image_arrow);
            imageArrow.setImageResource(R.drawable.arrow_r_01);

            // カラー
            String color = "#" + topicDataList.get(position)[2];
            View topicColor = convertView.findViewById(R.id.topic_color);
            // Column 2 is prefixed with '#', e.g. "FF8800" becomes "#FF8800". Color.parseColor
            // throws IllegalArgumentException on a value it cannot parse.
            topicColor.setBackgroundColor(Color.parseColor(color));

            return convertView;

        }

    }

    @Override
    public void finish() {
        // The back-transition animation is set after super.finish. Any call to finish, including
        // the default back-key handling, therefore ends with it.
        super.finish();
        // アニメーション
        backPushAnimation();
    }
}
