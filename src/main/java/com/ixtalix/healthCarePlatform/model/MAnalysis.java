/*
 * A node of the trend analysis tree, parsed from JSON.
 */
package com.ixtalix.healthCarePlatform.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 趋势分析：分组（type）及其下的指标（items）
 */
public class MAnalysis {
    public int id;
    public String type;
    public String name;
    public String description;
    public String icon;
    public List<Object> items = new ArrayList<Object>();

    public MAnalysis(JSONObject json) throws JSONException {
        // Every field is optional and falls back to 0 or an empty string.
        id = json.optInt("id");
        type = json.optString("type");
        name = json.optString("name");
        description = json.optString("description");
        icon = json.optString("icon");
        // Each entry of items is parsed as another MAnalysis, so the tree can nest to any depth; a
        // missing array leaves items empty.
        JSONArray array = json.optJSONArray("items");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                items.add(new MAnalysis(array.getJSONObject(i)));
            }
        }
    }
}
