/*
 * Builds a push message from one JSON object.
 */
package com.ixtalix.healthCarePlatform.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息
 */
public class MMessage {
    public String id;
    public String title;
    public String content;
    public String time;

    public MMessage(JSONObject json) throws JSONException {
        // id is read with getString, which throws JSONException when the key is absent; the other
        // three fields use optString and tolerate absence.
        id = json.getString("id");
        title = json.optString("title");
        content = json.optString("content");
        time = json.optString("time");
    }
}
