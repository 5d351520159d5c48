/*
 * Holds six descriptive strings about a monitor in plain mutable fields, each read and written
 * through its own getter and setter.
 */
package com.bratevel.health.ble;

public final class DeviceInfo {
    /**
     * Every field starts as null and stays null until its setter runs; no setter checks, trims or
     * copies its argument, and setting one field leaves the others unchanged.
     */
    private String vendor;
    private String deviceType;
    private String hardWareVersion;
    private String softWareVersion;
    private String productDate;
    private String deviceId;

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getHardWareVersion() {
        return hardWareVersion;
    }

    public void setHardWareVersion(String hardWareVersion) {
        this.hardWareVersion = hardWareVersion;
    }

    public String getSoftWareVersion() {
        return softWareVersion;
    }

    public void setSoftWareVersion(String softWareVersion) {
        this.softWareVersion = softWareVersion;
    }

    public String getProductDate() {
        return productDate;
    }

    public void setProductDate(String productDate) {
        this.productDate = productDate;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
