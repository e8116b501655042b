/*
 * Runs SQL against a database from the helper, either as a DataTask whose outcome is reported
 * through the shared DataObserver, or through direct calls that return a cursor or a success flag.
 * Update calls wrap execution in a transaction so a failing statement leaves nothing committed. A
 * static builder turns a table name, column list, equality conditions and ordering into a SELECT
 * string.
 */
package com.fo.export.dataprovider.sqllitedataprovider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.SyncDataProvider;
import com.fo.realize.foDbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class SqlLiteDataProvider extends SyncDataProvider {

    /**
     * Supplies the writable database; executeQuery and the update methods return null or false
     * when it is null.
     */
    protected foDbHelper dbHelper;

    public SqlLiteDataProvider(foDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    @Override
    public void request(DataTask dataTask) {
        // The base request runs first; the query then runs within this call before the observer is
        // notified.
        super.request(dataTask);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            if (dataTask instanceof SqlLiteDataTask) {
                SqlLiteDataTask sqlLiteDataTask = (SqlLiteDataTask) dataTask;
                Cursor cursor = db.rawQuery(sqlLiteDataTask.sql, null);
                // The cursor is stored on the task and not closed here, so whoever handles the
                // success notification owns it.
                sqlLiteDataTask.cursor = cursor;
                DataObserver.getInstance().notifyRequestSuccess(sqlLiteDataTask);
            } else {
                // Only SqlLiteDataTask carries SQL, so any other task type is reported as failed
                // with code -1 and its URL.
                dataTask.taskException = new DataTask.DataTaskException(-1,
                        "member of class error", dataTask.getUrl(),
                        dataTask.getUrl());
                DataObserver.getInstance().notifyRequestFailed(dataTask);
            }
        } else {
            // A null database is reported the same way, with code -1.
            dataTask.taskException = new DataTask.DataTaskException(-1,
                    "数据库初始化失败", dataTask.getUrl(),
                    dataTask.getUrl());
            DataObserver.getInstance().notifyRequestFailed(dataTask);
        }
    }

    /**
     * 执行查询
     */
    public Cursor executeQuery(String sql) {
        // Null comes back for empty SQL, a missing helper or a null database; otherwise the open
        // cursor is handed to the caller to close.
        if (!TextUtils.isEmpty(sql) && dbHelper != null) {
            Cursor cursor = null;
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null) {
                cursor = db.rawQuery(sql, null);
            }
            return cursor;
        }
        return null;
    }

    /**
     * 执行更新
     */
    public boolean executeUpdate(String sql) {
        if (!TextUtils.isEmpty(sql) && dbHelper != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null) {
                db.beginTransaction();
                try {
                    db.execSQL(sql);
                    db.setTransactionSuccessful();
                } catch (Exception exc) {
                    return false;

                } finally {
                    db.endTransaction();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 执行批量更新 只要有一个错误 整个事务就会回滚
     */
    public boolean executeUpdates(ArrayList<String> sqls) {
        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null) {
                db.beginTransaction();
                try {
                    // Empty entries are skipped, and the first throwing statement ends the loop
                    // and rolls back the whole batch, e.g. three statements where the second fails
                    // commit none; an empty list commits nothing and returns true.
                    for (String sql : sqls) {
                        if (!TextUtils.isEmpty(sql))
                            db.execSQL(sql);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    return false;

                } finally {
                    db.endTransaction();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 生成简单的查询SQL
     *
     * @param tableName  表名称
     * @param columns    查询列
     * @param conditions 条件： map key为列 value为值 条件逻辑为与
     * @param order      排序列
     * @param desc       是否为降序
     */
    public static String makeQuerySql(String tableName,
                                      ArrayList<String> columns, HashMap<String, String> conditions,
                                      String order, boolean desc) {
        StringBuffer sbSql = new StringBuffer();
        sbSql.append("SELECT ");
        // 1.key
        if (columns == null || columns.size() <= 0) {
            sbSql.append(" * ");
        } else {
            int count = columns.size();
            for (int iloop = 0; iloop < count; iloop++) {
                if (iloop > 0) {
                    sbSql.append(",");
                }
                sbSql.append(columns.get(iloop));
            }
        }
        sbSql.append(" FROM ");
        sbSql.append(tableName);
        sbSql.append(" ");
        // 2.where
        StringBuffer sbCondition = new StringBuffer();
        if (conditions != null && conditions.size() > 0) {
            Set<String> keys = conditions.keySet();
            // Each pair becomes key=value joined by AND in the map's iteration order; values are
            // inserted as given, so string literals must carry their own quotes, e.g. name mapped
            // to 'a' gives name='a'.
            for (String key : keys) {
                if (sbCondition.length() > 0) {
                    sbCondition.append(" AND ");
                }
                sbCondition.append(key);
                sbCondition.append("=");
                sbCondition.append(conditions.get(key));
            }
        }
        // WHERE is added only when at least one condition was written.
        if (sbCondition.length() > 0) {
            sbSql.append(" WHERE ");
        }
        sbSql.append(sbCondition);
        // 3.order
        if (!TextUtils.isEmpty(order)) {
            sbSql.append(" ORDER BY ");
            sbSql.append(order);
            // Without desc no direction is appended, so SQLite's default ascending order applies.
            if (desc) {
                sbSql.append(" DESC ");
            }
        }
        // For example table t, no columns, id mapped to 3, order time and desc true give "SELECT
        // *  FROM t  WHERE id=3 ORDER BY time DESC ".
        return sbSql.toString();
    }
}
