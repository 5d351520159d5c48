package com.bratevel.health.ble;

/**
 * One finished measurement: systolic and diastolic pressure in mmHg, and the heart rate.
 */
public final class ResultInfo {
    public int sbpValue;
    public int dbpValue;
    public int hhValue;
}
