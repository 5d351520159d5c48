// Stand-in for DrivingRouteOverlay of com.baidu.mapapi.overlayutil.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;

/**
 * Only start and end get markers here; the SDK's route overlay also draws the driving line.
 */
public class DrivingRouteOverlay extends OverlayManager {

    public DrivingRouteOverlay(BaiduMap map) {
        super(map);
    }
}
