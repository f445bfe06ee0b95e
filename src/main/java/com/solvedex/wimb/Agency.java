/*
 * Holds one transit operator parsed from a JSON object of the server's list, whose id and name
 * AgencyData puts together in its id-to-name map.
 */
package com.solvedex.wimb;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transit operator read from the server's Agencies list.
 */
public class Agency {

    String agency_id;
    String agency_name;

    public Agency(JSONObject jAgency) {
        try {
            // A missing key throws here, so a missing agency_id leaves both fields null and a
            // missing agency_name leaves only the name null; the exception is only printed.
            agency_id = jAgency.getString("agency_id");
            agency_name = jAgency.getString("agency_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getAgency_id() {
        return agency_id;
    }

    public String getAgency_name() {
        return agency_name;
    }
}
