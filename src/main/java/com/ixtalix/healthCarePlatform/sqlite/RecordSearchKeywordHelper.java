/*
 * Stores knowledge-search history in a local SQLite table, newest first. insert deletes any
 * earlier row with the same id and type, then appends one, so a repeated pick moves to the top.
 * queryAll reads every row as maps in reverse insertion order, and clear empties the table. Each
 * call opens and closes its own database handle.
 */
package com.ixtalix.healthCarePlatform.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 知识库搜索历史，最近点开的在前
 */
public class RecordSearchKeywordHelper extends SQLiteOpenHelper {

    private static final String TABLE = "search_record";

    public RecordSearchKeywordHelper(Context context) {
        super(context, "search_record.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The _id autoincrement key records insertion order and drives the sort in queryAll; id
        // holds the item's own id and is not unique.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, name TEXT, type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * 记录一条，同一条目只留最新一次
     */
    public void insert(String id, String name, String type) {
        SQLiteDatabase db = getWritableDatabase();
        // The delete runs before the insert, so the same item never appears twice. For example,
        // inserting A, then B, then A again reads back as A, B. The match needs both id and type,
        // so the same id under another type is kept separately.
        db.delete(TABLE, "id = ? AND type = ?", new String[]{id, type});
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("type", type);
        db.insert(TABLE, null, values);
        db.close();
    }

    public List<Map<String, String>> queryAll() {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        SQLiteDatabase db = getReadableDatabase();
        // _id descending puts the latest insert first.
        Cursor cursor = db.query(TABLE, new String[]{"id", "name", "type"}, null, null, null, null, "_id DESC");
        while (cursor.moveToNext()) {
            Map<String, String> map = new HashMap<String, String>();
            // Map keys mirror the column names, and indexes follow the projection order.
            map.put("id", cursor.getString(0));
            map.put("name", cursor.getString(1));
            map.put("type", cursor.getString(2));
            list.add(map);
        }
        cursor.close();
        db.close();
        return list;
    }

    public void clear() {
        SQLiteDatabase db = getWritableDatabase();
        // Removes every row; with AUTOINCREMENT, later ids still do not reuse the old values.
        db.delete(TABLE, null, null);
        db.close();
    }
}
