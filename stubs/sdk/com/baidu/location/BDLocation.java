// Stand-in for the Baidu location SDK's BDLocation: one position fix.
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final float radius;

    BDLocation(double latitude, double longitude, float radius) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The stand-in looks up no address, so the city is unknown. */
    public String getCity() {
        return null;
    }

    public float getRadius() {
        return radius;
    }

    /** Every fix comes from a device location, so the stand-in has no failed ones. */
    public int getLocType() {
        return TypeGpsLocation;
    }
}
