/*
 * Plain holder for one consultation message; type and length are Integer, so they can be left
 * null.
 */
package com.ixtalix.healthCarePlatform.model;

import java.util.List;

/**
 * 咨询中的一条对话记录
 */
public class MConsult {
    public int id;
    /** 记录类型：文字、图片或语音 */
    public Integer type;
    public String content;
    /** 语音秒数 */
    public Integer length;
    public String time;
    /** 1 医生发出，0 用户发出 */
    public int isDoctor;
    /** 附件（MPicture），来自 consultAtts */
    public List<Object> attsList;
}
