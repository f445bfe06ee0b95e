/*
 * Holds one scheduled stop visit read from a JSON object and exposes it through read-only getters.
 */
package com.solvedex.wimb;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduledTime {
    String trip_id;
    String stop_id;
    /**
     * Kept as the raw text from the JSON; ScheduledTimesAdapter expects the form HH:MM:SS, with
     * hours that may exceed 23.
     */
    String arrival_time;
    String departure_time;
    int drop_off_type;
    int pickup_type;
    String stop_sequence;

    /**
     * All seven keys are read in order inside one try block. If one key is missing or has the
     * wrong type, the error is printed, and that field and every later one keep their defaults:
     * null for strings and 0 for ints.
     */
    public ScheduledTime(JSONObject scheduledTimeJson) {
        try {
            trip_id = scheduledTimeJson.getString("trip_id");
            stop_id = scheduledTimeJson.getString("stop_id");
            arrival_time = scheduledTimeJson.getString("arrival_time");
            departure_time = scheduledTimeJson.getString("departure_time");
            drop_off_type = scheduledTimeJson.getInt("drop_off_type");
            pickup_type = scheduledTimeJson.getInt("pickup_type");
            stop_sequence = scheduledTimeJson.getString("stop_sequence");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getTrip_id() {
        return trip_id;
    }

    public String getStop_id() {
        return stop_id;
    }

    public String getArrival_time() {
        return arrival_time;
    }

    public String getDeparture_time() {
        return departure_time;
    }

    public int getDrop_off_type() {
        return drop_off_type;
    }

    public int getPickup_type() {
        return pickup_type;
    }

    public String getStop_sequence() {
        return stop_sequence;
    }
}
