package com.calriro.KLMaHua.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calriro.project.ProjectConst;

/**
 * Opens the app database (main.db). It holds the offline-pack download table.
 */
public class CommSqlHelper extends SQLiteOpenHelper {

	public CommSqlHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(ProjectConst.kCreateDownloadTable());
	}

	/**
	 * Older files hold the old download table (no IdInServer column), so it is rebuilt.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(ProjectConst.kDropDownloadTable());
		db.execSQL(ProjectConst.kCreateDownloadTable());
	}
}
