// Stand-in for WalkingRouteOverlay of com.baidu.mapapi.overlayutil.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;

/**
 * Only start and end get markers here; the SDK's route overlay also draws the walking path.
 */
public class WalkingRouteOverlay extends OverlayManager {

    public WalkingRouteOverlay(BaiduMap map) {
        super(map);
    }
}
