// Stand-in for the Baidu SDK (no maps, no network, no device here).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.standin.MainThread;

import java.util.ArrayList;
import java.util.List;

/**
 * Plans routes as straight legs through the given nodes, answering on the main thread. After
 * destroy() nothing more is delivered.
 */
public class RoutePlanSearch {
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /**
     * Answers one route line from, through each pass-by node, to; without both ends (or with a
     * node that has no location) the result is RESULT_NOT_FOUND.
     */
    public boolean drivingSearch(DrivingRoutePlanOption option) {
        final DrivingRouteResult result = new DrivingRouteResult();
        List<PlanNode> planNodes = new ArrayList<PlanNode>();
        planNodes.add(option.from);
        planNodes.addAll(option.passBy);
        planNodes.add(option.to);
        List<LatLng> nodes = new ArrayList<LatLng>();
        for (PlanNode node : planNodes) {
            if (node == null || node.getLocation() == null) {
                nodes = null;
                break;
            }
            nodes.add(node.getLocation());
        }
        if (nodes == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.error = SearchResult.ERRORNO.NO_ERROR;
            result.routeLines.add(new DrivingRouteLine(nodes));
        }
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
