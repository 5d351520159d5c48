/*
 * Plain holder for one locally saved measurement with two nullable values.
 */
package com.ixtalix.healthCarePlatform.model;

/**
 * 本地保存的一次体征测量
 */
public class MBody {
    public String date;
    public Double value;
    public Double value1;
    public String userid;
    public int typeEquipment;
    public int typeMeasure;
}
