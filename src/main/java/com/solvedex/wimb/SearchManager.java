/*
 * Turns a SearchType and query text into a SearchResults adapter by calling the matching
 * SearchClient query and choosing a sort order. The result is kept for getLastSearchResults.
 * SearchTask calls search from its background work because the client calls block. The location
 * panel update is therefore posted back to the UI thread.
 */
package com.solvedex.wimb;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchManager {
	private SearchClient m_client;
	private Context m_context;			
	
	private SearchResults m_lastSearchResults = null;
	
	public SearchResults getLastSearchResults(){
		return m_lastSearchResults;
	}

	public SearchManager(Context context) {
		super();
		m_context = context;
		m_client = new SearchClient();
	}


	public SearchResults search(SearchType type, String searchText) {
		SearchResults searchResults = null;

		// Types without a case here, such as STOP_TIME and SCHEDULED_TIME, leave searchResults
		// null, and that null is stored and returned.
		switch (type) {
			case ROUTE_NUM: {
				List<Route> routes = m_client.getRoutes(searchText);
				searchResults = new RouteAdapter(m_context, routes, new RouteComparator(searchText));
				break;
			}
			case ROUTE: {
				List<Stop> stops = m_client.getStopsByRoute(searchText);
				searchResults = new StopsAdapter(m_context, stops, new StopComparatorBySequence());
				break;
			}
			case STATION: {
				List<Stop> stops = m_client.getStops(searchText);
				searchResults = new StopsAdapter(m_context, stops, new StopComparatorByStopCode(searchText));
				break;
			}
			case TRAIN_STATION: {
				List<Stop> stops = m_client.getAllTrainStops();
				Collections.sort(stops, new TrainStopComparator());
				searchResults = new TrainStopsAdapter(m_context, stops);
				break;
			}
			case LOCATION: {
				List <Stop> stops;
				boolean showGpsDialog = false;
				WimbLocationManager manager = WimbLocationManager.getInst();

				Location location = manager.getLastKnownLocation(m_context);
				// Without a known location no request is made. The no-location panel is shown only
				// when GPS is off or lacks permission, and hidden otherwise.
				if (location == null) {
					stops = new ArrayList<>();
					showGpsDialog = !manager.isGpsEnabledWithPermission(m_context);
				} else
					stops = m_client.getStopsByLocation(location.getLatitude(), location.getLongitude());

				showMessage(showGpsDialog);

				searchResults = new StopsAdapter(m_context, stops);
				break;
			}

		}

		m_lastSearchResults = searchResults;

		return searchResults;
	}

	/**
	 * m_context must be an Activity, since it is cast to reach runOnUiThread and the no_location
	 * view.
	 */
	private void showMessage(final boolean showGpsMessage) {
		((Activity) m_context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View noLocationPanel = ((Activity) m_context).findViewById(R.id.no_location);
				noLocationPanel.setVisibility(showGpsMessage ? View.VISIBLE : View.GONE);
			}
		});
	}
}
