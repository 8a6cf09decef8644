// Stand-in for the Baidu SDK (no maps, no network, no device here).
package com.baidu.mapapi.search.route;

import java.util.ArrayList;
import java.util.List;

public class DrivingRoutePlanOption {
    PlanNode from;
    PlanNode to;
    List<PlanNode> passBy = new ArrayList<PlanNode>();

    public DrivingRoutePlanOption from(PlanNode from) {
        this.from = from;
        return this;
    }

    public DrivingRoutePlanOption to(PlanNode to) {
        this.to = to;
        return this;
    }

    /**
     * Points to pass on the way, in order.
     */
    public DrivingRoutePlanOption passBy(List<PlanNode> passBy) {
        this.passBy = new ArrayList<PlanNode>(passBy);
        return this;
    }
}
