// Stand-in for the Baidu map SDK's BaiduMap: holds the map's overlays, location data and centre; draws nothing.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
    private MyLocationData myLocationData;
    private LatLng target;
    private OnMarkerClickListener markerClickListener;

    BaiduMap() {
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }

    public void clear() {
        overlays.clear();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        target = update.target;
    }

    /**
     * The listener is only stored; nothing here ever taps a marker, so unlike in the Baidu SDK it
     * is never called.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
