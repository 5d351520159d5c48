/*
 * Plain holder for one slot source and its remaining count.
 */
package com.ixtalix.healthCarePlatform.model;

/**
 * 选中日期的一个号源
 */
public class MAppointNumCull {
    public String culledId;
    public String culledIdExcel;
    public int num;
}
