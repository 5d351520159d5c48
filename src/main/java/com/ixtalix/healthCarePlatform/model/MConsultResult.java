/*
 * Plain holder for the id and message returned when a consultation is created.
 */
package com.ixtalix.healthCarePlatform.model;

/**
 * 新建咨询的结果
 */
public class MConsultResult {
    public String consultId;
    public String message;
}
