/*
 * Keeps purchased hints as (task, figure) rows in a SQLite table opened writable through DBHelper;
 * setHint checks with getHint first, so this class inserts a pair at most once, and getHint
 * reports presence as 1 or 0.
 */
package ru.landerel.android.game;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Hints
{
    private static String TABLE_NAME = "PurchasedHints";
    private SQLiteDatabase db;
    private DBHelper dbHelper;
    private Cursor cursor;
    public Hints(Context context)
    {
        dbHelper = new DBHelper(context);
        db = dbHelper.getWritableDatabase();
    }

    public int getHint(int task, int figure)
    {
        // Returns 1 if the hint is stored, otherwise 0
        cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE task=" + Integer.toString(task) + " AND figure=" + Integer.toString(figure) ,null);
        // Any matching row counts, so duplicate rows still give 1.
        if (cursor.getCount() > 0)
            return 1;
        return 0;
    }

    public void setHint(int task, int figure)
    {
        // Stores the hint if it is not stored yet
        if (getHint(task, figure) == 0)
            db.execSQL("INSERT INTO " + TABLE_NAME + " (task, figure) VALUES (" + Integer.toString(task) + "," + Integer.toString(figure) + ");");
    }
}
