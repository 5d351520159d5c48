/*
 * A hospital, either parsed from JSON or filled in by hand.
 */
package com.ixtalix.healthCarePlatform.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医院
 */
public class Hospital {
    public int id;
    public String name;
    public String code;
    /** 是否与本平台合作 */
    public boolean status;

    public Hospital() {
    }

    /**
     * id and name are required, and a missing one throws JSONException; code and status default to
     * an empty string and false.
     */
    public Hospital(JSONObject json) throws JSONException {
        id = json.getInt("id");
        name = json.getString("name");
        code = json.optString("code");
        status = json.optBoolean("status");
    }
}
