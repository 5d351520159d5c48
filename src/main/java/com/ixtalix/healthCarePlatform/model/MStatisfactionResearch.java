/*
 * Builds a satisfaction questionnaire entry from JSON; id must be present as an int, title is
 * optional.
 */
package com.ixtalix.healthCarePlatform.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 满意度问卷
 */
public class MStatisfactionResearch {
    public int id;
    public String title;

    public MStatisfactionResearch(JSONObject json) throws JSONException {
        // Throws JSONException when id is missing or not numeric, so one bad entry fails the whole
        // parse.
        id = json.getInt("id");
        title = json.optString("title");
    }
}
