/*
 * Builds a grid of selectable kanji cells grouped by topic, and turns the user's selection into
 * lists of kanji data. makeKanjiTable must run first: it reads topic.csv, queries each topic's
 * kanji, and fills the topic-cell list and the topic-to-cells map that every other method reads.
 * Topic clicks, kanji clicks and setAllSelect change selection through the views' own selected
 * flags. The two getSelect methods read those flags back, using each cell's integer tag as an
 * index into the full kanji list. The isSelectKanjiView flag decides both how cells look and
 * whether topic cells react to clicks.
 */
package jp.jalvodor.KanjiApp.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.jalvodor.KanjiApp.db.T_kanji;
import jp.jalvodor.KanjiApp.db.T_vocabulary;
import jp.jalvodor.KanjiApp.util.CSVFile;
import jp.jalvodor.KanjiMemoryHintApp.En2.R;

public class KanjiTable {

	/**
	 * Its default method does nothing, so a caller subclasses it and overrides only the callback
	 * it needs; it receives the clicked kanji cell after its selection has been toggled.
	 */
	static public class KanjiTableCallbackListener {
		public void onClickKanjiCell(View v) {
		}
	}

	/**
	 * While this is null, a kanji click only toggles selection and notifies no one.
	 */
	private KanjiTableCallbackListener mListener = null;

	public void setCallbackListener(KanjiTableCallbackListener listener) {
		this.mListener = listener;
	}

	/**
	 * 漢字選択ビューでないなら falseにするとトピックボタンが背景色にするだけにする。
	 */
	boolean isSelectKanjiView = false;

	/**
	 * Call this before makeKanjiTable, because the flag picks cell layouts and click handlers
	 * while the table is built; a later change only affects the click handlers.
	 */
	public void setIsSelectKanjiView(boolean isSelectKanjiView) {
		this.isSelectKanjiView = isSelectKanjiView;
	}

