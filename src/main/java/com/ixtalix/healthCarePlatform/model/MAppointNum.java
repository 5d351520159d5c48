/*
 * Plain holder for how many slots of one source remain on a date.
 */
package com.ixtalix.healthCarePlatform.model;

/**
 * 某天某个可预约号源的剩余数量
 */
public class MAppointNum {
    /** yyyy-MM-dd */
    public String date;
    public String culledId;
    public String culledIdExcel;
    public int num;
}
