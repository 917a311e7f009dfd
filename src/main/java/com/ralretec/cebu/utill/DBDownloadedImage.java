/*
 * Wraps the downloadedImage.db SQLite file, which has one table, jejuImage, recording each stored
 * image with its place code, type, sector and local file. Callers open() the database, use it,
 * then close(); every other method needs it open. Counts tell whether a type or a sector has
 * downloads, and selectMapImages lists one place's static-map files. delete() removes the local
 * image files before it removes their rows. Reads match only rows whose lowercase language column
 * equals the current CmsDataSet language code.
 */
package com.ralretec.cebu.utill;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralretec.cebu.cms.CmsDataSet;

import java.io.File;
import java.util.ArrayList;

/**
 * Downloaded images, table "jejuImage": two static-map rows (REFERENCE_COUNT "306") and one row
 * per photo for every downloaded place. Reads are filtered by the current language.
 */
public class DBDownloadedImage {
	private static final String DB_NAME = "downloadedImage.db";
	private static final int DB_VERSION = 1;

	private DBHelper helper;
	private SQLiteDatabase db;

	public DBDownloadedImage(Context context) {
		helper = new DBHelper(context);
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
		// Once db is null, any later call fails until open() is called again.
		db = null;
	}

	public long insert(String table, ContentValues values) {
		return db.insert(table, null, values);
	}

	/** Deletes the rows and their local files (LOCAL_FILE_NAME). */
	public int delete(String table, String whereClause, String[] whereArgs) {
		// Only the file column is read, and the files are removed before the rows, because after
		// the row delete the paths are gone.
		Cursor cursor = db.query(table, new String[] { "LOCAL_FILE_NAME" }, whereClause, whereArgs, null, null, null);
		while (cursor.moveToNext()) {
			// Null or empty paths are skipped; a file that is already gone simply fails to delete.
			if (cursor.getString(0) != null && cursor.getString(0).length() > 0) {
				new File(cursor.getString(0)).delete();
			}
		}
		cursor.close();
		return db.delete(table, whereClause, whereArgs);
	}

	/** Image rows stored for this type; more than 0 means the type has downloads. */
	public int getCount(int type) {
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM jejuImage WHERE MAIN_VIEW_TYPE = ? AND language = ?",
				new String[] { String.valueOf(type), CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE });
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return count;
	}

	/** Number of places (distinct codes) with images stored for this type and sector. */
	public int getCount(String type, String sectorWord) {
		// COUNT(DISTINCT CODE) counts places, not photos. For example, one place with 5 photos
		// counts as 1.
		Cursor cursor = db.rawQuery("SELECT COUNT(DISTINCT CODE) FROM jejuImage WHERE MAIN_VIEW_TYPE = ? AND SECTOR_WORD = ? AND language = ?",
				new String[] { type, sectorWord, CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE });
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return count;
	}

	/** Local files of the stored static maps of this place. */
	public ArrayList<String> selectMapImages(String code) {
		ArrayList<String> list = new ArrayList<String>();
		// DISTINCT keeps one entry per file even when rows repeat it, and ORDER BY _id keeps the
		// files in the order they were inserted.
		Cursor cursor = db.rawQuery("SELECT DISTINCT LOCAL_FILE_NAME FROM jejuImage WHERE CODE = ? AND REFERENCE_COUNT = '306' AND language = ? ORDER BY _id",
				new String[] { code, CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE });
		while (cursor.moveToNext()) {
			list.add(cursor.getString(0));
		}
		cursor.close();
		return list;
	}

	private static class DBHelper extends SQLiteOpenHelper {
		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE jejuImage (_id INTEGER PRIMARY KEY AUTOINCREMENT, MAIN_VIEW_TYPE TEXT, SECTOR_WORD TEXT, CODE TEXT, MCAT TEXT, LOCAL_FILE_NAME TEXT, URL TEXT, REFERENCE_COUNT TEXT, TIMESTAMP TEXT, language TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
