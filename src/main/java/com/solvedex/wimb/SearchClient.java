/*
 * Fetches transit data with HTTP GET requests that return JSON arrays, and turns each array
 * element into a model object such as Route, Stop, ScheduledTime or Agency. Every public query
 * method builds a query string, passes it to getDataWithRetry and wraps each returned JSONObject.
 * When all attempts fail, the retry helper returns null and the method returns an empty list. Each
 * attempt number picks the host in getData, so successive attempts alternate between the primary
 * and fallback base URLs.
 */
package com.solvedex.wimb;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchClient{


	private static final String baseUrl1 = "https://api-primary.example";
	private static final String baseUrl2 =  "https://api-fallback.example";
	
	public List<ScheduledTime> getScheduledTimes(String routeIds, String stopCode, String time){
		List<ScheduledTime> scheduledTimes = new ArrayList<ScheduledTime>();
		 
		// The encoded time is followed by %20 and 00:00:00, so a time value T reaches the server
		// as T plus a space and midnight once decoded.
		JSONObject[] jsonData = getDataWithRetry("ScheduledTime2", "routeIds=" + encodeParam(routeIds) + "&stopCode=" + encodeParam(stopCode) + "&time=" +  encodeParam(time) + "%2000:00:00");
				
		if(jsonData != null && jsonData.length > 0){
			for(JSONObject jData : jsonData ){
				scheduledTimes.add(new ScheduledTime(jData));
			}
		}
		
		return scheduledTimes;
	}
	
	public List<Route> getStopRoutes(String stopCode){
		List<Route> routes = new ArrayList<Route>();
		 
		JSONObject[] jsonData = getDataWithRetry("StopRoutes2", "stopCode=" + encodeParam(stopCode));
				
		if(jsonData != null && jsonData.length > 0){
			for(JSONObject jData : jsonData ){
				routes.add(new Route(jData));
			}
		}
		
		return routes;
	}


	public List<Route> getRoutes(String routeName){
		List<Route> routes = new ArrayList<Route>();

		JSONObject[] jsonData = getDataWithRetry("Route", "routeName=" + encodeParam(routeName));

		if(jsonData != null && jsonData.length > 0){
			for(JSONObject jData : jsonData ){
				routes.add(new Route(jData));
			}
		}

		return routes;
	}

	public List<Stop> getStops(String stopCode){
		List<Stop> stops = new ArrayList<Stop>();
		 
		JSONObject[] jsonData = getDataWithRetry("Stop", "stopCode=" + encodeParam(stopCode));
				
		if(jsonData != null && jsonData.length > 0){
			for(JSONObject jData : jsonData ){
				stops.add(new Stop(jData, StopType.BUS));
			}
		}
		
		return stops;
	}
	
	public List<Stop> getStopsByRoute(String routeId){
		List<Stop> stops = new ArrayList<Stop>();
		 
		JSONObject[] jsonData = getDataWithRetry("StopsByRoute", "routeId=" + encodeParam(routeId));
		   		
		if(jsonData != null && jsonData.length > 0){
			for(JSONObject jData : jsonData ){
				stops.add(new Stop(jData, StopType.BUS));
			}
		}
		
		return stops;
	}
	 
	public List<Stop> getStopsByLocation(double lat, double lon){
		List<Stop> stops = new ArrayList<Stop>();
		 
		// Coordinates use Double's default text form without URL-encoding, so 45.5 and -73.6 give
		// lat=45.5&lon=-73.6.
		JSONObject[] jsonData = getDataWithRetry("StopsByLocation", "lat=" + lat +"&lon=" + lon);
		  		
		if(jsonData != null && jsonData.length > 0){
			for(JSONObject jData : jsonData ){
				stops.add(new Stop(jData, StopType.BUS));
			}
		}
		
		return stops;
	}
	
	public List<Stop> getAllTrainStops(){
		List<Stop> stops = new ArrayList<Stop>();
		 
		JSONObject[] jsonData = getData("TrainStops");
						
		if(jsonData != null && jsonData.length > 0){
			for(JSONObject jData : jsonData ){
				stops.add(new Stop(jData, StopType.TRAIN));
			}
		}
		
		return stops;
	}
	
	/**
	 * This overload is for endpoints without a query string. With null params the request goes to
	 * serviceUrl plus urlPart alone, and it still gets the full retry loop.
	 */
	private JSONObject[] getData(String urlPart){
		return getDataWithRetry(urlPart, null);
	}

	private static String encodeParam(String value){
		// A null value returns null, and the callers' string concatenation writes that into the
		// query as the literal text null.
		if(value == null)
			return null;
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Attempts are numbered from 1. A success breaks out with the parsed array. Each failure is
	 * logged to Crashlytics, and the third is also recorded as a non-fatal exception, leaving
	 * jsonData null. Trace: primary fails (1), fallback fails (2), primary fails (3), null is
	 * returned.
	 */
	private JSONObject[] getDataWithRetry(String urlPart, String urlParams){
		JSONObject[] jsonData = null;
		int retryCount = 0;
		while(true){
			retryCount++;
			try {
				jsonData = getData(urlPart, urlParams, retryCount);
				break;
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().log("ErrorMessage:" + e.getMessage());
				e.printStackTrace();
				if(retryCount >= 3){
					FirebaseCrashlytics.getInstance().recordException(e);
					break;
				}
			}
		}
		return jsonData;
	}
	
	/**
	 * This method throws on any non-200 status, network error, or body that is not a top-level
	 * JSON array, and that is what makes getDataWithRetry move on to the next attempt.
	 */
	private JSONObject[] getData(String urlPart, String urlParams, int retryCount) throws Exception{
		JSONObject[] jsonObjects = null;
		
		// Odd attempts use the primary host, even attempts the fallback host
		// The "wimb.server" system property, when set, replaces both hosts.
		String serviceUrl = System.getProperty("wimb.server", retryCount % 2 == 1 ? baseUrl1 : baseUrl2) + "/api/search/";
		String urlStr = serviceUrl + urlPart; 

		if(urlParams != null && urlParams != "")
			urlStr += "?" + urlParams;
			
		URL url = new URL(urlStr);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		urlConnection.setRequestMethod("GET");
    	urlConnection.addRequestProperty("Content-Type", "application/json");
    	urlConnection.addRequestProperty("ACCEPT", "application/json");
		urlConnection.addRequestProperty("Accept-Encoding", "identity");

		urlConnection.connect();

		// getResponseCode sends the request and reads the status. The body is read from the input
		// stream only on 200; otherwise the error stream's text goes into the exception message.
		int resultCode = urlConnection.getResponseCode();
		String responseInputString = null;
		if(resultCode == HttpURLConnection.HTTP_OK){
			responseInputString = readFromStream(urlConnection.getInputStream());
		}
		else{
			FirebaseCrashlytics.getInstance().log("StatusCode:" + resultCode);
			String statusText = readFromStream(urlConnection.getErrorStream());
			throw new Exception("StatusCode:" + resultCode + ", Error:" + statusText);
		}
		
		// A body that is a JSON object or any other non-array value makes this constructor throw,
		// which counts as a failed attempt.
		final JSONArray jsonArray = new JSONArray(responseInputString);

	    jsonObjects = new JSONObject[jsonArray.length()];
	    for ( int i = 0; i < jsonArray.length(); i++ )
	    {
	        jsonObjects[i] = jsonArray.getJSONObject(i);
	    }
		
		return jsonObjects;	
	}

	/**
	 * readLine strips line terminators, so lines are joined with nothing between them, and text is
	 * decoded with the platform default charset. Both readers are closed even when reading throws.
	 */
	private String readFromStream(InputStream is) throws IOException
    {
        BufferedInputStream in = new BufferedInputStream(is);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            reader.close();
            in.close();
        }
        return sb.toString();
    }


	public ArrayList<Agency> getAgencies(){
		ArrayList<Agency> agencies = new ArrayList<Agency>();
		JSONObject[] results = getData("Agencies");

		if(results != null && results.length > 0){
			for(JSONObject agencyObject : results){
				agencies.add(new Agency(agencyObject));
			}
		}

		return agencies;
	}
}
