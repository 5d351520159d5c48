// Stand-in for the Baidu map SDK's DrivingRouteLine.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

/**
 * One step only; the SDK's lines hold many, plus distance.
 */
public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {

    DrivingRouteLine(LatLng from, LatLng to, String instructions) {
        super(from, to, new DrivingStep(instructions));
    }

    public static class DrivingStep extends RouteStep {

        DrivingStep(String instructions) {
            super(instructions);
        }
    }
}
