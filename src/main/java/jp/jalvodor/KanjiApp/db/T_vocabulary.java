/*
 * Stores and reads vocabulary rows, each tied to a kanji number, in its own one-table SQLite file.
 * Like the kanji table, it opens and closes the database on every call. Rows enter through insert
 * after deleteAll clears the table. Reads funnel into the five-argument getVocabularyData, which
 * builds the select, sorts ascending by a chosen column and maps each row to a T_Vocabulary_Data
 * of strings. getVocabularyAtKanjiNo picks the first row marked as the main entry for a kanji.
 */
package jp.jalvodor.KanjiApp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class T_vocabulary {

	/**
	 * Passed to getDB: true asks for a readable database, false for a writable one.
	 */
	public static final Boolean READ = true;
	public static final Boolean WRITE = false;

	public static final String COL_KANJI_NO = "kanji_no";
	public static final String COL_VOCABULARY_NO = "vocabulary_no";
	public static final String COL_VOCABULARY_KANJI = "vocabulary_kanji";
	public static final String COL_VOCABULARY_READING = "vocabulary_reading";
	public static final String COL_VOCABULARY_TRANSLATION = "vocabulary_translation";
	public static final String COL_EXAMPLE_JP = "example_jp";
	public static final String COL_EXAMPLE_HIRAGANA = "example_hiragana";
	public static final String COL_EXAMPLE_TRANSLATION = "example_translation";
	public static final String COL_VOCABULARY_MAIN_FLG = "vocabulary_main_flg";

	/**
	 * A separate file from the kanji database, so each table has its own version. Raising this
	 * version drops and rebuilds only this table.
	 */
	static final String DB = "T_vocabulary.db";
	static final int DB_VERSION = 2;

	static final String TABLE = "t_vocabulary";

	static final String CREATE_TABLE =
			"CREATE TABLE " + TABLE + "("
			+ COL_KANJI_NO + " integer, "
			+ COL_VOCABULARY_NO + " integer, "
			+ COL_VOCABULARY_KANJI + " string, "
			+ COL_VOCABULARY_READING + " stirng, "
			+ COL_VOCABULARY_TRANSLATION + " string, "
			+ COL_EXAMPLE_JP + " string, "
			+ COL_EXAMPLE_HIRAGANA + " string, "
			+ COL_EXAMPLE_TRANSLATION + " string, "
			+ COL_VOCABULARY_MAIN_FLG + " integer"
			+ ")";

	static final  String DROP_TABLE=
			"DROP TABLE " + TABLE;

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static T_vocabulary instance = null;

	public static T_vocabulary getInstance() {
		if (instance == null) {
			instance = new T_vocabulary();
		}
		return instance;
	}

	public SQLiteDatabase getDB(Context context, Boolean mode){
		// A new helper is built on every call; opening it creates the table when the file is new.
		DBHelper dbHelper = new DBHelper(context, DB, DB_VERSION,  CREATE_TABLE, DROP_TABLE);
		if(mode.booleanValue()){
			return dbHelper.getReadableDatabase();
		}else{
			return dbHelper.getWritableDatabase();
		}
	}

	public long insert(Context context, HashMap<String, String> params){
		// With nothing to insert, returns -1 without opening the database.
		if (params == null || params.isEmpty()) {
	        return -1L;
	    }

		SQLiteDatabase db = null;
        try {
            db = this.getDB(context, WRITE);
            ContentValues values = new ContentValues();

            for (String key : params.keySet()) {
                String parameter = params.get(key);

                // Only non-empty values are written, so blank CSV fields become NULL columns. For
                // example, a row with no example sentence leaves example_jp NULL.
                if (parameter != null && parameter.length() > 0) {
                    values.put(key, parameter);
                }
            }

            return db.insert(TABLE, null, values);
        } finally {
            if (db != null) {
                db.close();
            }
        }
	}

	public long deleteAll(Context context){
		SQLiteDatabase db = null;
        try {
            db = this.getDB(context, WRITE);
            // Deletes every row and returns the count. Any failure is printed, and -1 is returned
            // instead.
            return db.delete(TABLE, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return -1L;
	}

	/****************************************************************************************
	 * 語彙情報データ
	 *****************************************************************************************/
	public ArrayList<T_Vocabulary_Data> getAll_T_Vocabulary(Context context) {
		return this.getVocabularyData(context,"*", "", new String[0]);
	}

	public T_Vocabulary_Data getVocabularyAtKanjiNo(Context context, String Kanji_no){
		// Two placeholders are bound in order: the kanji number, then "1" for the main-entry flag.
		// For example, kanji number 12 returns the first main row of kanji 12 in kanji_no order.
		// If no such row exists, get(0) on the empty list throws, the exception is caught and null
		// is returned.
		String param = String.format(" where %s = ? AND %s = ?", COL_KANJI_NO, COL_VOCABULARY_MAIN_FLG);
		ArrayList<T_Vocabulary_Data> vocabularydata = this.getVocabularyData(context,"*", param, new String[]{Kanji_no, "1"});
		try {
			return vocabularydata.get(0);
		} catch (Exception e) {
			return null;
		}

	}

	public ArrayList<T_Vocabulary_Data> getVocabularyData(Context context, String col, String where, String[] params){
		// Defaults the sort column to the kanji number.
		return getVocabularyData(context, col, where, params, COL_KANJI_NO);
	}

	public ArrayList<T_Vocabulary_Data> getVocabularyData(Context context, String col, String where, String[] params, String order){
		ArrayList<T_Vocabulary_Data> data = new ArrayList<T_Vocabulary_Data>();

		SQLiteDatabase db = null;
    	Cursor cursor = null;
    	try {
    		db = getDB(context, READ);
    		String sql = String.format("select %s from %s", col, TABLE) + where;
    		// order is inserted into the SQL text unescaped, and the sort is always ascending.
    		// where must start with a space because it follows the table name directly.
    		cursor = db.rawQuery(sql + " ORDER BY " + order + " ASC;", params);

    		if (cursor.moveToFirst()) {
    			do {
    				T_Vocabulary_Data vocabulary = new T_Vocabulary_Data();
    				// Each column is read as a string, so integer values such as the main flag
    				// come back as text like "1".
    				vocabulary.kanji_no = cursor.getString(cursor.getColumnIndex(COL_KANJI_NO));
    				vocabulary.vocabulary_no = cursor.getString(cursor.getColumnIndex(COL_VOCABULARY_NO));
    				vocabulary.vocabulary_kanji = cursor.getString(cursor.getColumnIndex(COL_VOCABULARY_KANJI));
    				vocabulary.vocabulary_reading = cursor.getString(cursor.getColumnIndex(COL_VOCABULARY_READING));
    				vocabulary.vocabulary_translation = cursor.getString(cursor.getColumnIndex(COL_VOCABULARY_TRANSLATION));
    				vocabulary.example_jp = cursor.getString(cursor.getColumnIndex(COL_EXAMPLE_JP));
    				vocabulary.example_hiragana = cursor.getString(cursor.getColumnIndex(COL_EXAMPLE_HIRAGANA));
    				vocabulary.example_translation = cursor.getString(cursor.getColumnIndex(COL_EXAMPLE_TRANSLATION));
    				vocabulary.vocabulary_main_flg = cursor.getString(cursor.getColumnIndex(COL_VOCABULARY_MAIN_FLG));
    				data.add(vocabulary);
    			} while (cursor.moveToNext());
    		}
        } catch (Exception e) {
            // Errors are printed rather than thrown, so the caller receives whatever rows were
            // mapped before the failure, possibly none.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                db.close();
            }
        }

        return data;
	}

	public class T_Vocabulary_Data{
		public String kanji_no = null;
		public String vocabulary_no = null;
		public String vocabulary_kanji = null;
		public String vocabulary_reading = null;
		public String vocabulary_translation = null;
		public String example_jp = null;
		public String example_hiragana = null;
		public String example_translation = null;
		public String vocabulary_main_flg = null;

		/**
		 * Joins all nine fields with commas in column order, printing "null" for missing ones.
		 */
		public String toString() {
			return kanji_no  + ", " + vocabulary_no  + ", " + vocabulary_kanji  + ", " + vocabulary_reading  + ", "
					+ vocabulary_translation  + ", " + example_jp  + ", " + example_hiragana  + ", " + example_translation  + ", " + vocabulary_main_flg;
		}
	}

}
