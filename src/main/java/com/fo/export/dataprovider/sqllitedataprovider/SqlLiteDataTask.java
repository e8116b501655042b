/*
 * Carries an SQL string in and the resulting Cursor out for a database provider.
 */
package com.fo.export.dataprovider.sqllitedataprovider;

import android.database.Cursor;

import com.fo.export.dataprovider.DataTask;

public class SqlLiteDataTask extends DataTask {
	public String sql;
	public Cursor cursor;// 查询结果
}
