// Stand-in for the Baidu map SDK's RoutePlanSearch: answers one straight route whose length is the distance between the nodes.
package com.baidu.mapapi.search.route;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class RoutePlanSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /**
     * The result is built at once from a straight-line distance, and only its delivery waits for
     * the main looper; the SDK's search asks Baidu's online routing service, which follows roads.
     */
    public boolean drivingSearch(DrivingRoutePlanOption option) {
        final DrivingRouteResult result = new DrivingRouteResult();
        String instructions = instructions(option.from, option.to);
        result.error = instructions == null ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
        if (instructions != null) {
            result.routeLines.add(new DrivingRouteLine(option.from.location, option.to.location, instructions));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetDrivingRouteResult(result);
            }
        });
        return true;
    }

    public boolean transitSearch(TransitRoutePlanOption option) {
        final TransitRouteResult result = new TransitRouteResult();
        String instructions = option.city == null ? null : instructions(option.from, option.to);
        result.error = instructions == null ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
        if (instructions != null) {
            result.routeLines.add(new TransitRouteLine(option.from.location, option.to.location, instructions));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetTransitRouteResult(result);
            }
        });
        return true;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        final WalkingRouteResult result = new WalkingRouteResult();
        String instructions = instructions(option.from, option.to);
        result.error = instructions == null ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
        if (instructions != null) {
            result.routeLines.add(new WalkingRouteLine(option.from.location, option.to.location, instructions));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetWalkingRouteResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    /** The one step of a straight route, or null when a node has no location. */
    private static String instructions(PlanNode from, PlanNode to) {
        if (from.location == null || to.location == null) {
            return null;
        }
        float[] meters = new float[1];
        Location.distanceBetween(from.location.latitude, from.location.longitude,
                to.location.latitude, to.location.longitude, meters);
        // For 1234.6 m this rounds to 1235 and reads 全程1235米; the SDK's steps carry turn-by-turn
        // text instead.
        return "全程" + Math.round(meters[0]) + "米";
    }
}
