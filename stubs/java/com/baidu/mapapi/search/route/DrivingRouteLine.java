// Stand-in for the Baidu SDK (no maps, no network, no device here).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A driving route: straight steps from the starting node through each pass-by node to the
 * terminal.
 */
public class DrivingRouteLine {
    private final RouteNode starting;
    private final RouteNode terminal;
    private final List<DrivingStep> steps;

    DrivingRouteLine(List<LatLng> nodes) {
        starting = RouteNode.location(nodes.get(0));
        terminal = RouteNode.location(nodes.get(nodes.size() - 1));
        List<DrivingStep> list = new ArrayList<DrivingStep>();
        for (int i = 1; i < nodes.size(); i++) {
            list.add(new DrivingStep(RouteNode.location(nodes.get(i - 1)), RouteNode.location(nodes.get(i))));
        }
        steps = Collections.unmodifiableList(list);
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    public List<DrivingStep> getAllStep() {
        return steps;
    }

    public static class DrivingStep {
        private final RouteNode entrance;
        private final RouteNode exit;

        DrivingStep(RouteNode entrance, RouteNode exit) {
            this.entrance = entrance;
            this.exit = exit;
        }

        public RouteNode getEntrance() {
            return entrance;
        }

        public RouteNode getExit() {
            return exit;
        }

        /**
         * The step's points: a straight leg from entrance to exit.
         */
        public List<LatLng> getWayPoints() {
            List<LatLng> points = new ArrayList<LatLng>();
            points.add(entrance.getLocation());
            points.add(exit.getLocation());
            return points;
        }
    }
}
