// Stand-in for the shared base of the route overlays in com.baidu.mapapi.overlayutil.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {

    private final BaiduMap map;
    private RouteLine<?> line;

    OverlayManager(BaiduMap map) {
        this.map = map;
    }

    public void setData(RouteLine<?> line) {
        this.line = line;
    }

    /** Marks the route's start and end on the map. */
    public void addToMap() {
        map.addOverlay(new MarkerOptions().position(line.getStarting().getLocation()));
        map.addOverlay(new MarkerOptions().position(line.getTerminal().getLocation()));
    }

    /** Centres the map between the route's start and end. */
    public void zoomToSpan() {
        LatLng from = line.getStarting().getLocation();
        LatLng to = line.getTerminal().getLocation();
        map.animateMapStatus(MapStatusUpdateFactory.newLatLng(
                new LatLng((from.latitude + to.latitude) / 2, (from.longitude + to.longitude) / 2)));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
