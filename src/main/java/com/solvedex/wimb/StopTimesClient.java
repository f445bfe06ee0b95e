/*
 * Downloads a stop's live arrival journeys as JSON and turns them into a list. A request first
 * goes to the HTTPS host. If it fails or yields no journeys, the same request is repeated once
 * against the fallback host, and only the final failure is recorded. Journeys whose vehicle is
 * already at the stop are dropped from the result.
 */
package com.solvedex.wimb;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

/**
 * A representation of API client
 */
public class StopTimesClient {
    private static final String baseUrl1 = "https://api.transit.example";
    private static final String baseUrl2 = "http://fallback.transit.example";
    private static final String uuid = UUID.randomUUID().toString();

    public ArrayList<VehicleJourney> getTrainStopTimes(String trainStopCode) {
        // The train variant differs only in asking the server with addRoute=true.
        return getStopTimes(trainStopCode, true, true);
    }
    public ArrayList<VehicleJourney> getStopTimes(String stopCode) {
        return getStopTimes(stopCode, false, true);
    }

    public ArrayList<VehicleJourney> getStopTimes(String stopCode, boolean isTrain, boolean https) {
        boolean wasError = false;
        Exception ex = null;

        StringBuilder builder = new StringBuilder();
        try {
            String baseUrl;
            if (https)
                baseUrl = baseUrl1;
            else
                baseUrl = baseUrl2;
            // The "wimb.server" system property, when set, replaces both hosts.
            baseUrl = System.getProperty("wimb.server", baseUrl);
            // The boolean is written as "true" or "false" in the addRoute parameter.
            URL url = new URL(baseUrl + "/api/v3/StopsTimes?stopCode=" + stopCode + "&addRoute=" + isTrain);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.addRequestProperty("Content-Type", "application/json");
            urlConnection.addRequestProperty("ACCEPT", "application/json");
            urlConnection.addRequestProperty("Accept-Encoding", "identity");


            // getInputStream throws for an HTTP error status, so such responses reach the catch
            // block just like network errors.
            BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    // Lines are joined with no separator, since the JSON parser does not need the
                    // line breaks.
                    builder.append(line);
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            wasError = true;
            ex = e;

            // Our custom log.
            String message = "Error: " + e.getMessage();
            FirebaseCrashlytics.getInstance().log(message);

            e.printStackTrace();

        }

        if (wasError) {
            // The retry passes https=false, so it cannot recurse again. The exception is recorded
            // only when the fallback call has failed too.
            if (https)
                return getStopTimes(stopCode, isTrain, false);

            if (ex != null) {
                // Capture a non-fatal.
                FirebaseCrashlytics.getInstance().recordException(ex);
            }

            // A failed request yields an empty list, never null.
            return new ArrayList<VehicleJourney>();
        }

        String stopTimesJSON = builder.toString();

        Gson gson = new Gson();

        VehicleJourney[] stopTimes;
        try {
            stopTimes = gson.fromJson(stopTimesJSON, VehicleJourney[].class);
        } catch (JsonSyntaxException e) {
            stopTimes = null;
        }
        // An empty or unreadable answer counts as one with no journeys.
        if (stopTimes == null)
            stopTimes = new VehicleJourney[0];

        // An empty or unreadable answer from the first host also triggers one retry on the
        // fallback host. The same answer from the fallback is returned as an empty list.
        if (stopTimes.length == 0 && https)
            return getStopTimes(stopCode, isTrain, false);

        ArrayList<VehicleJourney> stopTimesList = new ArrayList<VehicleJourney>();

        // Keeps journeys whose vehicle-at-stop flag is null or false, so flags of true, null and
        // false keep two of three. Each journey must carry a MonitoredCall, since it is read
        // without a check.
        for (int i = 0; i < stopTimes.length; i++)
            if (stopTimes[i].MonitoredCall.getVehicleAtStop()==null || !stopTimes[i].MonitoredCall.getVehicleAtStop())
                stopTimesList.add(stopTimes[i]);

        return stopTimesList;
    }


}
