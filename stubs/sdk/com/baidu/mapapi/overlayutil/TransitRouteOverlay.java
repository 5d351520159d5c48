// Stand-in for TransitRouteOverlay of com.baidu.mapapi.overlayutil.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;

/**
 * Only start and end get markers here; the SDK's route overlay also draws the transit line.
 */
public class TransitRouteOverlay extends OverlayManager {

    public TransitRouteOverlay(BaiduMap map) {
        super(map);
    }
}
