/*
 * Lists every kanji row with its illustration, topic background colour, and the text fields taken
 * from its vocabulary row. The user can hide each of the three columns and jump to the start of
 * any topic. onCreate starts a worker thread that waits two seconds, loads all kanji rows, builds
 * a topic-to-colour map and the topic start index from topic.csv, then posts init and hideLoading
 * through mHandler. The adapter reads kanjiDataList, topicColorMap and the three show flags on
 * every getView call, so each toggle only flips a flag and calls reloadList.
 */
package jp.jalvodor.KanjiApp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.jalvodor.KanjiApp.db.T_kanji;
import jp.jalvodor.KanjiApp.db.T_vocabulary;
import jp.jalvodor.KanjiApp.util.AssetsUtil;
import jp.jalvodor.KanjiApp.util.AttributedUtil;
import jp.jalvodor.KanjiApp.util.CSVFile;
import jp.jalvodor.KanjiApp.util.FontUtil;
import jp.jalvodor.KanjiMemoryHintApp.En2.R;

/**
 * 全イラスト・チャートのリスト画面
 */
public class IllustAllListActivity extends AppBaseActivity {

	/**
	 * Filled by the worker thread in onCreate and then handed to the adapter. It stays null until
	 * loading finishes.
	 */
	ArrayList<T_kanji.T_Kanji_Data> kanjiDataList = null;
	
	/**
	 * Maps a topic number (column 0 of topic.csv) to a colour code (column 2), stored without the
	 * leading "#".
	 */
	HashMap<String, String> topicColorMap = null;
	
	/**
	 * Has one slot per topic.csv row. topicIndex[n] is the list position of the n-th kanji row
	 * whose topic_turn_cd is "1"; slots never reached stay 0.
	 */
	int[] topicIndex;
	
