/*
 * Creates and migrates the app's SQLite schema, with every CREATE statement built by ProjectConst
 * from a table name. onCreate builds one download table, eight joke tables (New/Hot by Mix/Text by
 * Read/UnRead), four matching range tables and a comment list table. onUpgrade applies steps keyed
 * on oldVersion, and the steps add up as the version gets older.
 */
package com.fo.realize;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calriro.ProjectConst;

public class DbHelper extends foDbHelper
{

    public DbHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory factory, final int version)
    {
        super(context, name, factory, version);
    }


    /**
     * The eight joke tables are built by one helper that is given only the table name, and the
     * four range tables likewise by another helper.
     */
    public void onCreate(final SQLiteDatabase db)
    {
        db.execSQL(ProjectConst.kCreateDownloadTable());

        db.execSQL(ProjectConst.kCreateJokeTable("NewJokeMixReadTable"));
        db.execSQL(ProjectConst.kCreateJokeTable("NewJokeMixUnReadTable"));
        db.execSQL(ProjectConst.kCreateJokeTable("NewJokeTextReadTable"));
        db.execSQL(ProjectConst.kCreateJokeTable("NewJokeTextUnReadTable"));
        db.execSQL(ProjectConst.kCreateJokeTable("HotJokeMixReadTable"));
        db.execSQL(ProjectConst.kCreateJokeTable("HotJokeMixUnReadTable"));
        db.execSQL(ProjectConst.kCreateJokeTable("HotJokeTextReadTable"));
        db.execSQL(ProjectConst.kCreateJokeTable("HotJokeTextUnReadTable"));

        db.execSQL(ProjectConst.kCreateRangeTable("NewJokeMixRangeTable"));
        db.execSQL(ProjectConst.kCreateRangeTable("NewJokeTextRangeTable"));
        db.execSQL(ProjectConst.kCreateRangeTable("HotJokeMixRangeTable"));
        db.execSQL(ProjectConst.kCreateRangeTable("HotJokeTextRangeTable"));

        db.execSQL(ProjectConst.kCreateCommentListTable());
    }


    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion)
    {
        // These are two separate ifs, not else-if. For oldVersion 1, the comment list table is
        // created, PageNo is added to all eight joke tables, and then those tables are emptied.
        // For oldVersion 2, only the deletes run. For oldVersion 3 or above, nothing changes.
        if (oldVersion <= 1)
        {
            db.execSQL(ProjectConst.kCreateCommentListTable());

            db.execSQL("ALTER TABLE NewJokeMixReadTable ADD COLUMN PageNo mediumint");
            db.execSQL("ALTER TABLE NewJokeMixUnReadTable ADD COLUMN PageNo mediumint");
            db.execSQL("ALTER TABLE NewJokeTextReadTable ADD COLUMN PageNo mediumint");
            db.execSQL("ALTER TABLE NewJokeTextUnReadTable ADD COLUMN PageNo mediumint");
            db.execSQL("ALTER TABLE HotJokeMixReadTable ADD COLUMN PageNo mediumint");
            db.execSQL("ALTER TABLE HotJokeMixUnReadTable ADD COLUMN PageNo mediumint");
            db.execSQL("ALTER TABLE HotJokeTextReadTable ADD COLUMN PageNo mediumint");
            db.execSQL("ALTER TABLE HotJokeTextUnReadTable ADD COLUMN PageNo mediumint");
        }
        if (oldVersion <= 2)
        {
            // DELETE removes the rows but keeps each table and its columns, including the PageNo
            // column added above.
            db.execSQL("DELETE FROM NewJokeMixReadTable");
            db.execSQL("DELETE FROM NewJokeMixUnReadTable");
            db.execSQL("DELETE FROM NewJokeTextReadTable");
            db.execSQL("DELETE FROM NewJokeTextUnReadTable");
            db.execSQL("DELETE FROM HotJokeMixReadTable");
            db.execSQL("DELETE FROM HotJokeMixUnReadTable");
            db.execSQL("DELETE FROM HotJokeTextReadTable");
            db.execSQL("DELETE FROM HotJokeTextUnReadTable");
        }
    }
}
