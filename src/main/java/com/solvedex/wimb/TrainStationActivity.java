/*
 * Shows upcoming train arrivals for one station and keeps them refreshed while it is on screen.
 * The station arrives as Gson JSON under the "stop" extra, written by the static helpers and
 * decoded in onCreate. From onResume to onPause or onStop a Timer starts a TrainStopTimesTask at
 * once and then at each refresh interval, and swipe-to-refresh starts one more. Each result comes
 * back through onStopTimesResult, which builds a new TrainStopTimesAdapter and swaps its list
 * fragment in. The floating button toggles the station's favorite state, and row actions return
 * through onSearchItemSelected and onStopTimesItemSelected.
 */
package com.solvedex.wimb;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TrainStationActivity extends BaseActivity implements OnStopTimesResult, OnSearchItemSelected, SwipeRefreshLayout.OnRefreshListener, OnStopTimesItemSelected
{
    /**
     * Key shared by every helper that writes the stop and by onCreate, which reads it.
     */
    private static String c_stopExtraName = "stop";
    /**
     * Decoded once in onCreate; each fetch sends its stop code.
     */
    private Stop m_currentStop;
    private Timer m_refreshTimer;
    private TimerTask m_timerTask;
    private FavoriteManager m_favoriteManager;
    /**
     * Replaced by a new adapter on every result and null until the first one arrives.
     */
    private TrainStopTimesAdapter m_stopTimesAdapter;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Same JSON under the same key that start writes, packed into a Bundle.
     */
    public static Bundle getExtras(Stop stop)
    {
        Bundle extras = new Bundle();
        Gson gson = new Gson();
        String json = gson.toJson(stop);
        extras.putString(c_stopExtraName, json);
        return extras;
    }

    /**
     * Same JSON in a map, in the form start(Context, HashMap) reads.
     */
    public static HashMap<String, String> getMap(Stop stop)
    {
        HashMap<String, String> extras = new HashMap<String, String>();
        Gson gson = new Gson();
        String json = gson.toJson(stop);
        extras.put(c_stopExtraName, json);
        return extras;
    }

    public static void start(Context context, HashMap<String, String> extras)
    {
        Intent intent = new Intent(context, TrainStationActivity.class);
        // Only the stop entry is copied; any other map entries are ignored. Unlike the Stop
        // overload, no FLAG_ACTIVITY_NEW_TASK is added.
        intent.putExtra(c_stopExtraName, extras.get(c_stopExtraName));
        context.startActivity(intent);
    }

    public static void start(Context context, Stop stop)
    {
        Intent intent = new Intent(context, TrainStationActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the activity be started from a context that is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Gson gson = new Gson();
        String json = gson.toJson(stop);
        intent.putExtra(c_stopExtraName, json);
        context.startActivity(intent);
    }

    protected void onStop()
    {
        // onStop follows onPause, so this can run twice; a repeated cancel on a Timer or TimerTask
        // has no effect.
        cancelTasks();
        super.onStop();
    }

    protected void onPause()
    {
        cancelTasks();
        super.onPause();
    }

    protected void onResume()
    {
        // A new Timer is built on each resume, so the old one must already be cancelled by
        // onPause.
        startRefreshTimer();
        super.onResume();
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_train_station);
        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("view_station", bundle);
        sendEventOnWidget();

        // Keeping the screen on is the default when the preference is unset.
        if (Util.LoadPreferencesBooleanDefault(this,"station_activity_screen_on", true))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        m_favoriteManager = FavoriteManager.getInst(this);
        Gson gson = new Gson();
        // The intent must carry the stop JSON written by one of the static helpers above.
        String json = getIntent().getStringExtra(c_stopExtraName);
        m_currentStop = gson.fromJson(json, Stop.class);

        String stopName = m_currentStop.getStop_name();
        String stopCity = m_currentStop.getStop_city();

        ((TextView)findViewById(R.id.stopName)).setText(stopName);
        ((TextView)findViewById(R.id.stopCity)).setText(stopCity);
        ((TextView)findViewById(R.id.stopCode)).setText("מספר תחנה " + m_currentStop.getStop_code());

        // The button's tint starts from the stored favorite state.
        setFavoriteButton(m_favoriteManager.isStopFavorite(m_currentStop));
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.favorite);
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Toggles the favorite: the tint changes first, then the stored state, and the
                // logged event carries the stop code under "stop_core".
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
                }
                else
                {
                    Snackbar.make(view, "הוספה נכשלה. נסה/י שוב בעוד כמה שניות", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        });

        // The spinner stays up until the first result closes it.
        startProgresBar();
    }

    public void click(View v)
    {
        // Only redraws rows; the adapter exists only after a result has arrived.
        m_stopTimesAdapter.notifyDataSetChanged();
    }

    public void onSearchItemSelected(String itemId, SearchType searchType, HashMap<String, String> extraParams)
    {
        // itemId is a row index; the adapter opens that row's action panel on the next draw only,
        // and needs a prior result to exist.
        m_stopTimesAdapter.setPosition(Integer.parseInt(itemId));
        m_stopTimesAdapter.notifyDataSetChanged();
    }

    private void cancelTasks()
    {
        // m_timerTask and m_refreshTimer stay null until the first onResume.
        if (m_timerTask != null)
            m_timerTask.cancel();
        if (m_refreshTimer != null)
            m_refreshTimer.cancel();
    }

    @Override
    public void onRefresh()
    {
        TrainStopTimesTask task = new TrainStopTimesTask(this);
        // A manual refresh runs alongside the timer and reports to the same callback.
        task.execute(m_currentStop.getStop_code());
    }

    private void startRefreshTimer()
    {
        m_refreshTimer = new Timer("refresh");
        TrainStationActivity listener = this;

        m_timerTask = new TimerTask() {

            // Kept so that cancel can also stop a fetch already in flight.
            TrainStopTimesTask m_task;

            @Override
            public void run() {
                m_task = new TrainStopTimesTask(listener);
                // Runs on the Timer's own thread, not the UI thread.
                m_task.execute(m_currentStop.getStop_code());
            }

            @Override
            public boolean cancel() {
                if (m_task != null)
                    m_task.cancel(true);

                return super.cancel();
            }
        };

        // The preference holds seconds as text, so "30" gives 30000 ms. A non-numeric value throws
        // NumberFormatException, and "0" gives a period Timer.schedule rejects with
        // IllegalArgumentException.
        int refreshInterval = Integer.parseInt(Util.LoadPreferencesStringDefault(this, "refresh_interval", "30")) * 1000;
        // Delay 0 means each resume fetches at once, then repeats at the interval.
        m_refreshTimer.schedule(m_timerTask, 0, refreshInterval);
    }

    private void sendEventOnWidget() {
        try {
            String origin = getIntent().getStringExtra("Origin");
            // The analytics event is logged only when the Origin extra is "Widget"; any exception
            // is recorded, not thrown.
            if (origin != null && origin.equals("Widget")) {
                Bundle bundle = new Bundle();
                mFirebaseAnalytics.logEvent("widget_click", bundle);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void setFavoriteButton(boolean favorite) {
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.favorite);
        if (favorite) {
            fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.favoriteOn)));
        } else {
            fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.favoriteOff)));
        }
    }

    private void closeProgresBar() {
        findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    private void startProgresBar() {
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
    }

    private void setEmptyView() {
        // Shows the empty message only; a list fragment added earlier is not removed.
        findViewById(R.id.no_result).setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTimesResult(List<VehicleJourney> journeys) {
        closeProgresBar();
        // The spinner is already hidden, so a null or empty result just shows the empty message.
        if (journeys == null || journeys.isEmpty()) {
            setEmptyView();
            return;
        }

        // The new adapter drops journeys that end at this station, so it can be empty even when
        // journeys is not.
        m_stopTimesAdapter = new TrainStopTimesAdapter(this, journeys, m_currentStop);

        if (m_stopTimesAdapter == null || isFinishing()) {
            return;
        }

        // Covers the case where every journey was filtered out.
        if (m_stopTimesAdapter.getCount() == 0){
            setEmptyView();
        }
        else
        {
            findViewById(R.id.no_result).setVisibility(View.GONE);
            // display list of stoptimes
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            trans.replace(R.id.list_frame, m_stopTimesAdapter.getListFragment());
            // A result can arrive after the activity state is saved, when commit would throw;
            // commitAllowingStateLoss avoids that.
            trans.commitAllowingStateLoss();
        }

    }

    @Override
    public void onStopTimesItemSelected(SearchType itemType, VehicleJourney journey) {
        // Only ROUTE opens a screen; other types, such as SCHEDULED_TIME sent by the adapter, do
        // nothing here.
        switch (itemType) {
            case ROUTE:
                SearchTrainActivity.start(this, journey.getRoute());
                break;
        }

    }
}
