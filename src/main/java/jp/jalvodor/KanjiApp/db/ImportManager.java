/*
 * Refills both tables from bundled CSV files. Each importer clears its table, then inserts one row
 * per CSV line, taking values by fixed column position. Kanji are loaded before vocabulary. An
 * exception thrown by an insert is not caught anywhere here, so it stops the import and leaves the
 * remaining rows, and possibly the whole vocabulary table, unimported.
 */
package jp.jalvodor.KanjiApp.db;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import jp.jalvodor.KanjiApp.util.CSVFile;

public class ImportManager {

	public static void dbImport(Context context){
		Log.e("dbImport", "startImport");

		kanjiImport(context);

		vocabularyImport(context);

		Log.e("dbImport", "endImport");
	}

	private static void kanjiImport(Context context) {
		List<String[]> list  = CSVFile.loadCSV(context.getResources(), "kanji.csv");
		T_kanji kanjiDB = T_kanji.getInstance();

		kanjiDB.deleteAll(context);

		// Each row needs at least seven fields, or data[6] throws. Empty fields are dropped by
		// insert and end up stored as NULL.
		for(int i=0; i<list.size(); i++){
			String[] data = list.get(i);

			HashMap<String, String> values = new HashMap<String, String>();
			values.put(T_kanji.COL_KANJI_NO,  data[0]);
			values.put(T_kanji.COL_TOPIC,  data[1]);
			values.put(T_kanji.COL_CHAPTER,  data[2]);
			values.put(T_kanji.COL_SINGLE_KANJI,  data[3]);
			values.put(T_kanji.COL_MEANING, data[4]);
			values.put(T_kanji.COL_TOPIC_TURN_CD,  data[5]);
			values.put(T_kanji.COL_LINKING_CD,  data[6]);

			kanjiDB.insert(context, values);
		}
	}

	private static void vocabularyImport(Context context) {
		List<String[]> list  = CSVFile.loadCSV(context.getResources(), "vocabulary.csv");
		T_vocabulary vocaDB = T_vocabulary.getInstance();

		vocaDB.deleteAll(context);

		// Vocabulary rows need at least nine fields. The ninth is the main flag that
		// getVocabularyAtKanjiNo matches against 1.
		for(int i=0; i<list.size(); i++){
			String[] data = list.get(i);

			HashMap<String, String> values = new HashMap<String, String>();
			values.put(T_vocabulary.COL_KANJI_NO,  data[0]);
			values.put(T_vocabulary.COL_VOCABULARY_NO,  data[1]);
			values.put(T_vocabulary.COL_VOCABULARY_KANJI,  data[2]);
			values.put(T_vocabulary.COL_VOCABULARY_READING,  data[3]);
			values.put(T_vocabulary.COL_VOCABULARY_TRANSLATION,  data[4]);
			values.put(T_vocabulary.COL_EXAMPLE_JP,  data[5]);
			values.put(T_vocabulary.COL_EXAMPLE_HIRAGANA,  data[6]);
			values.put(T_vocabulary.COL_EXAMPLE_TRANSLATION,  data[7]);
			values.put(T_vocabulary.COL_VOCABULARY_MAIN_FLG,  data[8]);

			vocaDB.insert(context, values);
		}
	}

}
