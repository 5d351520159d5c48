/*
 * Holds one feedback entry: type id and name, content, time, and the reply with its time.
 */
package com.ixtalix.healthCarePlatform.model;

/**
 * 意见反馈
 */
public class MSuggestion {
    public int id;
    public int typeId;
    public String type;
    public String content;
    public String time;
    public String answer;
    public String answerTime;
}
