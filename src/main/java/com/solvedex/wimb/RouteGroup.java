/*
 * A Route that stands for several routes sharing one agency and one set of names, and can give
 * their ids as one comma-joined string.
 */
package com.solvedex.wimb;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class RouteGroup extends Route {
    List<Route> m_routes;

    public RouteGroup(List<Route> routes, String agency_id, String route_short_name, String route_long_name) {
        super(agency_id, route_short_name, route_long_name);
        m_routes = routes;
    }

    public String getRouteIds(){
        List<String> idsList = new ArrayList<String>();
        for (Route route: m_routes) {
            idsList.add(route.getRoute_id());
        }
        // Example: route ids 10 and 11 give "10,11".
        return TextUtils.join(",", idsList);
    }
}
