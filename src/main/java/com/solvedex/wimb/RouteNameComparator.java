package com.solvedex.wimb;

import java.util.Comparator;

/**
 * Integer route names sort numerically, with ties broken by agency id. Names that are not integers
 * come after them and are compared as plain strings.
 */
public class RouteNameComparator implements Comparator<Route> {

    @Override
    public boolean equals(Object object) {
        return false;
    }

    @Override
    public int compare(Route route1, Route route2) {
        // Example: "9" comes before "10" by number, and both before "10a", which comes before "9a"
        // by string order.
        if(!tryParseInt(route1.getRoute_short_name()) || !tryParseInt(route2.getRoute_short_name())){
            if (tryParseInt(route1.getRoute_short_name()) != tryParseInt(route2.getRoute_short_name()))
                return tryParseInt(route1.getRoute_short_name()) ? -1 : 1;
            return route1.getRoute_short_name().compareTo(route2.getRoute_short_name());
        }
        int num1 = Integer.parseInt(route1.getRoute_short_name());
        int num2 = Integer.parseInt(route2.getRoute_short_name());
        if(num1 == num2) {
            return compareAgencyId(route1, route2);
        }
        else {
            return num1 > num2 ? 1 : -1;
        }
    }
    boolean tryParseInt(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
    private int compareAgencyId(Route route1, Route route2) {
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
