/*
 * Keeps a running step total per day in a local SQLite table keyed by the date string. queryToday
 * reads one day's row into an MStep, or returns null when the day has none. addSteps first makes
 * sure the day's row exists with 0, then adds to it. Each method opens and closes its own database
 * handle.
 */
package com.ixtalix.healthCarePlatform.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtalix.healthCarePlatform.model.MStep;

/**
 * 每天的计步数，以 yyyyMMdd 为键
 */
public class StepCountHelper extends SQLiteOpenHelper {

    private static final String TABLE = "step_count";

    public StepCountHelper(Context context) {
        super(context, "step_count.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // date is the primary key, so there is at most one row per day.
        db.execSQL("CREATE TABLE " + TABLE + " (date TEXT PRIMARY KEY, steps INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops every stored daily total.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * 某天的步数，没有记录时返回 null
     */
    public MStep queryToday(String date) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE, new String[]{"steps"}, "date = ?", new String[]{date}, null, null, null);
        // Stays null unless a row matches, so callers must handle a day without records.
        MStep step = null;
        if (cursor.moveToFirst()) {
            step = new MStep();
            step.date = date;
            step.steps = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return step;
    }

    /**
     * 某天的步数加上 steps，没有记录时新建
     */
    public void addSteps(String date, int steps) {
        SQLiteDatabase db = getWritableDatabase();
        // Creates the day's row at 0 only if it is missing; an existing row is left alone by OR
        // IGNORE.
        db.execSQL("INSERT OR IGNORE INTO " + TABLE + " (date, steps) VALUES (?, 0)", new Object[]{date});
        // Adds to the stored total. For example, with no row, addSteps(d, 50) leaves 50, and then
        // addSteps(d, 30) leaves 80; a negative value subtracts.
        db.execSQL("UPDATE " + TABLE + " SET steps = steps + ? WHERE date = ?", new Object[]{steps, date});
        db.close();
    }
}
