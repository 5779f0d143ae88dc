package ru.landerel.android.game;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper
{
    public DBHelper(Context context)
    {
        super(context, "hints.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    { 	// The purchased hints: 0-based task and figure numbers
        db.execSQL("CREATE TABLE PurchasedHints (task INTEGER, figure INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    { 	// There is only the first version
    }
}
