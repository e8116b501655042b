package com.belrovio.dataprovider.sqllitedataprovider;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Plain SQL access to the app database opened by the helper.
 */
public class SqlLiteDataProvider {

	protected SQLiteOpenHelper dbHelper;

	public SqlLiteDataProvider(SQLiteOpenHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	/**
	 * 执行查询，游标由调用者关闭
	 */
	public Cursor executeQuery(String sql) {
		return dbHelper.getWritableDatabase().rawQuery(sql, null);
	}

	/**
	 * 执行更新，出错时返回false
	 */
	public boolean executeUpdate(String sql) {
		try {
			dbHelper.getWritableDatabase().execSQL(sql);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 执行查询，每行转为以小写列名为键、字符串为值的map
	 */
	public ArrayList<HashMap<String, String>> rawQueryMap(String sql) {
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		Cursor cursor = executeQuery(sql);
		try {
			String[] columns = cursor.getColumnNames();
			while (cursor.moveToNext()) {
				HashMap<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < columns.length; i++) {
					row.put(columns[i].toLowerCase(Locale.US), cursor.getString(i));
				}
				rows.add(row);
			}
		} finally {
			cursor.close();
		}
		return rows;
	}
}
