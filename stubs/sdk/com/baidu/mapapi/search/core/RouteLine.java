// Stand-in for the Baidu map SDK's RouteLine: a straight route of one step between two points.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.List;

public class RouteLine<T extends RouteStep> {

    private final RouteNode starting;
    private final RouteNode terminal;
    private final List<T> steps;

    protected RouteLine(LatLng from, LatLng to, T step) {
        starting = new RouteNode(from);
        terminal = new RouteNode(to);
        steps = Collections.singletonList(step);
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    public List<T> getAllStep() {
        return steps;
    }
}
