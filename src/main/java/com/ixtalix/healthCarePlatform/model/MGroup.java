/*
 * Parses one questionnaire group from JSON into its questions, and each question into its options.
 * The group's id is copied into every question as it is built, so each question records which
 * group it came from. Text fields are read through MQuestion.str, and a missing arr or items array
 * leaves an empty list.
 */
package com.ixtalix.healthCarePlatform.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问卷中的一组题目
 */
public class MGroup {
    public int id;
    public String title;
    /** "题目id,选项id,show|hide;..." */
    public String rule;
    public List<Question> arr = new ArrayList<Question>();

    public MGroup(JSONObject json) throws JSONException {
        // id is required here, in Question and in Item; a missing id throws JSONException, and the
        // exception aborts the whole group.
        id = json.getInt("id");
        title = MQuestion.str(json, "title");
        rule = MQuestion.str(json, "rule");
        JSONArray array = json.optJSONArray("arr");
        // The null check sits in the loop condition, so a missing array simply skips the loop.
        for (int i = 0; array != null && i < array.length(); i++) {
            Question question = new Question(array.getJSONObject(i));
            question.group = id;
            arr.add(question);
        }
    }

    /**
     * 题目；type：1 单选，2 多选，3 判断，4 填空，5 矩阵
     */
    public static class Question {
        public int id;
        /** 总题号，从 1 开始，由界面填写 */
        public int index;
        /** 所属组的 id */
        public int group;
        public Object pageId;
        public int type;
        public String title;
        public String prompt;
        public boolean required;
        /** 下一题的 id，0 表示顺序往下 */
        public int next;
        public String rule;
        /** longtext, shorttext, number */
        public String limit;
        public List<Item> items = new ArrayList<Item>();

        /**
         * index is not set here and stays 0 until it is assigned.
         */
        public Question(JSONObject json) throws JSONException {
            id = json.getInt("id");
            // opt returns the raw JSON value or null, so pageId keeps whatever type the JSON
            // holds.
            pageId = json.opt("pageId");
            type = json.getInt("type");
            title = MQuestion.str(json, "title");
            prompt = MQuestion.str(json, "prompt");
            required = json.optBoolean("required");
            // next and jump default to 0 when absent, which the field comments treat as no jump.
            next = json.optInt("next");
            rule = MQuestion.str(json, "rule");
            limit = MQuestion.str(json, "limit");
            JSONArray array = json.optJSONArray("items");
            for (int i = 0; array != null && i < array.length(); i++) {
                items.add(new Item(array.getJSONObject(i)));
            }
        }

        /**
         * 选项
         */
        public static class Item {
            public int id;
            public String title;
            public String prompt;
            /** 选中后跳到的题目 id，0 表示不跳 */
            public int jump;
            public Object score;

            public Item(JSONObject json) throws JSONException {
                id = json.getInt("id");
                title = MQuestion.str(json, "title");
                prompt = MQuestion.str(json, "prompt");
                jump = json.optInt("jump");
                // Like pageId, score is left untyped, or null when absent.
                score = json.opt("score");
            }
        }
    }
}