	/**
	 * すべてのトピックに漢字セルが含まれているかを判定する。
	 */
	public boolean canUseKanjiTable() {
		// Returns true while no table has been built, false as soon as one topic has no kanji
		// cells, and false on any exception.
		try {
			if (mBtnListDic != null) {
				for (String key : mBtnListDic.keySet()) {
					if (mBtnListDic.get(key).size() <= 0) {
						return false;
					}
				}
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/* private メンバ変数 *************************************************** */
	private HashMap<String, ArrayList<View>> mBtnListDic = null;
	/**
	 * Topic cells in CSV order; their string tags "0", "1", … are the keys of mBtnListDic, which
	 * maps each topic to its kanji cells.
	 */
	private ArrayList<View> mTopicBtnList = null;

	/**
	 * アクティビティのContextを保持する。
	 */
	private Context mContext = null;

	/* 公開メソッド *************************************************** */

	/**
	 * KanjiTableLayoutをつくる。topic.csvから表を作成する
	 * @param context
	 * @return
	 */
	public LinearLayout makeKanjiTable(Context context) {

		// Kept for the database queries in the getSelect methods, which therefore also need this
		// method to have run.
		mContext = context;

		/* TableLayoutにトピックと漢字をわけてまとめるリストの作成 */
		mBtnListDic = new HashMap<String, ArrayList<View>>();
		// Recreated on every call, so cells from an earlier table are no longer tracked.
		mTopicBtnList = new ArrayList<View>();

		/* テーブルを生成 ***************** */
		// LinearLayout を作成
		LinearLayout linearlayout = new LinearLayout(context);
		// 縦方向のレイアウトを設定
		linearlayout.setOrientation(LinearLayout.VERTICAL);
		// With splitting off, a multi-touch gesture is not split across several cells, so only one
		// child handles it at a time.
		linearlayout.setMotionEventSplittingEnabled(false);

		/* CSVから表組に必要な表のマスの数のデータを取得する */

		// csvから表のデータを取得したリスト
		List<String[]> CSVData = CSVFile.loadCSV(context.getResources(),
				"topic.csv");

		// XMLレイアウトをjava上から設定する
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// topic_tag counts topics; kanji_tag keeps counting across all topics, so each kanji
		// cell's tag is its position in creation order over the whole table.
		int topic_tag = 0;
		int kanji_tag = 0;

		// In each CSV row, datas[0] is the topic number, used for the label, the database query
		// and the drawable choice, and datas[2] is a colour hex without its '#'.
		for (String[] datas : CSVData) {
			// ------------------
			// 行全体のデータを追加
			// ------------------

			LinearLayout ll = new LinearLayout(context);
			ll.setMotionEventSplittingEnabled(false);

			// -------------------
			// トピックを一つ作成
			// -------------------

			// 縦に入るので横幅いっぱいの行
			RelativeLayout topicWrapLayout = (RelativeLayout) layoutInflater
					.inflate(R.layout.cell_topic, null);
			topicWrapLayout.setMotionEventSplittingEnabled(false);
			TextView topicCell = (TextView) topicWrapLayout
					.findViewById(R.id.cell_textview_single_kanji);

			topicWrapLayout.findViewById(R.id.cell_background_border)
					.setBackgroundColor(Color.parseColor("#" + datas[2]));

			topicCell.setText("T" + datas[0]);
			topicWrapLayout.setGravity(Gravity.TOP);

			topicWrapLayout.setClickable(true);
			// This string tag is the topic's key in mBtnListDic and is read back by onClickTopic.
			topicWrapLayout.setTag("" + topic_tag);
			// Outside the selection view the topic cell is only painted in its colour and gets no
			// click listener.
			if (isSelectKanjiView == false) {
				topicCell.setBackgroundColor(Color.parseColor("#" + datas[2]));
				topicCell.setTextColor(Color.parseColor("#ffffff"));
			} else {
				topicCell.setBackgroundColor(Color.parseColor("#ffffff"));
				topicCell.setTextColor(Color.parseColor("#000000"));
				topicWrapLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						onClickTopic(view);
					}
				});
			}

			ll.addView(topicWrapLayout);
			mTopicBtnList.add(topicWrapLayout);
			topic_tag++;

			// ------------------------
			// トピック表示したら、漢字データを表として追加する
			// ------------------------

			// 漢字データを表示する列
			LinearLayout rowlayout = new LinearLayout(context);
			rowlayout.setMotionEventSplittingEnabled(false);
			rowlayout.setOrientation(LinearLayout.VERTICAL);

			// dbから選択したトピックの漢字のリスト
			ArrayList<T_kanji.T_Kanji_Data> targetKanjiList = T_kanji.getInstance()
					.getByTopicData(context, datas[0]);

			LinearLayout layout;

			// mBtnList：漢字の表
			ArrayList<View> mBtnList = new ArrayList<View>();
			// ingCounter walks targetKanjiList across all rows of the topic; counter, reset per
			// row, counts the cells in the current row.
			int ingCounter = 0;
			// Only index 0 is used; it holds the linking code of the previous cell and starts
			// again at 0 for each topic.
			int[] isSameTARGETLinkingIngCount = { 0, 0, 0 };

			// 列を追加
			while (true) {

				// Each pass of this loop builds one horizontal row of kanji cells.
				layout = new LinearLayout(context);
				layout.setMotionEventSplittingEnabled(false);
				int counter = 0;

				for (; ingCounter < targetKanjiList.size(); ingCounter++) {

					T_kanji.T_Kanji_Data kanjiData = targetKanjiList.get(ingCounter);
					RelativeLayout cellwrap;

					if (isSelectKanjiView == true) {
						cellwrap = (RelativeLayout) layoutInflater.inflate(
								R.layout.cell_kanji_kadomaru, null);
					} else {
						cellwrap = (RelativeLayout) layoutInflater.inflate(
								R.layout.cell_kanji, null);
					}

					// 連結する漢字が続く間は右余白のないセルを使用する。
					if (Integer.parseInt(kanjiData.linking_cd) != 0
							&& isSameTARGETLinkingIngCount[0] == Integer
									.parseInt(kanjiData.linking_cd)) {

						if (isSelectKanjiView == true) {
							cellwrap = (RelativeLayout) layoutInflater.inflate(
									R.layout.cell_kanji_kadomaru_nopadding,
									null);
						} else {
							cellwrap = (RelativeLayout) layoutInflater.inflate(
									R.layout.cell_kanji_nopadding_end, null);
						}
					} else {
						// A run starts when the code differs from the previous cell's, so the
						// codes 0,4,4,4 give a normal cell, a normal first 4 cell, then two cells
						// without right padding.
						isSameTARGETLinkingIngCount[0] = Integer
								.parseInt(kanjiData.linking_cd);
					}

					if (isSelectKanjiView == true) {
						View borderView = cellwrap
								.findViewById(R.id.cell_background_border);

						// Only topic numbers 1 to 9 select a drawable; any other number keeps the
						// inflated layout's default background.
						if ("1".equals(datas[0]))
							borderView
									.setBackgroundResource(R.drawable.shape_rounded_corners_5dp_topic1);
						else if ("2".equals(datas[0]))
							borderView
									.setBackgroundResource(R.drawable.shape_rounded_corners_5dp_topic2);
						else if ("3".equals(datas[0]))
							borderView
									.setBackgroundResource(R.drawable.shape_rounded_corners_5dp_topic3);
						else if ("4".equals(datas[0]))
							borderView
									.setBackgroundResource(R.drawable.shape_rounded_corners_5dp_topic4);
						else if ("5".equals(datas[0]))
							borderView
									.setBackgroundResource(R.drawable.shape_rounded_corners_5dp_topic5);
						else if ("6".equals(datas[0]))
							borderView
									.setBackgroundResource(R.drawable.shape_rounded_corners_5dp_topic6);
						else if ("7".equals(datas[0]))
							borderView
									.setBackgroundResource(R.drawable.shape_rounded_corners_5dp_topic7);
						else if ("8".equals(datas[0]))
							borderView
									.setBackgroundResource(R.drawable.shape_rounded_corners_5dp_topic8);
						else if ("9".equals(datas[0]))
							borderView
									.setBackgroundResource(R.drawable.shape_rounded_corners_5dp_topic9);

					} else {
						cellwrap.findViewById(R.id.cell_background_border)
								.setBackgroundColor(
										Color.parseColor("#" + datas[2]));
					}
					cellwrap.setMotionEventSplittingEnabled(false);

					TextView cellTextView = (TextView) cellwrap
							.findViewById(R.id.cell_textview_single_kanji);
					cellTextView.setText(kanjiData.single_kanji);

					cellwrap.setClickable(true);
					// Both getSelect methods read this integer back as an index into the list
					// returned by getAll_T_Kanji.
					cellwrap.setTag(Integer.valueOf(kanji_tag));
					cellwrap.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							onClickKanjiCell(view);
						};
					});

					layout.addView(cellwrap);
					mBtnList.add(cellwrap);

					kanji_tag++;

					// 7個を超えたら改行する（「空」「自」の後では改行しない）
					if (++counter > 6
							&& !kanjiData.single_kanji.equals("空")
							&& !kanjiData.single_kanji.equals("自")) {
						// The seventh cell makes counter 7 and ends the row, unless that cell is 空
						// or 自; in that case the next cell, at counter 8, is checked the same way.
						break;
					}
				}
				// A break leaves ingCounter on the cell just added, so this step moves past it.
				// With 10 kanji, the first row takes indexes 0 to 6 and ingCounter becomes 7; the
				// second row ends with 10, which becomes 11 and stops the loop. An empty list
				// still adds one empty row.
				ingCounter++;
				rowlayout.addView(layout);

