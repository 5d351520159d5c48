/*
 * One department of a package with its examination items, parsed from JSON.
 */
package com.ixtalix.healthCarePlatform.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 套餐中的一个科室及其体检项目
 */
public class MAppointmentDetail implements Serializable {
    private static final long serialVersionUID = 1L;
    public String departmentName;
    public List<MAppointentDetailItem> items = new ArrayList<MAppointentDetailItem>();

    /**
     * Empty constructor for filling the fields by hand.
     */
    public MAppointmentDetail() {
    }

    public MAppointmentDetail(JSONObject json) throws JSONException {
        // departmentName and the items array are required, and a missing one throws JSONException.
        departmentName = json.getString("departmentName");
        JSONArray array = json.getJSONArray("items");
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            MAppointentDetailItem item = new MAppointentDetailItem();
            // Item fields are optional and default to 0 or empty strings.
            item.id = obj.optInt("id");
            item.name = obj.optString("name");
            item.price = obj.optString("price");
            items.add(item);
        }
    }
}
