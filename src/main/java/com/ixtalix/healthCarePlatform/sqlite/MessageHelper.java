package com.ixtalix.healthCarePlatform.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtalix.healthCarePlatform.model.MMessage;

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
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, title TEXT, content TEXT, time TEXT, isRead INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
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
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        db.close();
    }

    /**
     * 是否有未读消息
     */
    public boolean isHasNews() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE, new String[]{"id"}, "isRead = ?", new String[]{"0"}, null, null, null, "1");
        boolean has = cursor.moveToFirst();
        cursor.close();
        db.close();
        return has;
    }
}
