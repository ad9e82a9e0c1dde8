/*
 * Shows a table of all kanji built by KanjiTable and opens VocabularyActivity for the cell tapped.
 * init loads every kanji row on the calling thread, builds the table with a click callback, and
 * adds it to layout_kanji_table. checkGuidShow runs after init and opens ChartListGuideActivity
 * 500 ms later whenever the stored SHOW_GUID_KEY value reads "0".
 */
package jp.jalvodor.KanjiApp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.List;

import jp.jalvodor.KanjiApp.db.T_kanji;
import jp.jalvodor.KanjiApp.util.AppConfig;
import jp.jalvodor.KanjiApp.util.AppUtils;
import jp.jalvodor.KanjiApp.view.KanjiTable;
import jp.jalvodor.KanjiMemoryHintApp.En2.R;

/**
 * 総合漢字表の画面
 */
public class KanjiTableActivity extends AppBaseActivity {

	private static final String KEY_SHOW_GUID = "SHOW_GUID_KEY";
	
	RelativeLayout mKanjiTableLayoutBase = null;
	
	
	/** 文字情報の取得用リスト */
	List<T_kanji.T_Kanji_Data> kanjiDataList = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kanji_table);
		init();
		
		checkGuidShow();
	}


	private void init(){
		setNavigationTitle("Kanji Table♪");

		// DBから全文字情報を取得
		kanjiDataList = T_kanji.getInstance().getAll_T_Kanji(getApplication());

		mKanjiTableLayoutBase = (RelativeLayout)findViewById(R.id.layout_kanji_table);
		
		KanjiTable kanjiTable = new KanjiTable();
		kanjiTable.setCallbackListener(new KanjiTable.KanjiTableCallbackListener() {
			
			@Override
			public void onClickKanjiCell(View v) {
				// モーダルにイラストを表示する
				try {
					// The cell tag must be the decimal position of its kanji in kanjiDataList. A
					// bad or out-of-range tag is caught below and only printed, so the tap then
					// does nothing.
					int index = Integer.parseInt(v.getTag().toString());
					T_kanji.T_Kanji_Data kanjiData = kanjiDataList.get(index);
					Intent intent = new Intent(getApplication(), VocabularyActivity.class);
					// モーダルにテキストを渡す
					intent.putExtra(AppConfig.INTENT_IMAGENAME , String.format("illust/illust_%03d_1.png",Integer.parseInt(kanjiData.kanji_no)));
					intent.putExtra(AppConfig.INTENT_KANJI_NO, kanjiData.kanji_no);
					intent.putExtra(AppConfig.INTENT_TOPIC_NUM , "");
					startActivity(intent);
					modalAnimation();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});

		// 漢字表を配置する
		View table = kanjiTable.makeKanjiTable(getApplication());
		mKanjiTableLayoutBase.addView(table);
	}
	
	
	/**
	 * ガイド画面の表示をチェックする
	 */
	private void checkGuidShow() {
		// A missing preference reads as "0", so the guide is scheduled. Any other stored value
		// skips it.
		String showGuid = AppUtils.getPrefString(KEY_SHOW_GUID, "0", this.getApplication());
		if("0".equals(showGuid)){
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					showGuidView();
				}
			} , 500);
		}
	}


	/**
	 * ガイド画面を開く
	 */
	private void showGuidView() {
		Intent intent = new Intent();
		intent.setClass(getApplication(), ChartListGuideActivity.class);
		startActivity(intent);
		modalAnimation();
	}
	

	/* (非 Javadoc)
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {		
		super.finish();
		backPushAnimation();
	}


	/**
	 * 凡例の表示
	 * @param view
	 */
	public void clickGuideButton(View view){
		// Opens the guide whatever the preference holds.
		showGuidView();
	}
	
	
}
