/*
 * Wraps the downloaded.db SQLite file, which holds three tables: places downloaded per view type
 * and sector, guide articles, and the notice titles already read. Callers open() the database, run
 * inserts, counts or queries, and then close(). Every method except open and close needs an open
 * database. delete() removes the files a row points to as well as the row itself. Every read
 * except notice() only matches rows whose LANGUAGE equals the current CmsDataSet language code.
 */
package com.ralretec.cebu.utill;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralretec.cebu.cms.CmsDataSet;

import java.io.File;

/**
 * Offline downloads: table "downloaded" (one row per downloaded place), "GUIDE_TABLE" (one row per
 * downloaded guide article) and "NOTICE_TABLE" (notices already read). Reads are filtered by the
 * current language. open() may be called again while open, and close() before any open().
 */
public class DBDownloaded {
	private static final String DB_NAME = "downloaded.db";
	private static final int DB_VERSION = 1;

	/**
	 * Kept so that delete() can remove files from the app's private file area.
	 */
	private Context context;
	private DBHelper helper;
	private SQLiteDatabase db;

	public DBDownloaded(Context context) {
		this.context = context;
		helper = new DBHelper(context);
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
		// Setting db to null makes any call made after close fail, instead of using a closed
		// handle.
		db = null;
	}

	public long insert(String table, ContentValues values) {
		return db.insert(table, null, values);
	}

	/**
	 * Deletes the rows and the files they name: the saved list file (XML) of "downloaded" rows and
	 * the image (IMAGE_PATH) of "GUIDE_TABLE" rows.
	 */
	public int delete(String table, String whereClause, String[] whereArgs) {
		// The matching rows are read before the delete so their file names are still available.
		// Deleting the rows first would leave their files behind with no record of them.
		Cursor cursor = db.query(table, null, whereClause, whereArgs, null, null, null);
		while (cursor.moveToNext()) {
			// getColumnIndex gives -1 for a column the table lacks, so this one loop serves all
			// three tables; NOTICE_TABLE rows have no files to remove.
			int xml = cursor.getColumnIndex("XML");
			int image = cursor.getColumnIndex("IMAGE_PATH");
			if (xml >= 0 && cursor.getString(xml) != null) {
				// XML holds a file name in the private files area, so it is removed with
				// deleteFile and not by path.
				context.deleteFile(cursor.getString(xml));
			}
			if (image >= 0 && cursor.getString(image) != null && cursor.getString(image).length() > 0) {
				// IMAGE_PATH holds a full path, so the file is deleted directly; an empty path is
				// skipped.
				new File(cursor.getString(image)).delete();
			}
		}
		cursor.close();
		return db.delete(table, whereClause, whereArgs);
	}

	/** Number of places stored for this type and sector. */
	public int getCount(String mainViewType, String sectorWord) {
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM downloaded WHERE MAIN_VIEW_TYPE = ? AND SECTOR_WORD = ? AND LANGUAGE = ?",
				new String[] { mainViewType, sectorWord, CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE });
		// An empty cursor counts as 0.
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return count;
	}

	/** The data version (TIMESTAMP) stored with this sector's download, or null. */
	public String selectTime(String mainViewType, String sectorWord) {
		// When a sector has several rows, the one with the highest _id (the newest) gives the
		// timestamp.
		Cursor cursor = db.rawQuery("SELECT TIMESTAMP FROM downloaded WHERE MAIN_VIEW_TYPE = ? AND SECTOR_WORD = ? AND LANGUAGE = ? ORDER BY _id DESC LIMIT 1",
				new String[] { mainViewType, sectorWord, CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE });
		String time = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return time;
	}

	/** GUIDE_TABLE rows whose MCAT is one of mcats. */
	public Cursor selectGuide(String[] mcats) {
		String where = "";
		// One placeholder is needed per MCAT, plus one more for the language. For example, mcats
		// {"A","B"} gives where "?, ?" and args {"A","B",language}.
		String[] args = new String[mcats.length + 1];
		for (int i = 0; i < mcats.length; i++) {
			where += (i == 0 ? "?" : ", ?");
			args[i] = mcats[i];
		}
		args[mcats.length] = CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE;
		return db.rawQuery("SELECT * FROM GUIDE_TABLE WHERE MCAT IN (" + where + ") AND LANGUAGE = ? ORDER BY _id", args);
	}

	/** NOTICE_TABLE rows for this notice title; a notice counts as read when there is one. */
	public Cursor notice(String title) {
		// Matches on the title alone, whatever the language. The caller must close the cursor
		// returned.
		return db.rawQuery("SELECT * FROM NOTICE_TABLE WHERE NOTI_TITLE = ?", new String[] { title });
	}

	private static class DBHelper extends SQLiteOpenHelper {
		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// XML names the saved list file, and TIMESTAMP holds the data version that selectTime
			// returns.
			db.execSQL("CREATE TABLE downloaded (_id INTEGER PRIMARY KEY AUTOINCREMENT, MAIN_VIEW_TYPE TEXT, SECTOR_WORD TEXT, XML TEXT, IMAGE_COUNT INTEGER, TIMESTAMP TEXT, LANGUAGE TEXT)");
			db.execSQL("CREATE TABLE GUIDE_TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT, MCAT TEXT, DETAIL_CODE TEXT, TITLE TEXT, SUB_TITLE TEXT, DESCRIPTION TEXT, IMAGE_PATH TEXT, LANGUAGE TEXT)");
			db.execSQL("CREATE TABLE NOTICE_TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT, NOTI_TITLE TEXT, UP_TIME TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
