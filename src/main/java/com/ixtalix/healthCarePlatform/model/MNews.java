/*
 * Builds one news item from a JSON object. Only id is required; title, summary, image and time are
 * read leniently.
 */
package com.ixtalix.healthCarePlatform.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯
 */
public class MNews {
    public String id;
    public String title;
    public String summary;
    public String image;
    public String time;

    public MNews(JSONObject json) throws JSONException {
        // A missing id throws JSONException, and in DiscoverService that makes the whole list
        // reply fail to parse.
        id = json.getString("id");
        title = json.optString("title");
        summary = json.optString("summary");
        image = json.optString("image");
        time = json.optString("time");
    }
}
