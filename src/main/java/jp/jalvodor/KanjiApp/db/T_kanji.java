/*
 * Stores and reads kanji rows in a one-table SQLite file through a lazily created shared instance.
 * Every operation builds a fresh DBHelper, opens the database, does its work and closes it again,
 * so no connection is held between calls. Writes go through insert and deleteAll. The query
 * helpers all funnel into getKanjiData, which appends a where clause to a select, sorts by kanji
 * number and copies each row into a T_Kanji_Data holder of strings.
 */
package jp.jalvodor.KanjiApp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class T_kanji {

	/**
	 * Mode flags for getDB: true opens the database readable, false opens it writable.
	 */
	public static final Boolean READ = true;
	public static final Boolean WRITE = false;

	public static final String COL_KANJI_NO = "kanji_no";
	public static final String COL_TOPIC = "topic";
	public static final String COL_CHAPTER = "chapter";
	public static final String COL_SINGLE_KANJI = "single_kanji";
	public static final String COL_MEANING = "meaing";
	public static final String COL_TOPIC_TURN_CD = "topic_turn_cd";
	public static final String COL_LINKING_CD = "linking_cd";

	/**
	 * Raising DB_VERSION makes the next open run onUpgrade, which drops the table along with all
	 * imported rows.
	 */
	static final String DB = "T_kanji.db";
	static final int DB_VERSION = 2;

	static final String TABLE = "t_kanji";

	static final String CREATE_TABLE =
			"CREATE TABLE " + TABLE + "("
			+ COL_KANJI_NO + " integer, "
			+ COL_TOPIC + " integer, "
			+ COL_CHAPTER + " integer, "
			+ COL_SINGLE_KANJI + " string, "
			+ COL_MEANING + " string, "
			+ COL_TOPIC_TURN_CD + " integer, "
			+ COL_LINKING_CD + " integer"
			+ ")";

	static final  String DROP_TABLE=
			"DROP TABLE " + TABLE;

	private static T_kanji instance = null;

	public static T_kanji getInstance() {
		if (instance == null) {
			instance = new T_kanji();
		}
		return instance;
	}

	private SQLiteDatabase getDB(Context context, Boolean mode) {
		// The helper creates the table from CREATE_TABLE the first time the file is opened.
		DBHelper dbHelper = new DBHelper(context, DB, DB_VERSION,  CREATE_TABLE, DROP_TABLE);
		if(mode.booleanValue()){
			return dbHelper.getReadableDatabase();
		}else{
			return dbHelper.getWritableDatabase();
		}
	}

	public long insert(Context context, HashMap<String, String> params){
		// Returns -1 without opening the database when there is nothing to insert.
		if (params == null || params.isEmpty()) {
	        return -1L;
	    }

		SQLiteDatabase db = null;
        try {
            db = this.getDB(context, WRITE);
            ContentValues values = new ContentValues();
            
            for (String key : params.keySet()) {
                String parameter = params.get(key);

                // Null or empty values are left out of ContentValues, so those columns get NULL;
                // for example, a CSV field of "" for linking_cd stores NULL. Exceptions are not
                // caught here and reach the caller.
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

	public long deleteAll(Context context) {
		SQLiteDatabase db = null;
        try {
            db = this.getDB(context, WRITE);
            // Returns the number of deleted rows, or -1 if opening or deleting fails.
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

	public ArrayList<T_Kanji_Data> getByTopicData(Context context, String topic) {
		// The leading space matters because this string is appended directly after the table name.
		String param = String.format(" where %s = ?", COL_TOPIC);
		return getKanjiData(context,"*", param, new String[]{topic});
	}

	public ArrayList<T_Kanji_Data> getAll_T_Kanji(Context context) {
		// An empty where string selects every row.
		return getKanjiData(context,"*", "", new String[0]);
	}

	public T_Kanji_Data getKanjiDataAtKanjiNo(Context context, String Kanji_no) {
		String param = String.format(" where %s = ?", COL_KANJI_NO);
		ArrayList<T_Kanji_Data> kanjidata = getKanjiData(context,"*", param, new String[]{Kanji_no});
		// An empty result makes get(0) throw; the exception is caught, so a missing number yields
		// null. With duplicate numbers, the first row returned wins.
		try {
			return kanjidata.get(0);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * DBからの結果データの取得部分
	 */
	public ArrayList<T_Kanji_Data> getKanjiData(Context context, String col, String where, String[] params){
		ArrayList<T_Kanji_Data> data = new ArrayList<T_Kanji_Data>();

		SQLiteDatabase db = null;
    	Cursor cursor = null;
    	try {
    		db = getDB(context, READ);
    		// col and where are pasted into the SQL text. Only the values in params are bound, one
    		// to each ? placeholder.
    		String sql = String.format("select %s from %s", col, TABLE) + where;
    		cursor = db.rawQuery(sql + " ORDER BY kanji_no ASC;", params);

    		if (cursor.moveToFirst()) {
    			do {
    				T_Kanji_Data kanji = new T_Kanji_Data();
    				// Integer columns are read back as strings, and a NULL column gives null.
    				kanji.kanji_no = cursor.getString(cursor.getColumnIndex(COL_KANJI_NO));
    				kanji.topic = cursor.getString(cursor.getColumnIndex(COL_TOPIC));
    				kanji.chapter = cursor.getString(cursor.getColumnIndex(COL_CHAPTER));
    				kanji.single_kanji = cursor.getString(cursor.getColumnIndex(COL_SINGLE_KANJI));
    				kanji.meaning = cursor.getString(cursor.getColumnIndex(COL_MEANING));
    				kanji.topic_turn_cd = cursor.getString(cursor.getColumnIndex(COL_TOPIC_TURN_CD));
    				kanji.linking_cd = cursor.getString(cursor.getColumnIndex(COL_LINKING_CD));
    				data.add(kanji);
    			} while (cursor.moveToNext());
    		}
        } catch (Exception e) {
            // Any query error is printed, and the rows collected so far are returned. Callers
            // therefore get an empty or partial list rather than an exception.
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

	public class T_Kanji_Data{
		public String kanji_no = null;
		public String topic = null;
		public String chapter = null;
		public String single_kanji = null;
		public String meaning = null;
		public String topic_turn_cd = null;
		public String linking_cd = null;

		public String toString() {
			return "=============================================\n"
					+ kanji_no + "," + topic + "," + chapter + "," + single_kanji + "," + meaning + "," + topic_turn_cd + "," + linking_cd
					+ "\n=============================================";
		}

	}
}
