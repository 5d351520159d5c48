/*
 * Stores body measurement records in a local SQLite database with one table at schema version 1.
 * insert maps an MBody's fields onto columns one to one, opening and closing a writable database
 * on each call. Raising the version in the constructor runs onUpgrade, which drops the table and
 * all stored records before recreating it.
 */
package com.ixtalix.healthCarePlatform.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtalix.healthCarePlatform.model.MBody;

/**
 * 本地保存的体征测量记录
 */
public class BodyMeasureHelper extends SQLiteOpenHelper {

    private static final String TABLE = "body_measure";

    public BodyMeasureHelper(Context context) {
        // Database file name and version 1; a higher version here triggers onUpgrade.
        super(context, "body_measure.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is an autoincrement key, so every insert adds a new row and nothing is merged. value
        // and value1 are REAL columns, and the two type columns are INTEGER.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, value REAL, value1 REAL, "
                + "userid TEXT, typeEquipment INTEGER, typeMeasure INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The upgrade discards every stored measurement rather than migrating it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void insert(MBody body) {
        ContentValues values = new ContentValues();
        values.put("date", body.date);
        values.put("value", body.value);
        values.put("value1", body.value1);
        values.put("userid", body.userid);
        values.put("typeEquipment", body.typeEquipment);
        values.put("typeMeasure", body.typeMeasure);
        // Each insert opens and closes its own connection; no handle is kept between calls.
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE, null, values);
        db.close();
    }
}
