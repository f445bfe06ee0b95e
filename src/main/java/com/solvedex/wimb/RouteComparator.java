/*
 * Orders routes so that those whose short name exactly equals the searched name come first, and
 * sorts within each group by numeric agency id.
 */
package com.solvedex.wimb;

import java.util.Comparator;

public class RouteComparator implements Comparator<Route> {
    private String routeName;

    public RouteComparator(String routeName) {
        super();
        this.routeName = routeName;
    }

    @Override
    public boolean equals(Object object) {
        return false;
    }

    /**
     * Example with routeName "5": routes 5/agency 3, 15/agency 2 and 5/agency 1 sort as 5/1, then
     * 5/3, then 15/2.
     */
    @Override
    public int compare(Route route1, Route route2) {

        boolean firstEqual = route1.getRoute_short_name().equals(routeName);
        boolean secondEqual = route2.getRoute_short_name().equals(routeName);

        if(firstEqual && secondEqual) {
            return compareAgencyId(route1, route2);
        }
        if(firstEqual) {
            return -1;
        }
        if (secondEqual) {
            return 1;
        }
        else {
            return compareAgencyId(route1, route2);
        }
    }

    private int compareAgencyId(Route route1, Route route2) {
        // Agency ids must parse as integers, because otherwise Integer.parseInt throws
        // NumberFormatException and it escapes the sort.
        Integer agency1 = Integer.parseInt(route1.getAgency_id());
        Integer agency2 = Integer.parseInt(route2.getAgency_id());
        if(agency1 > agency2)
            return 1;
        if(agency1 < agency2)
            return -1;
        else
            return 0;
    }
}
