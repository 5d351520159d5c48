/*
 * Builds an ordinary questionnaire entry from JSON; id must be present as an int, title is
 * optional.
 */
package com.ixtalix.healthCarePlatform.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普通问卷
 */
public class MNormalResearch {
    public int id;
    public String title;

    public MNormalResearch(JSONObject json) throws JSONException {
        // getInt throws JSONException when id is missing or cannot be read as a number.
        id = json.getInt("id");
        title = json.optString("title");
    }
}
