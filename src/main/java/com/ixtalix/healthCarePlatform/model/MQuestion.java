/*
 * Builds a questionnaire from JSON in one pass: an optional id, a hospital code, an optional
 * description page with its paragraph array, and one MGroup per element of the groups array.
 * Missing or JSON-null keys leave fields null instead of throwing, through the str helper and the
 * isNull checks. groups is always non-null and is empty when the key is absent.
 */
package com.ixtalix.healthCarePlatform.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问卷：说明页及各组题目
 */
public class MQuestion {
    /**
     * Integer rather than int, so a questionnaire without an id keeps null instead of 0.
     */
    public Integer id;
    public String hospitalCode;
    public Desc desc;
    public List<MGroup> groups = new ArrayList<MGroup>();

    /**
     * 问卷说明页
     */
    public static class Desc {
        public String title;
        public String left;
        public String right;
        /** 段落 */
        public String[] p;
    }

    public MQuestion(JSONObject json) throws JSONException {
        // isNull covers both an absent key and an explicit JSON null; only then is getInt skipped.
        id = json.isNull("id") ? null : json.getInt("id");
        hospitalCode = str(json, "hospitalCode");
        // desc stays null when the key is absent, so callers must check it before reading the
        // description.
        if (!json.isNull("desc")) {
            JSONObject obj = json.getJSONObject("desc");
            desc = new Desc();
            desc.title = str(obj, "title");
            desc.left = str(obj, "left");
            desc.right = str(obj, "right");
            JSONArray array = obj.optJSONArray("p");
            // A missing p array gives a zero-length array, not null; for example, p with three
            // strings gives length 3, and none gives length 0.
            desc.p = new String[array == null ? 0 : array.length()];
            for (int i = 0; i < desc.p.length; i++) {
                // array is non-null here, because the length is 0 whenever array is null and the
                // loop never runs.
                desc.p[i] = array.getString(i);
            }
        }
        JSONArray array = json.optJSONArray("groups");
        // The null check sits in the loop condition, so a missing groups key leaves the list
        // empty. Each element must be an object, or getJSONObject throws.
        for (int i = 0; array != null && i < array.length(); i++) {
            groups.add(new MGroup(array.getJSONObject(i)));
        }
    }

    /** 缺少或为 null 的键得到 null */
    static String str(JSONObject json, String key) throws JSONException {
        // Returns null for both an absent key and JSON null; any other value is read with
        // getString.
        return json.isNull(key) ? null : json.getString(key);
    }
}
