/*
 * A report entry, built by hand or as a list parsed from a JSON array.
 */
package com.ixtalix.healthCarePlatform.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体检报告
 */
public class MArchive {
    public Integer idRow;
    public String hospitalName;
    public String title;
    /** 1 体检报告，其他为复查报告 */
    public Integer examType;

    public MArchive() {
    }

    /**
     * idRow is boxed from the int argument, so an entry built here never has a null id.
     */
    public MArchive(int idRow, String hospitalName, String title, Integer examType) {
        this.idRow = idRow;
        this.hospitalName = hospitalName;
        this.title = title;
        this.examType = examType;
    }

    public static List<MArchive> fromJson(JSONArray rows) throws JSONException {
        List<MArchive> list = new ArrayList<MArchive>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject json = rows.getJSONObject(i);
            // isNull is true both for a missing key and for JSON null, so either gives a null
            // examType instead of an exception.
            list.add(new MArchive(json.getInt("idRow"), json.optString("hospitalName"),
                    json.optString("title"), json.isNull("examType") ? null : json.getInt("examType")));
        }
        return list;
    }
}
