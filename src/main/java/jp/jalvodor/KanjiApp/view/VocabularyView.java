/*
 * Shows one vocabulary entry as a page: the reference kanji with the word, its reading, its
 * meaning, a stroke-order image, an example sentence with its reading and its translation, and a
 * sound button. newInstance stores only a position; onCreateView uses it to pick the entry from
 * VocabularyActivity.vocaDataList, so that list must be filled before the view is created. Asset
 * file names come from the entry's numbers, and the sound button is shown only when the matching
 * audio asset opens.
 */
package jp.jalvodor.KanjiApp.view;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import jp.jalvodor.KanjiApp.VocabularyActivity;
import jp.jalvodor.KanjiApp.db.T_kanji;
import jp.jalvodor.KanjiApp.db.T_vocabulary;
import jp.jalvodor.KanjiApp.util.AssetsUtil;
import jp.jalvodor.KanjiApp.util.AttributedUtil;
import jp.jalvodor.KanjiApp.util.AutoshrinkTextView;
import jp.jalvodor.KanjiApp.util.CopyOfAutoshrinkTextView;
import jp.jalvodor.KanjiApp.util.FontUtil;
import jp.jalvodor.KanjiMemoryHintApp.En2.R;

/**
 * 単語を表示するフラグメント
 *
 */
public class VocabularyView extends Fragment {

	/**
	 * Arguments key that holds the entry's position in VocabularyActivity.vocaDataList.
	 */
	static final String	KEY_VOCA_DATA_INDEX	= "voca_Data_key";

	/**
	 * The position travels in the fragment's arguments bundle, so a fragment rebuilt by the system
	 * reads the same position again.
	 */
	public static VocabularyView newInstance(int voca_Data_Index) {
		VocabularyView vcView = new VocabularyView();
		/* フラグメントにきり替えるための情報 */
		Bundle args = new Bundle();
		args.putInt(KEY_VOCA_DATA_INDEX, voca_Data_Index);
		vcView.setArguments(args);
		return vcView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_vocabulary, null);

		// フラグメントの引数から単語データの位置を取得する
		int vocaData_Index = getArguments().getInt(KEY_VOCA_DATA_INDEX);
		// 位置に準じて配列から単語データを抜き出す。
		final T_vocabulary.T_Vocabulary_Data data = VocabularyActivity.vocaDataList
				.get(vocaData_Index);

		// 抜き出した単語データを元にDBから漢字のデータを取得
		T_kanji.T_Kanji_Data kdata = T_kanji.getInstance().getKanjiDataAtKanjiNo(
				getActivity().getApplication(), data.kanji_no);

		// -------------------------
		// textViewに画面表示をセット
		// -------------------------

		// 基準となる漢字と熟語を表示
		TextView textView = (TextView) v
				.findViewById(R.id.textview_single_kanji);
		// The kanji data lookup uses data.kanji_no, and kdata.single_kanji is used here without a
		// null check.
		FontUtil.setFont(textView, FontUtil.A_OFT_KYOKAL_LIGHT,
				getActivity().getApplication());
		textView.setText(AttributedUtil.setSpanVocaWord(kdata.single_kanji,
				data.vocabulary_kanji, getActivity().getApplication()));
		// レイアウトを再度描画させる
		textView.requestLayout();

		// 熟語の読みを表示
		textView = (AutoshrinkTextView) v.findViewById(R.id.textview_reading);
		FontUtil.setFont(textView, FontUtil.IWA_KYOKASHO, getActivity()
				.getApplication());
		textView.setText(AttributedUtil.spanString(data.vocabulary_reading));

		// レイアウトを再度描画させる
		textView.requestLayout();

		// 熟語の意味を表示
		textView = (AutoshrinkTextView) v.findViewById(R.id.textview_meaning);
		FontUtil.setFont(textView, FontUtil.CS_PRA_JAD_ITALIC, getActivity()
				.getApplication());
		textView.setText(data.vocabulary_translation);