				if (ingCounter >= targetKanjiList.size()) {
					break;
				}
			}
			// topic_tag was already incremented for this topic, so subtracting 1 gives this
			// topic's own tag.
			mBtnListDic.put("" + (topic_tag - 1), mBtnList);
			ll.addView(rowlayout);

			linearlayout.addView(ll);

		}
		return linearlayout;
	}

	/*
	 * trueを指定したら全選択，falseを指定したら全非選択にする
	 */
	public void setAllSelect(boolean isSelected) {
		// Setting the opposite state first lets onClickTopic toggle each topic into the requested
		// state, repaint it and push that state to every kanji cell of the topic.
		for (View tagView : mTopicBtnList) {
			tagView.setSelected(!isSelected);
			onClickTopic(tagView);
		}
	}

	private void onClickTopic(View tagView) {

		// Outside the selection view topic cells are only decoration, so nothing is toggled.
		if (isSelectKanjiView == false) {
			return;
		}

		String key = tagView.getTag().toString();
		if (tagView.isSelected()) {
			tagView.setSelected(false);
			tagView.findViewById(R.id.cell_textview_single_kanji)
					.setBackgroundResource(R.color.white);
		} else {
			tagView.setSelected(true);
			tagView.findViewById(R.id.cell_textview_single_kanji)
					.setBackgroundResource(R.color.baseColor);
		}
		// Every kanji cell of the topic takes the topic's new state, overriding cells the user
		// toggled one by one.
		selectTopicCell(key, tagView.isSelected());
	}

	/**
	 * 渡されたtagをもつトピックセルに、漢字セルが組み込まれて生成された mBtnList
	 * の漢字セルの選択を選択状態にする。
	 */
	private void selectTopicCell(String tag, boolean isSelected) {
		// The tag comes from a topic cell, and makeKanjiTable registered it as a key of
		// mBtnListDic.
		for (View view : mBtnListDic.get(tag)) {
			setSelectedCell(view, isSelected);
		}
	}

	/**
	 * 渡されたviewが選択状態になったりならなかったり
	 */
	private void setSelectedCell(View view, boolean isSelected) {
		// The selected flag on the view is the only record of selection; the getSelect methods
		// read it back.
		view.setSelected(isSelected);

		if (isSelected == true) {
			view.findViewById(R.id.cell_textview_single_kanji)
					.setBackgroundResource(
							R.drawable.shape_rounded_corners_5dp_basecolor);
		} else {
			view.findViewById(R.id.cell_textview_single_kanji)
					.setBackgroundResource(
							R.drawable.shape_rounded_corners_5dp_white);
		}
	}

	/**
	 * 漢字セルがクリックされたときのハンドラ
	 */
	private void onClickKanjiCell(View view) {
		// Selection toggles only in the selection view, but the listener is told about the click
		// in both modes.
		if (isSelectKanjiView) {
			/* 漢字を選択する */
			boolean isSelected = !view.isSelected();
			setSelectedCell(view, isSelected);
		}
		if (mListener != null) {
			mListener.onClickKanjiCell(view);
		}
	}

	/**
	 * Collects the selected kanji, keeps one per distinct character, and looks up one vocabulary
	 * word per kanji. It then returns the kanji data of each distinct word, which can differ from
	 * the kanji that were selected.
	 */
	public ArrayList<T_kanji.T_Kanji_Data> getSelectKanjiData() {

		// dbからすべての漢字データを取得を取得する
		ArrayList<T_kanji.T_Kanji_Data> allKanjiList = T_kanji.getInstance()
				.getAll_T_Kanji(mContext);

		// 選択された漢字を配列にする
		ArrayList<T_kanji.T_Kanji_Data> targetKanjiList = new ArrayList<T_kanji.T_Kanji_Data>();
		// HashMap iteration order is not topic order, so the selected kanji are gathered in no
		// fixed topic order.
		for (String key : mBtnListDic.keySet()) {
			ArrayList<View> mBtnList = mBtnListDic.get(key);
			for (View btn : mBtnList) {
				if (btn.isSelected()) {
					T_kanji.T_Kanji_Data data = allKanjiList.get(Integer
							.parseInt(btn.getTag().toString()));
					targetKanjiList.add(data);
				}
			}
		}

		/*
		 * 同じ漢字が複数選択されている場合は重複を削除する
		 */
		for (int i = targetKanjiList.size() - 1; i >= 0; i--) {
			// Going from the end, an entry is removed when an earlier-checked entry has the same
			// character. For the list [A, B, C] with the same kanji, C and then B are removed and
			// only A is left.
			T_kanji.T_Kanji_Data kanjiData = targetKanjiList.get(i);
			for (int j = 0; j < targetKanjiList.size(); j++) {
				T_kanji.T_Kanji_Data _kanjiData = targetKanjiList.get(j);
				/*
				 * 同じセルなら飛ばす
				 */
				if (kanjiData.equals(_kanjiData)) {
					continue;
				}
				/*
				 * 漢字の種類が同じなら前に追加する方だけのこす
				 */
				if (kanjiData.single_kanji.equals(_kanjiData.single_kanji)) {
					targetKanjiList.remove(kanjiData);
					break;
				}
			}
		}

		/*
		 * 選択した漢字データから漢字単語リストを取得する
		 */
		ArrayList<T_vocabulary.T_Vocabulary_Data> vocaDataList = new ArrayList<T_vocabulary.T_Vocabulary_Data>();
		// Each kanji gives one vocabulary entry through its kanji_no; an entry whose
		// vocabulary_kanji matches one already kept, ignoring case, is dropped.
		for (int i = 0; i < targetKanjiList.size(); i++) {
			T_kanji.T_Kanji_Data kanjiData = targetKanjiList.get(i);
			/*
			 * 選択した漢字から漢字に関する単語を取得する
			 */
			T_vocabulary.T_Vocabulary_Data d = T_vocabulary.getInstance()
					.getVocabularyAtKanjiNo(mContext, kanjiData.kanji_no);

			/*
			 * すでに単語リストに同じ単語がないか確認する同じ単語があればなにもしない
			 */
			boolean isAdd = true;
			for (T_vocabulary.T_Vocabulary_Data vocaData : vocaDataList) {
				if (d.vocabulary_kanji
						.equalsIgnoreCase(vocaData.vocabulary_kanji)) {
					isAdd = false;
					break;
				}
			}
			/*
			 * 単語リストに同じ単語がないなら追加する
			 */
			if (isAdd) {
				vocaDataList.add(d);
			}
		}

		/*
		 * 取得した漢字単語リストに含まれる漢字を取得する
		 */
		ArrayList<T_kanji.T_Kanji_Data> kanjiDataList = new ArrayList<T_kanji.T_Kanji_Data>();
		// Maps each kept word back to kanji data through the word's own kanji_no; lookups that
		// return null are skipped.
		for (T_vocabulary.T_Vocabulary_Data vocaData : vocaDataList) {
			T_kanji.T_Kanji_Data kanjiData = T_kanji.getInstance()
					.getKanjiDataAtKanjiNo(mContext, vocaData.kanji_no);

			if (kanjiData != null) {
				kanjiDataList.add(kanjiData);
			}
		}

		/*
		 * 漢字データのリストを返す
		 */
		return kanjiDataList;
	}

	/**
	 * 選択した漢字のみを取得する。
	 */
	public ArrayList<T_kanji.T_Kanji_Data> getSelectKanjiDataFromKanjiMemory() {
		// Does the same gathering and duplicate removal as getSelectKanjiData, but returns the
		// selected kanji themselves without the vocabulary step.
		ArrayList<T_kanji.T_Kanji_Data> allKanjiList = T_kanji.getInstance()
				.getAll_T_Kanji(mContext);
		ArrayList<T_kanji.T_Kanji_Data> targetKanjiList = new ArrayList<T_kanji.T_Kanji_Data>();
		for (String key : mBtnListDic.keySet()) {
			ArrayList<View> mBtnList = mBtnListDic.get(key);
			for (View btn : mBtnList) {
				if (btn.isSelected()) {
					T_kanji.T_Kanji_Data data = allKanjiList.get(Integer.parseInt(btn
							.getTag().toString()));
					targetKanjiList.add(data);
				}
			}
		}
		/*
		 * 同じ漢字が複数選択されている場合は重複を削除する
		 */
		for (int i = targetKanjiList.size() - 1; i >= 0; i--) {
			T_kanji.T_Kanji_Data kanjiData = targetKanjiList.get(i);
			for (int j = 0; j < targetKanjiList.size(); j++) {
				T_kanji.T_Kanji_Data _kanjiData = targetKanjiList.get(j);
				/*
				 * 同じセルなら飛ばす
				 */
				if (kanjiData.equals(_kanjiData)) {
					continue;
				}
				/*
				 * 漢字の種類が同じなら前に追加する方だけのこす
				 */
				if (kanjiData.single_kanji.equals(_kanjiData.single_kanji)) {
					targetKanjiList.remove(kanjiData);
					break;
				}
			}
		}
		return targetKanjiList;
	}

}
