/*
 * Wraps SQLiteOpenHelper so one class can back any single-table database. The caller supplies the
 * create and drop statements. The static getSelect overloads build queries by filling each
 * argument they don't take with null.
 */
package jp.jalvodor.KanjiApp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	final String DROP_TABLE;
	final String CREATE_TABLE;

	public DBHelper(Context context, String name, int version
			, String createSql, String dropSql) {
		super(context, name, null, version);
		this.DROP_TABLE = dropSql;
		this.CREATE_TABLE = createSql;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards existing rows: the table is dropped and rebuilt empty, so
		// its data must be imported again afterwards.
		db.execSQL(DROP_TABLE);
		onCreate(db);
	}

	public static Cursor getSelect(SQLiteDatabase db, String tableName, String selection,
			String[] params, String orderBy) {
		return getSelect(db, tableName, selection, params, orderBy, null);
	}

	public static Cursor getSelect(SQLiteDatabase db, String tableName, String selection,
			String[] params, String orderBy, String limit) {
		return getSelect(db, tableName, selection, params, orderBy, limit, null, null);
	}

	/**
	 * Passes null for the having clause. Null columns selects all columns, and a null group or
	 * limit means no grouping and no row limit.
	 */
	public static Cursor getSelect(SQLiteDatabase db, String tableName, String selection,
			String[] params, String orderBy, String limit, String group, String[] columns) {
		return db.query(tableName, columns, selection, params, group, null, orderBy, limit);
	}

}
