/*
 * Describes a transit route, built either from three strings or from a JSON object holding route
 * fields. Both constructors split route_long_name with Util.getDirectionSplit and keep its first
 * two parts as the route's from and to ends. The getters expose the stored fields.
 */
package com.solvedex.wimb;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Route {

    String agency_id; /* (operator id)*/
    String route_short_name; /*(displayed route)*/
    String route_long_name;
    String route_id;
    String route_type;
    String route_color;
    String route_desc;
    String route_from;
    String route_to;

    public String getRoute_desc() {
        return route_desc;
    }

    public Route(String agency_id, String route_short_name, String route_long_name) {
        this.agency_id = agency_id;
        this.route_short_name = route_short_name;
        this.route_long_name = route_long_name;
        // Needs at least two parts from getDirectionSplit, or get(1) throws; this constructor
        // leaves route_id, type, color and desc null.
        ArrayList<String> arrayList = Util.getDirectionSplit(route_long_name);
        route_from = arrayList.get(0);
        route_to = arrayList.get(1);
    }


    public Route(JSONObject jRoute) {
        // getString throws JSONException on a missing key; the catch then leaves that field and
        // every later one null. For example, a route with no route_color key also ends up with no
        // desc, from or to.
        try {
            route_id = jRoute.getString("route_id");
            agency_id = jRoute.getString("agency_id");
            route_short_name = jRoute.getString("route_short_name");
            route_long_name = jRoute.getString("route_long_name");
            route_type = jRoute.getString("route_type");
            route_color = jRoute.getString("route_color");
            route_desc = jRoute.getString("route_desc");
            ArrayList<String> arrayList = Util.getDirectionSplit(route_long_name);
            route_from = arrayList.get(0);
            route_to = arrayList.get(1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getRoute_to() {
        return route_to;
    }

    public String getRoute_from() {
        return route_from;
    }

    public String getRoute_id() {
        return route_id;
    }

    public String getAgency_id() {
        return agency_id;
    }

    public String getRoute_short_name() {
        return route_short_name;
    }

    public String getRoute_long_name() {
        return route_long_name;
    }

    public String getRoute_type() {
        return route_type;
    }

    public String getRoute_color() {
        return route_color;
    }

}
