// Stand-in for the Baidu map SDK's WalkingRouteLine.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

/**
 * One step only; the SDK's walking lines hold many, plus distance.
 */
public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {

    WalkingRouteLine(LatLng from, LatLng to, String instructions) {
        super(from, to, new WalkingStep(instructions));
    }

    public static class WalkingStep extends RouteStep {

        WalkingStep(String instructions) {
            super(instructions);
        }
    }
}
