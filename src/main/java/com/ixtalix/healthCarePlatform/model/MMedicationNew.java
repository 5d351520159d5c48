/*
 * Holds one medication reminder setting as strings: the medicine, start and end dates, a type
 * flag, and one field for each dose slot (breakfast, lunch, dinner, sleep).
 */
package com.ixtalix.healthCarePlatform.model;

/**
 * 一条用药提醒设置
 */
public class MMedicationNew {
    public String id;
    public String medicine;
    public String startDate;
    public String endDate;
    /** "1" 长期 */
    public String type;
    public String breakfast;
    public String lunch;
    public String dinner;
    public String sleep;
}
