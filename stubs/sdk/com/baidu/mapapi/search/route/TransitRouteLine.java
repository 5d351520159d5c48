// Stand-in for the Baidu map SDK's TransitRouteLine.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

/**
 * One step only; the SDK's transit lines hold several legs.
 */
public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {

    TransitRouteLine(LatLng from, LatLng to, String instructions) {
        super(from, to, new TransitStep(instructions));
    }

    public static class TransitStep extends RouteStep {

        TransitStep(String instructions) {
            super(instructions);
        }
    }
}
