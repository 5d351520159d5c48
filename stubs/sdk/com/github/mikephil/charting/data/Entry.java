// Stand-in for MPAndroidChart's Entry.
package com.github.mikephil.charting.data;

public class Entry {

    private final float val;

    public Entry(float val, int xIndex) {
        // xIndex is dropped, unlike in MPAndroidChart.
        this.val = val;
    }

    public float getVal() {
        return val;
    }
}