		// レイアウトを再度描画させる
		textView.requestLayout();

		// -----------------------------
		// ボタンに画面表示をセット
		// -----------------
		// 発音を有効にするかの判定
		final String voiceName = String.format("voice/sound_%03d.mp3",
				Integer.parseInt(data.vocabulary_no));
		// vocabulary_no is parsed as an integer and zero-padded to three digits, so "7" becomes
		// voice/sound_007.mp3; a non-numeric value makes parseInt throw.
		AssetFileDescriptor afd;

		try {
			afd = getResources().getAssets().openFd(voiceName);
			if (null == afd) {
				v.findViewById(R.id.btn_sound).setVisibility(View.INVISIBLE);
			} else {
				// ファイルがある場合の処理
				afd.close();
				// The descriptor only tests that the file exists, so it is closed at once;
				// playback opens the asset again.
				v.findViewById(R.id.btn_sound).setVisibility(View.VISIBLE);
			}
		} catch (IOException e) {
			// ファイルが存在しない場合は IOException が発生する。
			v.findViewById(R.id.btn_sound).setVisibility(View.INVISIBLE);
		}

		// ボタンの動作設定
		ImageButton imgbtn = (ImageButton) v.findViewById(R.id.btn_sound);
		imgbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click creates a new player for the same asset, so repeated taps can play
				// overlapping sounds.
				MediaPlayer mp = AssetsUtil.getInstance().getAssetsMediaFile(
						getResources(), voiceName);
				mp.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						// Releasing on completion frees each player once its sound has finished.
						mp.release();
					}
				});
				mp.start();
			}
		});

		// ---------
		// 例文
		// ---------
		// （例）のフォントを指定
		textView = (TextView) v.findViewById(R.id.textview_example_title);
		FontUtil.setFont(textView, FontUtil.FIRA_LIGHT, getActivity()
				.getApplication());
		// 書き順画像
		ImageView imgView = (ImageView) v.findViewById(R.id.imageview_stroke);
		String strokePath = String.format("stroke/stroke_%03d.png",
				Integer.parseInt(data.kanji_no));
		// The stroke image follows the same pattern as the audio, built from the kanji number, so
		// "12" becomes stroke/stroke_012.png.
		Bitmap bmImg = AssetsUtil.getInstance().getAssetsImage(getResources(),
				strokePath);
		imgView.setImageBitmap(bmImg);
		// 例文を表示
		textView = (TextView) v.findViewById(R.id.textview_example_jp);
		FontUtil.setFont(textView, FontUtil.IWA_KYOKASHO, getActivity()
				.getApplication());
		textView.setText(data.example_jp);
		// レイアウトを再度描画させる
		textView.requestLayout();

		// 例文の読みを表示（ひらがな）
		AutoshrinkTextView atextView = (AutoshrinkTextView) v
				.findViewById(R.id.textview_example_jp_yomi);
		FontUtil.setFont(atextView, FontUtil.IWA_KYOKASHO, getActivity()
				.getApplication());
		atextView.setText(data.example_hiragana);
		// レイアウトを再度描画させる
		atextView.requestLayout();

		// 例文の意味を表示
		final CopyOfAutoshrinkTextView ctextView = (CopyOfAutoshrinkTextView) v
				.findViewById(R.id.textview_example_meaning);
		FontUtil.setFont(ctextView, FontUtil.CS_PRA_JAD_ITALIC, getActivity()
				.getApplication());

		// 初期表示の例文テキストを設定する。
		ctextView.post(new Runnable() {
			@Override
			public void run() {
				// Posting defers this call to the view's message queue, so it runs after
				// onCreateView has returned the view.
				ctextView.setTextAndResize(data.example_translation);
				ctextView.requestLayout();
			}
		});

		// The inflated view is built without a parent; the fragment manager attaches it to the
		// container.
		return v;
	}
}
