/*
 * Shows live arrival times for one stop, passed in as a Gson JSON string under the "stop" extra,
 * and refreshes them on a timer while the screen is visible. onCreate decodes the stop, records it
 * in history, fills the header and wires the buttons. onResume starts a Timer that runs a
 * StopTimesTask with this activity as its result listener, and onPause and onStop cancel it.
 * onStopTimesResult merges each new result with still-upcoming entries from the previous adapter,
 * then hands a fresh adapter to ListMapFragmentManager. When an interstitial ad is loaded, it is
 * shown before the routes and scheduled-times screens open.
 */
package com.solvedex.wimb;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StationActivity extends BaseActivity implements OnStopTimesResult, OnSearchItemSelected, ActivityCompat.OnRequestPermissionsResultCallback, SwipeRefreshLayout.OnRefreshListener, OnStopTimesItemSelected {

	/**
	 * Key for the stop's JSON in intents, maps and bundles. getMap, both start methods, getExtras
	 * and onCreate must all agree on it.
	 */
	private static String c_stopExtraName = "stop";

	/**
	 * Stays null until the first non-empty result, and is replaced on every later one.
	 * onSearchItemSelected and click assume a result has already arrived.
	 */
	private StopTimesAdapter m_stopTimesAdapter;

	private Stop m_currentStop;

	/**
	 * A new Timer and task are created on each resume, because a cancelled java.util.Timer cannot
	 * schedule again.
	 */
	private Timer m_refreshTimer;

	private TimerTask m_timerTask;

	/**
	 * Loaded in onCreate and reloaded after each close, so the next gated navigation can show an
	 * ad.
	 */
	private InterstitialAd mInterstitialAd;

	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Built in a field initializer with this activity as its owner, before onCreate runs.
	 */
	private ListMapFragmentManager m_listMapFragmentManager = new ListMapFragmentManager(this);
	private FavoriteManager m_favoriteManager;

	/**
	 * Builds the parameter map that start(Context, String, HashMap) reads. The stop goes in as
	 * JSON under the same key onCreate decodes.
	 */
	public static HashMap<String, String> getMap(Stop stop) {
		HashMap<String, String> map = new HashMap<>();
		map.put(c_stopExtraName, new Gson().toJson(stop));
		return map;
	}

	/**
	 * Copies only the stop entry from extraParameters into the intent.
	 */
	public static void start(Context caller, String id, HashMap<String, String> extraParameters) {
		Intent intent = new Intent(caller, StationActivity.class);
		intent.putExtra(c_stopExtraName, extraParameters.get(c_stopExtraName));
		caller.startActivity(intent);
	}

	/**
	 * newTask adds FLAG_ACTIVITY_NEW_TASK, which Android requires when the caller context is not
	 * an Activity.
	 */
	public static void start(Context caller, Stop stop, boolean newTask) {
		Intent intent = new Intent(caller, StationActivity.class);
		if (newTask) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra(c_stopExtraName, new Gson().toJson(stop));
		caller.startActivity(intent);
	}

	/**
	 * Same JSON encoding as start, but delivered as a Bundle for callers that build their own
	 * intent.
	 */
	public static Bundle getExtras(Stop stop) {
		Bundle extras = new Bundle();
		extras.putString(c_stopExtraName, new Gson().toJson(stop));
		return extras;
	}


	/**
	 * Cancelling the timer task also cancels its in-flight StopTimesTask, and the timer's thread
	 * ends. It runs from both onPause and onStop, so it may run twice in a row.
	 */
	private void cancelTasks() {
		if (m_timerTask != null) m_timerTask.cancel();
		if (m_refreshTimer != null) m_refreshTimer.cancel();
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
		// Each resume schedules a fresh timer with zero delay, so a fetch starts as soon as the
		// screen returns.
		startRefreshTimer();
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_station);
		super.onCreate(savedInstanceState);
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstatialAdUnitId));
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
		// Keeping the screen on is the default; only a stored false for this preference turns it
		// off.
		if (Util.LoadPreferencesBooleanDefault(this, "station_activity_screen_on", true)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		//Get Firebase Analytics instance
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// Must run after mFirebaseAnalytics is assigned, because it logs through that field.
		sendEventOnWidget();

		Bundle bundle = new Bundle();
		this.mFirebaseAnalytics.logEvent("view_station", bundle);

		m_favoriteManager = FavoriteManager.getInst(this);

		// The activity needs the stop extra. Everything below, and the timer task, dereferences
		// m_currentStop.
		m_currentStop = new Gson().fromJson(getIntent().getStringExtra(c_stopExtraName), Stop.class);

		HistoryManager.getInst(this).addHistory(m_currentStop);

		String name = m_currentStop.getStop_name();
		String desc = m_currentStop.getStop_desc();

		// The spinner stays until onStopTimesResult closes it, which happens on an empty result
		// too.
		startProgresBar();
		((TextView) findViewById(R.id.stopName)).setText(name);
		((TextView) findViewById(R.id.stopDesc)).setText(desc);
		((TextView) findViewById(R.id.stopCode)).setText("מספר תחנה " + m_currentStop.getStop_code());
		// The initial tint comes from the stored favorite state. The click handler re-reads that
		// state on every press instead of caching it.
		setFavoriteButton(m_favoriteManager.isStopFavorite(m_currentStop));

		FloatingActionButton fab = findViewById(R.id.favorite);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Toggles the favorite. The tint changes before FavoriteManager is updated, and
				// each branch logs its own analytics event with the stop code.
				if (m_currentStop != null) {
					if (m_favoriteManager.isStopFavorite(m_currentStop)) {
						setFavoriteButton(false);
						m_favoriteManager.removeFavorite(m_currentStop);
						Snackbar.make(view, "תחנה הוסרה מרשימת התחנות המועדפות", Snackbar.LENGTH_LONG)
								.setAction("Action", null).show();
						Bundle bundle = new Bundle();
						bundle.putString("stop_core", m_currentStop.getStop_code());
						mFirebaseAnalytics.logEvent("RemoveFavorite", bundle);
					} else {
						setFavoriteButton(true);
						m_favoriteManager.addFavorite(m_currentStop);
						Snackbar.make(view, "התחנה נוספה לרשימת התחנות המועדפות", Snackbar.LENGTH_LONG)
								.setAction("Action", null).show();
						Bundle bundle = new Bundle();
						bundle.putString("stop_core", m_currentStop.getStop_code());
						mFirebaseAnalytics.logEvent("save_favorite", bundle);
					}
				} else {
					Snackbar.make(view, "הוספה נכשלה. נסה/י שוב בעוד כמה שניות", Snackbar.LENGTH_LONG)
							.setAction("Action", null).show();
				}
			}
		});

		fab = findViewById(R.id.scheduled_times);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The listener is replaced on every click so closing the ad opens this screen. A
				// new ad is then requested so a later tap can show one.
				mInterstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						mInterstitialAd.loadAd(new AdRequest.Builder().build());
						openStationRoutesActivity();
					}
				});

				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				} else {
					// No ad is ready, so the routes screen opens at once and the listener set
					// above stays unused until an ad is shown.
					openStationRoutesActivity();
				}
			}
		});

		fab = findViewById(R.id.mapOrList);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the current adapter, which is still null if no result has arrived yet.
				m_listMapFragmentManager.switchView(m_stopTimesAdapter);
			}
		});

		final Context context = this;
		findViewById(R.id.no_location).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for location permission. The answer arrives in onRequestPermissionsResult,
				// which refetches on a grant.
				WimbLocationManager.getInst().requestPermission(context);
			}
		});
	}

	private void openStationRoutesActivity() {
		StationRoutesActivity.start(this, m_currentStop);
	}

	/**
	 * Logs widget_click only when the Origin extra is exactly "Widget". Any exception is sent to
	 * Crashlytics and does not stop onCreate.
	 */
	private void sendEventOnWidget() {
		try {
			String origin = getIntent().getStringExtra("Origin");
			if (origin != null && origin.equals("Widget")) {
				Bundle bundle = new Bundle();
				this.mFirebaseAnalytics.logEvent("widget_click", bundle);
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	private void startRefreshTimer() {
		m_refreshTimer = new Timer("refresh");
		final OnStopTimesResult listener = this;
		m_timerTask = new TimerTask() {
			// Holds the latest StopTimesTask so cancel can stop it. Each run overwrites it, so
			// only the newest task gets cancelled.
			private StopTimesTask m_task;

			@Override
			public void run() {
				// Runs on the Timer's own thread, once per period.
				m_task = new StopTimesTask(listener);
				m_task.execute(m_currentStop.getStop_code());
			}

			@Override
			public boolean cancel() {
				if (m_task != null) m_task.cancel(true);
				return super.cancel();
			}
		};

		// The interval is stored as a string in seconds. A non-numeric value makes parseInt throw.
		// With the default "30", the period is 30 * 1000 = 30000 ms, and the first run has no
		// delay.
		String interval = Util.LoadPreferencesStringDefault(this, "refresh_interval", "30");
		int refreshInterval = Integer.parseInt(interval);

		// Start the timer but only run the run method on a schedule.
		m_refreshTimer.schedule(m_timerTask, 0, refreshInterval * 1000);
	}


	/**
	 * Changes only the button tint; the favorite data is untouched.
	 */
	private void setFavoriteButton(boolean isFavorite) {
		FloatingActionButton fab = findViewById(R.id.favorite);
		if (isFavorite) {
			fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.favoriteOn)));
		} else {
			fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.favoriteOff)));
		}
	}

	/**
	 * A null or empty result shows the no-result view and leaves the current list untouched; any
	 * other result hides it.
	 */
	@Override
	public void onStopTimesResult(List<VehicleJourney> result) {
		closeProgresBar();
		if (result == null || result.isEmpty()) {
			findViewById(R.id.no_result).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.no_result).setVisibility(View.GONE);
			// Entries are keyed by DatedVehicleJourneyRef plus published line name. Old entries
			// are kept only if their expected arrival is still ahead and their ref is not "0". New
			// results are put last, so they overwrite old entries with the same key. Example: an
			// old entry with ref "12" on line "5", due in 3 minutes, stays unless the new result
			// also has "12" and "5", in which case the new entry replaces it.
			HashMap<String, VehicleJourney> results = new HashMap<String, VehicleJourney>();
			if (m_stopTimesAdapter != null) {
				Date currentTime = new Date();
				for (VehicleJourney inlineItem : m_stopTimesAdapter.getList()) {
					if (inlineItem.MonitoredCall.getExpectedArrivalTime().after(currentTime) && !inlineItem.FramedVehicleJourneyRef.getDatedVehicleJourneyRef().equals("0")) {
						results.put(inlineItem.FramedVehicleJourneyRef.getDatedVehicleJourneyRef() + inlineItem.getPublishedLineName(), inlineItem);
					}
				}
			}
			for (VehicleJourney inlineItem : result) {
				results.put(inlineItem.FramedVehicleJourneyRef.getDatedVehicleJourneyRef() + inlineItem.getPublishedLineName(), inlineItem);
			}

			// A new adapter is built on every result. Its order is whatever HashMap.values()
			// yields, not arrival order.
			m_stopTimesAdapter = new StopTimesAdapter(this, new ArrayList<VehicleJourney>(results.values()), m_currentStop);
			m_listMapFragmentManager.setupCurrentView(m_stopTimesAdapter);
		}

	}

	@Override
	public void onSearchItemSelected(String tag, SearchType searchType, HashMap<String, String> parameters) {
		// The tag must be a decimal position; a non-numeric tag throws NumberFormatException.
		m_stopTimesAdapter.setPosition(Integer.parseInt(tag));
		m_stopTimesAdapter.notifyDataSetChanged();
	}

	/**
	 * Redraws the list from the current adapter without fetching.
	 */
	public void click(View view) {
		m_stopTimesAdapter.notifyDataSetChanged();
	}

	private void closeProgresBar() {
		findViewById(R.id.progressBar).setVisibility(View.GONE);
	}

	private void startProgresBar() {
		findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first permission in the result is checked; an interrupted request has none. A
		// grant triggers an immediate fetch outside the timer.
		if (permissions.length > 0 && permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				new StopTimesTask(this).execute(m_currentStop.getStop_code());
			}
		}
	}

	@Override
	public void onRefresh() {
		// Swipe refresh fetches right away. This task is not tracked, so cancelTasks does not stop
		// it.
		new StopTimesTask(this).execute(m_currentStop.getStop_code());
	}


	@Override
	public void onStopTimesItemSelected(SearchType searchType, final VehicleJourney vehicleJourney) {

		// Only ROUTE and SCHEDULED_TIME are handled; any other search type does nothing.
		switch (searchType) {
			case ROUTE: {
				MainActivity.start(this, searchType, vehicleJourney.getLineRef());
				break;
			}
			case SCHEDULED_TIME: {
				// Same ad gating as the scheduled_times button: the listener is replaced, an ad is
				// shown if loaded, otherwise the screen opens directly.
				mInterstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						mInterstitialAd.loadAd(new AdRequest.Builder().build());
						openScheduedTimesActivity(vehicleJourney);
					}
				});

				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				} else {
					openScheduedTimesActivity(vehicleJourney);
				}
				break;
			}
		}
	}

	/**
	 * Passes the journey's line ref, published line name, destination and operator along with the
	 * current stop.
	 */
	private void openScheduedTimesActivity(VehicleJourney vehicleJourney) {
		ScheduledTimesActivity.start(this, m_currentStop, vehicleJourney.getLineRef(), vehicleJourney.getPublishedLineName(), vehicleJourney.getDestinationName(), vehicleJourney.getOperatorRef());
	}


}
