/*
 * Wraps the cebu_item.db SQLite file, whose single table, item, holds places seen online and the
 * favourite flag for each. Callers open() the database, call select, insert, delete or update, and
 * then close(). Every call other than open and close needs an open database. select() checks
 * whether a detail code is stored, and with mode 2 whether it is stored as a favourite.
 */
package com.ralretec.cebu.utill;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Places seen online and favourites, in table "item" with the columns ActivityDetailView.setDB
 * writes. open() may be called again while open, and close() before any open().
 */
public class DbConnect {
	private static final String DB_NAME = "cebu_item.db";
	private static final int DB_VERSION = 1;

	private DbHelper helper;
	private SQLiteDatabase db;

	public DbConnect(Context context) {
		helper = new DbHelper(context);
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
		// After close, calls fail until open() is called again.
		db = null;
	}

	/**
	 * Mode 0: the row of this code. Mode 2: the row of this code when it is a favourite. Returns
	 * the detail codes found.
	 */
	public ArrayList<String> select(int mode, String detailCode) {
		String where = "detail_code = ?";
		// Every mode other than 2 gets the plain code match that mode 0 uses.
		if (mode == 2) {
			where += " AND is_favorite = '1'";
		}
		ArrayList<String> list = new ArrayList<String>();
		Cursor c = db.query("item", new String[] { "detail_code" }, where,
				new String[] { String.valueOf(detailCode) }, null, null, null);
		while (c.moveToNext()) {
			list.add(c.getString(0));
		}
		c.close();
		return list;
	}

	public long insert(String table, ContentValues values) {
		return db.insert(table, null, values);
	}

	public int delete(String table, String whereClause) {
		// The where clause is used exactly as given, with no arguments bound, so the caller must
		// write any values into it.
		return db.delete(table, whereClause, null);
	}

	public int update(String table, long rowId, ContentValues values, String whereClause) {
		return db.update(table, values, whereClause, null);
	}

	class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Every column is TEXT, so is_favorite holds the string '1' that select() compares
			// against.
			db.execSQL("CREATE TABLE item (_id INTEGER PRIMARY KEY AUTOINCREMENT, detail_code TEXT, "
					+ "main_view_type TEXT, image_url TEXT, title TEXT, grade TEXT, description TEXT, "
					+ "address TEXT, latitude TEXT, longitude TEXT, price TEXT, tel TEXT, "
					+ "has_coupon TEXT, is_favorite TEXT, reg_date TEXT, language TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
