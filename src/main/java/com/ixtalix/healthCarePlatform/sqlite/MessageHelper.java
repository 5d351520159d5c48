/*
 * Keeps pushed messages in a local SQLite table keyed by message id, with an isRead flag that
 * starts at 0. insert adds a message only if its id is new, isHasNews checks for any unread row,
 * getAll lists title, time and content newest first, and setAllRead clears the flag in one update.
 * Every method opens and closes its own database handle.
 */
package com.ixtalix.healthCarePlatform.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtalix.healthCarePlatform.model.MMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地保存的推送消息，isRead 为 0 表示未读
 */
public class MessageHelper extends SQLiteOpenHelper {

    private static final String TABLE = "message";

    public MessageHelper(Context context) {
        super(context, "message.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the primary key, so a repeated message id cannot add a second row. isRead defaults
        // to 0, so new rows are unread.
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, title TEXT, content TEXT, time TEXT, isRead INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops every stored message along with its read state.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * 保存一条消息；已有的消息保持原来的已读状态
     */
    public void insert(MMessage message) {
        ContentValues values = new ContentValues();
        values.put("id", message.id);
        values.put("title", message.title);
        values.put("content", message.content);
        values.put("time", message.time);
        SQLiteDatabase db = getWritableDatabase();
        // CONFLICT_IGNORE leaves an existing row untouched: its title, content and time are not
        // refreshed either.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        db.close();
    }

    /**
     * 是否有未读消息
     */
    public boolean isHasNews() {
        SQLiteDatabase db = getReadableDatabase();
        // Limit "1" stops at the first unread row; the method only needs to know whether one
        // exists.
        Cursor cursor = db.query(TABLE, new String[]{"id"}, "isRead = ?", new String[]{"0"}, null, null, null, "1");
        boolean has = cursor.moveToFirst();
        cursor.close();
        db.close();
        return has;
    }

    /**
     * 全部消息（新的在前），每条含 title、time、content
     */
    public List<Map<String, String>> getAll() {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        SQLiteDatabase db = getReadableDatabase();
        // time is sorted as text, so the order is newest first only when time strings compare
        // lexically in time order, as fixed-width year-first strings do.
        Cursor cursor = db.query(TABLE, new String[]{"title", "time", "content"}, null, null, null, null, "time DESC");
        while (cursor.moveToNext()) {
            Map<String, String> map = new HashMap<String, String>();
            // Column indexes follow the projection order: title, time, content.
            map.put("title", cursor.getString(0));
            map.put("time", cursor.getString(1));
            map.put("content", cursor.getString(2));
            list.add(map);
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * 全部标为已读
     */
    public void setAllRead() {
        ContentValues values = new ContentValues();
        values.put("isRead", 1);
        SQLiteDatabase db = getWritableDatabase();
        // Only rows still at 0 are touched; already-read rows are left as they are.
        db.update(TABLE, values, "isRead = ?", new String[]{"0"});
        db.close();
    }
}
