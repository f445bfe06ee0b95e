/*
 * Lists the routes that serve one stop, which arrives as a Gson JSON extra. onCreate fills the
 * header and starts a StopRoutesTask. onSearchResult puts the returned list fragment into
 * list_frame. A search that is cancelled by pausing is run again on resume. Choosing a route opens
 * ScheduledTimesActivity for this stop.
 */
package com.solvedex.wimb;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.util.HashMap;

public class StationRoutesActivity extends BaseActivity implements OnSearchResult, OnSearchItemSelected {

	/**
	 * Must match the key StationActivity uses, since both screens decode the same stop JSON.
	 */
	private static String c_stopExtraName = "stop";

	/**
	 * Key for route JSON. getRouteAdditionalParameters writes it and onSearchItemSelected reads
	 * it.
	 */
	private static String c_routeExtraName = "route";

	/**
	 * The latest routes search. onResume checks its cancelled state to decide whether to search
	 * again.
	 */
	private StopRoutesTask m_stopRoutesTask;

	private Stop m_currentStop;

	private FirebaseAnalytics mFirebaseAnalytics;


	public static void start(Context caller, Stop stop) {
		Intent intent = new Intent(caller, StationRoutesActivity.class);
		intent.putExtra(c_stopExtraName, new Gson().toJson(stop));
		caller.startActivity(intent);
	}


	/**
	 * Runs in both onPause and onStop, so the routes search is cancelled once the screen is left,
	 * and onResume runs it again. A search that has finished is left alone.
	 */
	private void cancelTasks() {
		if (m_stopRoutesTask != null && m_stopRoutesTask.getStatus() != AsyncTask.Status.FINISHED) m_stopRoutesTask.cancel(true);
	}

	@Override
	protected void onStop() {
		cancelTasks();
		super.onStop();
	}

	@Override
	protected void onPause() {
		cancelTasks();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts only a cancelled search. On the first resume after onCreate the task is
		// running, not cancelled, so no second search starts. A finished search is not repeated.
		if (m_stopRoutesTask != null && m_stopRoutesTask.isCancelled()) startSearch();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_station_routes);
		super.onCreate(savedInstanceState);

		//Get Firebase Analytics instance
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		m_currentStop = new Gson().fromJson(getIntent().getStringExtra(c_stopExtraName), Stop.class);

		String name = m_currentStop.getStop_name();
		String desc = m_currentStop.getStop_desc();
		String code = m_currentStop.getStop_code();

		startProgresBar();
		((TextView) findViewById(R.id.stopName)).setText(name);
		((TextView) findViewById(R.id.stopDesc)).setText(desc);
		((TextView) findViewById(R.id.stopCode)).setText("מספר תחנה " + code);


		startSearch();
	}

	private void startSearch() {
		// A new task replaces the field each time. The old one is not cancelled here.
		startProgresBar();
		m_stopRoutesTask = new StopRoutesTask(this, this);
		m_stopRoutesTask.execute(m_currentStop.getStop_code());
	}

	private void closeProgresBar() {
		findViewById(R.id.progressBar).setVisibility(View.GONE);
	}

	private void startProgresBar() {
		findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
	}


	public static HashMap<String, String> getRouteAdditionalParameters(Route route) {
		HashMap<String, String> parameters = new HashMap<>();
		parameters.put(c_routeExtraName, new Gson().toJson(route));
		return parameters;
	}


	@Override
	public void onSearchItemSelected(String tag, SearchType searchType, HashMap<String, String> parameters) {
		// The JSON is written from a Route but decoded here as a RouteGroup, so the two types must
		// share the field names Gson maps.
		RouteGroup route = new Gson().fromJson(parameters.get(c_routeExtraName), RouteGroup.class);
		ScheduledTimesActivity.start(this, m_currentStop, route);
	}


	@Override
	public void onSearchResult(SearchResults result) {
		closeProgresBar();
		// Skips the fragment swap once the activity is finishing. commitAllowingStateLoss lets the
		// commit go through even after the instance state has been saved.
		if (result != null && !isFinishing()) {
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.list_frame, result.getListFragment());
			fragmentTransaction.commitAllowingStateLoss();
		}
	}


}