	/**
	 * Read by getView on every redraw, so a changed flag shows only after reloadList.
	 */
	boolean	showImi = true;
	boolean	showYomi = true;
	boolean	showIllust = true;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.illust_all_list);
        
        showLoading();
        
        setFont();        
        
        new Thread(new Runnable() {
			public void run() {
				
				try{
					// Holds the worker for two seconds before any loading starts. An interrupt
					// only prints its stack trace, and loading then continues.
					Thread.sleep(2000);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
				
				kanjiDataList = T_kanji.getInstance().getAll_T_Kanji(getApplication());
				// トピック情報からカラーコードを取得する
				List<String[]> csvList = CSVFile.loadCSV(getResources(), "topic.csv");
				topicColorMap = new HashMap<String, String>();
				// Every CSV row needs at least three columns, because index 2 is read. A shorter
				// row throws ArrayIndexOutOfBoundsException. If a topic number repeats, the colour
				// from its last row wins.
				for(int i = 0; i < csvList.size(); i++){
					String topic_no = csvList.get(i)[0]; // トピック№
					String colorCode = csvList.get(i)[2]; // 色コード
					topicColorMap.put(topic_no, colorCode);
				}
				
				// 各トピックの先頭の文字の位置を取得
				makeSideBtnIndex();
				
		        // View work (attaching the adapter, hiding the loading state) is posted only after
		        // all three fields are filled, so the adapter is never built over null data.
		        mHandler.post(new Runnable() {
					public void run() {
				        init();
				        hideLoading();
					}
				});
			}
		}).start();
    }
    
    
    /**
     * Runs only from the posted runnable, once loading has finished.
     */
    private void init(){
        makeTable();    
    }
        

    /**
     * フォントの設定
     */
    private void setFont(){
        TextView textview_meaning_title = (TextView)findViewById(R.id.textview_meaning_title);
        FontUtil.setFont(textview_meaning_title,FontUtil.CS_PRA_JAD_ITALIC,getApplication());
        TextView textview_reading_title = (TextView)findViewById(R.id.textview_reading_title);
        FontUtil.setFont(textview_reading_title,FontUtil.CS_PRA_JAD_ITALIC,getApplication());
        TextView textview_illust_title = (TextView)findViewById(R.id.textview_illust_title);
        FontUtil.setFont(textview_illust_title,FontUtil.CS_PRA_JAD_ITALIC,getApplication());
        TextView change_title = (TextView)findViewById(R.id.change_title);
        FontUtil.setFont(change_title,FontUtil.CS_PRA_JAD_ITALIC,getApplication());
    }
    
    /**
     * サイドのインデックスボタンから検索できるようにインデックスデータを作成する
     */
    private void makeSideBtnIndex(){
    	// トピックの数を取得
		List<String[]> csvList = CSVFile.loadCSV(getResources(), "topic.csv");
		// topic.csv is read a second time here, only for its row count, which sizes indexAry.
		int topicNumber = csvList.size(); // トピック数を取得
		int[] indexAry = new int[topicNumber];
		
		int indexAryCount = 0;
		// Records positions in list order. For example, if rows 0 and 12 are the only ones with
		// topic_turn_cd "1", topicIndex becomes {0, 12, 0, ...}. The number of "1" rows must not
		// exceed the number of topic.csv rows, or the write into indexAry throws. Every
		// topic_turn_cd must be non-null, or equals is called on null.
		for(int i = 0; i < kanjiDataList.size(); i++){
			// 文字が存在するカラムからインデクスを取得
			String topicFirstKanji = kanjiDataList.get(i).topic_turn_cd;
			if(topicFirstKanji.equals("1")){
				indexAry[indexAryCount++] = i;
			}
		}
		topicIndex = indexAry;
    }
    
    /**
     * セルの設定
     */
    private void makeTable(){
    	
    	ListView listView = (ListView)findViewById(R.id.illust_all_base_view);
    	// The adapter wraps kanjiDataList itself, which the worker has already filled by the time
    	// this runs.
    	IllustAllListAdapter adapter = new IllustAllListAdapter(getApplication(), R.layout.cell_all_letter, kanjiDataList);
    	listView.setAdapter(adapter);
    }
    
    /**
     * 意味表示の切替
     * @param v
     */
    public void onClickHideImi(View v){

    	// The three toggle methods follow the same steps: flip the flag, set the check image to
    	// match, then redraw through reloadList.
    	ImageView btn_check_imi = (ImageView)findViewById(R.id.btn_check_imi);
    	showImi = !showImi;
    	if(showImi){
    		btn_check_imi.setImageResource(R.drawable.btn_check_on);
    	} else {
    		btn_check_imi.setImageResource(R.drawable.btn_check_off);
    	}

		// リスト再表示
    	reloadList();
    }

    /**
     * 読み表示の切替
     * @param v
     */
    public void onClickHideYomi(View v){

    	ImageView btn_check_yomi = (ImageView)findViewById(R.id.btn_check_yomi);
    	showYomi = !showYomi;
    	if(showYomi){
    		btn_check_yomi.setImageResource(R.drawable.btn_check_on);
    	} else {
    		btn_check_yomi.setImageResource(R.drawable.btn_check_off);
    	}

		// リスト再表示
    	reloadList();
    }
    
    /**
     * イラスト表示の切替
     * @param v
     */
    public void onClickHideIllust(View v){

    	ImageView btn_check_illust = (ImageView)findViewById(R.id.btn_check_illust);
    	showIllust = !showIllust;
    	if(showIllust){
    		btn_check_illust.setImageResource(R.drawable.btn_check_on);
    	} else {
    		btn_check_illust.setImageResource(R.drawable.btn_check_off);
    	}

		// リスト再表示
    	reloadList();
    }
    
    /**
     * リスト再表示
     */
    public void reloadList(){
    	// getAdapter returns null until init has run, so the cast and notify only work once
    	// loading has finished.
    	ListView listView = (ListView)findViewById(R.id.illust_all_base_view);
    	IllustAllListAdapter adapter = (IllustAllListAdapter)listView.getAdapter();
    	// notifyDataSetChanged makes the list call getView again for the rows on screen, where the
    	// show flags are applied anew. invalidateViews redraws the current child views.
    	adapter.notifyDataSetChanged();
    	listView.invalidateViews();
    }
    
    /**
     * インデックスから選択されたカテゴリへジャンプ
     * @param v
     */
    public void clickSearch(View v){
    	// タグからトピック番号を取得
    	int tagID = Integer.parseInt(v.getTag().toString());
    	
    	ListView listView = (ListView)findViewById(R.id.illust_all_base_view);
    	// The tapped view's tag must be a number string. For example, tag "1" scrolls to
    	// topicIndex[1], which is position 12 in the example above. A tag at or beyond the topic
    	// count throws ArrayIndexOutOfBoundsException.
    	listView.smoothScrollToPositionFromTop(topicIndex[tagID], 0);
    }
    
	/* (非 Javadoc)
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {		
		// backPushAnimation runs after super.finish() on every close of this list.
		super.finish();
		backPushAnimation();
	}
	
	
	/**
	 * A cell layout is inflated only when no recycled view is passed in. Fonts are therefore set
	 * once per row view, while data and visibility are set on every call.
	 */
	class IllustAllListAdapter extends ArrayAdapter<T_kanji.T_Kanji_Data> {
		LayoutInflater inflater = null;
		public IllustAllListAdapter(Context context, int viewResourceId, List<T_kanji.T_Kanji_Data> objects) {
			super(context, viewResourceId, objects);
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			if (view == null) {
				// Fonts are applied only on first inflate. Recycled views keep the typefaces they
				// already have.
				view = inflater.inflate(R.layout.cell_all_letter, null);
				
		        TextView textview_imi = (TextView)view.findViewById(R.id.textview_imi);
		        FontUtil.setFont(textview_imi,FontUtil.CS_PRA_JAD_ITALIC,getApplication());		        
		        TextView textview_single_kanji = (TextView)view.findViewById(R.id.textview_single_kanji);
		        FontUtil.setFont(textview_single_kanji,FontUtil.IWA_KYOKASHO,getApplication());
		        TextView textview_yomi = (TextView)view.findViewById(R.id.textview_yomi);
		        FontUtil.setFont(textview_yomi,FontUtil.IWA_KYOKASHO,getApplication());
			}
			
			view.setTag(position+"");
			
			// 入力引数へクエリしたレコードを取得する
			T_kanji.T_Kanji_Data kanji_row = getItem(position);
			
			// 文字IDから、ベースとなる単語データを取得する
			String kanji_no = kanji_row.kanji_no;
			
			// The vocabulary lookup and the asset image load run for every row bound, which
			// includes each scroll and each reloadList.
			T_vocabulary.T_Vocabulary_Data vocabularyData = T_vocabulary.getInstance().getVocabularyAtKanjiNo(getApplication(), kanji_no);
			
			// イラスト
			int illustID = Integer.parseInt(kanji_row.kanji_no);
			// kanji_no must parse as an integer and is zero-padded to three digits. "7" gives
			// "illust/illust_007_1.png"; "123" gives "illust/illust_123_1.png".
			String filePath = String.format("illust/illust_%03d_1.png", illustID);
			
			Bitmap changeIllustBitmap = AssetsUtil.getInstance().getAssetsImage(getResources(),filePath);
			
			// 各オブジェクトを実際のViewに設定する
			if(Integer.parseInt(view.getTag().toString()) == position){
				
				TextView textview_imi = (TextView)view.findViewById(R.id.textview_imi);
				TextView textview_yomi = (TextView)view.findViewById(R.id.textview_yomi);
				View illust_back = view.findViewById(R.id.illust_back);
				
				// With no vocabulary row, the meaning and reading are emptied and the background
				// takes the topic colour, so a recycled row shows nothing of its last kanji.
				if(vocabularyData!=null) {
					
					// Text size is reset to 20 on every bind, so a recycled view does not carry
					// over a size set elsewhere.
					textview_imi.setTextSize(20);
					textview_yomi.setTextSize(20);
					
					textview_imi.setText(vocabularyData.vocabulary_translation);
					textview_imi.requestLayout();
					// 文字の書式を設定する
					textview_yomi.setText( AttributedUtil.spanString(vocabularyData.vocabulary_reading) );
					textview_yomi.requestLayout();
					// イラストの背景色を設定する
					String topicNo = kanji_row.topic;// トピック№を取得
					// Every kanji's topic must be a key in topicColorMap. A missing key yields
					// "#null", which Color.parseColor rejects with IllegalArgumentException. A
					// stored "FF8800" becomes "#FF8800".
					String bgColor = topicColorMap.get(topicNo);
					// カラーコードから色を取得する
					illust_back.setBackgroundColor(Color.parseColor("#"+bgColor));
				} else {
					textview_imi.setText("");
					textview_yomi.setText("");
					illust_back.setBackgroundColor(Color.parseColor("#"+topicColorMap.get(kanji_row.topic)));
				}
				
				TextView textview_single_kanji = (TextView)view.findViewById(R.id.textview_single_kanji);
				textview_single_kanji.setText(kanji_row.single_kanji);
				
				ImageView imageview_illust = (ImageView)view.findViewById(R.id.imageview_illust);
				imageview_illust.setImageBitmap(changeIllustBitmap);
			}
			
			TextView textview_imi = (TextView)view.findViewById(R.id.textview_imi);
			TextView textview_yomi = (TextView)view.findViewById(R.id.textview_yomi);
			View illust_back = view.findViewById(R.id.illust_back);

			// INVISIBLE rather than GONE keeps the hidden view's space, so row heights and column
			// positions stay fixed while a column is hidden.
			if(showImi){
				textview_imi.setVisibility(View.VISIBLE);
			} else {
				textview_imi.setVisibility(View.INVISIBLE);
			}
			if(showYomi){
				textview_yomi.setVisibility(View.VISIBLE);
			} else {
				textview_yomi.setVisibility(View.INVISIBLE);
			}
			if(showIllust){
				illust_back.setVisibility(View.VISIBLE);
			} else {
				illust_back.setVisibility(View.INVISIBLE);
			}

			return view;   
		}	
	}
	
	
}
