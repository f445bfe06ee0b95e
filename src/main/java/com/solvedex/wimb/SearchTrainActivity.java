/*
 * Screen listing train stations that the user filters by typing and picks to open
 * TrainStationActivity. Stops arrive in one of two ways. start with a list serializes the stops to
 * JSON in an intent extra, which onCreate decodes directly. start without one makes onCreate run a
 * TRAIN_STATION SearchTask behind a progress bar and fill the list in onSearchResult. Either way,
 * the list fragment comes from the TrainStopsAdapter held in m_currentStops.
 */
package com.solvedex.wimb;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class SearchTrainActivity  extends BaseActivity implements OnSearchResult, OnSearchItemSelected {
	
	private SearchManager m_searchManager;
	private TrainStopsAdapter m_currentStops;
	private SearchTask m_searchTask;
	private static String c_stopsListExtraName = "StopsList";

	public static void start(Context context, List<Stop> drivingStops){
		Intent starter = new Intent(context, SearchTrainActivity.class);
		String stopsListStr = new Gson().toJson(drivingStops);
		starter.putExtra(c_stopsListExtraName, stopsListStr);
		context.startActivity(starter);
	}

	public static void start(Context context){
		Intent starter = new Intent(context, SearchTrainActivity.class);
		context.startActivity(starter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search_train);
		super.onCreate(savedInstanceState);

		final EditText searchBox = (EditText)findViewById(R.id.search_text);
		searchBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Typing before the stops arrive does nothing because m_currentStops is still
				// null, and that text is not applied once the list is set.
				if(m_currentStops != null)
					m_currentStops.getFilter().filter(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

		});

		searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				// The keyboard is shown 50 ms after focus is gained and toggled 50 ms after it is
				// lost, both posted through the search box's message queue.
				if(b)
					searchBox.postDelayed(new Runnable() {
						@Override
						public void run() {

							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(searchBox, 0);
						}
					}, 50);
				else
					searchBox.postDelayed(new Runnable() {
						@Override
						public void run() {
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
						}
					}, 50);
			}
		});

		String stopsListStr = getIntent().getStringExtra(c_stopsListExtraName);
		// An absent or empty extra means no stops were passed, so the full train-station list is
		// fetched. The empty query text is not used by that search type.
		if(stopsListStr == null || stopsListStr.equals("")) {
			//Stop Search
			startProgresBar();

			m_searchManager = new SearchManager(this);
			// Search for train stations
			m_searchTask = new SearchTask(SearchType.TRAIN_STATION, m_searchManager, this);
			m_searchTask.execute("");
		}
		else{
			//Stops passed
			Type type = new TypeToken<List<Stop>>(){}.getType();
			List<Stop> drivingStops = new Gson().fromJson(stopsListStr, type);
			m_currentStops = new TrainStopsAdapter(this, drivingStops);
			setupList();
		}
	}

	private void closeProgresBar(){
		View progressBar = findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
	}

	private void startProgresBar(){
		View progressBar = findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSearchResult(SearchResults result) {
		closeProgresBar();

		View noResult = findViewById(R.id.no_result);
		if(result == null || result.isEmpty())
			noResult.setVisibility(View.VISIBLE);
		else
			noResult.setVisibility(View.GONE);
		// A null result from a failed search keeps the current list and only shows the no-result
		// view.
		if(result == null)
			return;

		// The cast holds because the TRAIN_STATION search builds a TrainStopsAdapter.
		m_currentStops = (TrainStopsAdapter)result;
		setupList();
	}

	private void setupList() {
		changeFragment(m_currentStops.getListFragment());
	}

	private void changeFragment(Fragment newFragment){
		if(newFragment == null || this.isFinishing())
			return;

		FragmentTransaction t = this.getFragmentManager().beginTransaction();
		t.replace(R.id.list_frame, newFragment);
		// Allowing state loss lets a result that arrives after the activity saved its state still
		// replace the list instead of throwing.
		t.commitAllowingStateLoss();
	}

	@Override
	public void onSearchItemSelected(String key, SearchType searchType,
			HashMap<String, String> extraParams) {
		TrainStationActivity.start(this, extraParams);
	}
	
}
