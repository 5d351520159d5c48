package com.bratevel.health.ble;

/**
 * Battery level 0..100 and whether the monitor is charging.
 */
public final class BatteryInfo {
    public boolean isCharge;
    public int value;
}
