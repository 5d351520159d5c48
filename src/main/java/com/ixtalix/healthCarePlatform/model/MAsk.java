/*
 * A consultation, parsed in bulk from a JSON array, with a helper that copies it field by field.
 */
package com.ixtalix.healthCarePlatform.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 咨询
 */
public class MAsk {
    public int id;
    public String title;
    public String content;
    /** 3 排队中，20 待支付，12 医生拒绝，1 进行中，2/4/5 已结束 */
    public int status;
    public boolean ispaid;
    public int isRead;
    public Integer score;

    public static List<MAsk> fromJson(JSONArray rows) throws JSONException {
        List<MAsk> list = new ArrayList<MAsk>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject json = rows.getJSONObject(i);
            MAsk ask = new MAsk();
            // id and status are required. The other fields fall back to empty text, false or 0,
            // and score becomes null when it is missing or JSON null.
            ask.id = json.getInt("id");
            ask.title = json.optString("title");
            ask.content = json.optString("content");
            ask.status = json.getInt("status");
            ask.ispaid = json.optBoolean("ispaid");
            ask.isRead = json.optInt("isRead");
            ask.score = json.isNull("score") ? null : json.getInt("score");
            list.add(ask);
        }
        return list;
    }

    /**
     * Copies every field into a new object; strings and Integer are immutable, so the copy shares
     * no changeable state with the source.
     */
    public static MAsk copyMask(MAsk ask) {
        MAsk copy = new MAsk();
        copy.id = ask.id;
        copy.title = ask.title;
        copy.content = ask.content;
        copy.status = ask.status;
        copy.ispaid = ask.ispaid;
        copy.isRead = ask.isRead;
        copy.score = ask.score;
        return copy;
    }
}
