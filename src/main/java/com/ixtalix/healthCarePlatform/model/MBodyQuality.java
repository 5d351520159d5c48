/*
 * Plain holder for one measurement from the server; its readings are kept as text.
 */
package com.ixtalix.healthCarePlatform.model;

/**
 * 服务器上的体征数据
 */
public class MBodyQuality {
    public int id;
    public int type;
    public String systolic;
    public String diastolic;
    public String pulseRate;
    public String bloodGlucose;
    public String measureTime;
}
