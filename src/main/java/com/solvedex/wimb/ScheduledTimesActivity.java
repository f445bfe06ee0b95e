/*
 * Shows the scheduled times of one or more routes at a stop, for a day chosen from the coming
 * week. start packs the stop as Gson JSON, plus route ids, name, destination and agency, into
 * intent extras, and onCreate reads them back to fill the header. Picking a day calls startSearch,
 * which runs a ScheduledTimesTask. The task's result arrives in onScheduledTimesResult, which
 * hides the progress bar and then either shows the no-result view or swaps in the adapter's list
 * fragment. The task is cancelled on pause and on stop, and a cancelled task is rerun on resume
 * with the last date searched.
 */
package com.solvedex.wimb;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ScheduledTimesActivity extends BaseActivity implements OnScheduledTimesResult, OnSearchItemSelected {
    /**
     * These extra keys are shared by both start methods and onCreate, so each value is read back
     * under the key it was put under.
     */
    private static String c_stopExtraName = "stop";
    private static String c_routeIdsExtraName = "routeIds";
    private static String c_routeNameExtraName = "routeName";
    private static String c_destinationExtraName = "destination";
    private static String c_agencyIdExtraName = "agencyId";

    private Stop m_currentStop;
    private String m_routeIds;
    /**
     * The last date passed to startSearch, kept so onResume can repeat that search.
     */
    private Date m_searchDate;

    private Fragment m_lastFragment;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Takes the route ids from the group as a comma-joined string, plus its short name,
     * destination and agency for the header.
     */
    public static void start(Context packageContext, Stop stop, RouteGroup route) {
        Intent intent = new Intent(packageContext, ScheduledTimesActivity.class);
        // The stop is serialized to JSON so it fits in a string extra; onCreate turns it back into
        // a Stop with Gson.
        intent.putExtra(c_stopExtraName, new Gson().toJson(stop));
        intent.putExtra(c_routeIdsExtraName, route.getRouteIds());
        intent.putExtra(c_routeNameExtraName, route.getRoute_short_name());
        intent.putExtra(c_destinationExtraName, route.getRoute_to());
        intent.putExtra(c_agencyIdExtraName, route.getAgency_id());
        packageContext.startActivity(intent);
    }
    public static void start(Context packageContext, Stop stop, String routeIds, String routeName, String routeTo, String agencyId) {
        Intent intent = new Intent(packageContext, ScheduledTimesActivity.class);
        intent.putExtra(c_stopExtraName, new Gson().toJson(stop));
        intent.putExtra(c_routeIdsExtraName, routeIds);
        intent.putExtra(c_routeNameExtraName, routeName);
        intent.putExtra(c_destinationExtraName, routeTo);
        intent.putExtra(c_agencyIdExtraName, agencyId);
        packageContext.startActivity(intent);
    }

    private ScheduledTimesTask m_scheduledTimesTask;

    /**
     * cancel(true) makes the task drop its result, so no fragment is added after the activity
     * pauses or stops; onResume runs that search again. A task that has finished is left alone.
     */
    private void cancelTasks() {
        if(m_scheduledTimesTask!=null && m_scheduledTimesTask.getStatus() != AsyncTask.Status.FINISHED)
            m_scheduledTimesTask.cancel(true);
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
        // Only a task cancelled by onPause or onStop is rerun. On first creation the task is still
        // null, and the spinner's selection starts the first search.
        if (m_scheduledTimesTask != null && m_scheduledTimesTask.isCancelled())
            startSearch(m_searchDate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_scheduled_times);
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        m_currentStop = new Gson().fromJson((getIntent().getStringExtra(c_stopExtraName)), Stop.class);
        String stopName = m_currentStop.getStop_name();
        String stopDesc = m_currentStop.getStop_desc();
        String stopCode = m_currentStop.getStop_code();

        // The progress bar stays up until the first search, started by the spinner's initial
        // selection, returns a result.
        startProgresBar();
        TextView textView = (TextView)findViewById(R.id.stopName);
        textView.setText(stopName);
        TextView descView = (TextView)findViewById(R.id.stopDesc);
        descView.setText(stopDesc);
        TextView stopCodeView = (TextView)findViewById(R.id.stopCode);
        stopCodeView.setText("מספר תחנה "+stopCode);

        Spinner spiner = (Spinner) findViewById(R.id.days);
        List<String> list = new ArrayList<>();
        final Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Builds seven labels with today first, so entry i is today plus i days.
        for (int i = 0; i < 7; i++){
            list.add(getDayString(calendar));
            calendar.add(Calendar.DATE, 1);
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spiner.setAdapter(dataAdapter);
        spiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The date is worked out again from now, with the spinner position as the day
                // offset, so position 2 means two days after the current day.
                final Date date = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.add(Calendar.DATE, position);
                startSearch(calendar.getTime());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        String agencyId = getIntent().getStringExtra(c_agencyIdExtraName);
        ((ImageView)findViewById(R.id.agencyIcon)).setImageResource(AgencyData.getAgencyRes(agencyId));

        String routeName = getIntent().getStringExtra(c_routeNameExtraName);
        ((TextView)findViewById(R.id.routeName)).setText(routeName);

        String destination = getIntent().getStringExtra(c_destinationExtraName);
        ((TextView)findViewById(R.id.destination)).setText("לכיוון "+ destination);

        // Passed unchanged as the first task parameter in every startSearch.
        m_routeIds = getIntent().getStringExtra(c_routeIdsExtraName);
    }



    /**
     * Builds a spinner label: the Hebrew day name for Calendar.DAY_OF_WEEK with a trailing space,
     * followed by the date as dd/MM/yyyy.
     */
    private String getDayString(Calendar calendar) {
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date date = calendar.getTime();
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        String dayString = null;
        switch (day){
            case Calendar.SUNDAY:
                dayString = "יום ראשון ";
                break;
            case Calendar.MONDAY:
                dayString = "יום שני ";
                break;
            case Calendar.TUESDAY:
                dayString = "יום שלישי ";
                break;
            case Calendar.WEDNESDAY:
                dayString = "יום רביעי ";
                break;
            case Calendar.THURSDAY:
                dayString = "יום חמישי ";
                break;
            case Calendar.FRIDAY:
                dayString = "יום שישי ";
                break;
            case Calendar.SATURDAY:
                dayString = "שבת ";
                break;
        }
        return dayString + dateFormat.format(date);
    }

    private void startSearch(Date date) {
        // Saved before the task starts so that a rerun from onResume uses the same day.
        m_searchDate = date;
        // Removing the old list first keeps the previous day's times from showing while the new
        // search runs.
        removeFragment();
        startProgresBar();
        // Locale.US keeps the digits of the yyyy-MM-dd date passed to the search in ASCII,
        // whatever the device locale.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
                Locale.US);
        m_scheduledTimesTask = new ScheduledTimesTask(this, this);
        // The order (route ids, stop code, date) is the params order that ScheduledTimesTask hands
        // to getScheduledTimes.
        m_scheduledTimesTask.execute(m_routeIds, m_currentStop.getStop_code(), dateFormat.format(date));
    }

    private void removeFragment() {
        if(m_lastFragment == null || isFinishing())
            return;
        FragmentTransaction fragmentTransaction =
                getFragmentManager().beginTransaction();
        fragmentTransaction.remove(m_lastFragment);
        // commitAllowingStateLoss does not throw when the activity's state has already been saved,
        // as commit would.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void closeProgresBar() {
        final View progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
    }

    private void startProgresBar() {
        final View progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScheduledTimesResult(ScheduledTimesAdapter adapter){
        closeProgresBar();
        // A null adapter comes from a failed task. In that case only the progress bar is hidden,
        // and the list removed in startSearch stays gone.
        if(adapter == null || isFinishing())
            return;
        if(adapter.isEmpty()) {
           findViewById(R.id.no_result).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.no_result).setVisibility(View.INVISIBLE);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction =
                    fragmentManager.beginTransaction();
            // Kept so the next startSearch can remove it.
            m_lastFragment = adapter.getListFragment();
            fragmentTransaction.replace(R.id.list_frame, m_lastFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Left empty because RouteFragment requires its host to implement this interface;
     * RouteFragment also ignores taps on the SCHEDULED_TIME rows shown here.
     */
    @Override
    public void onSearchItemSelected(String id, SearchType type, HashMap<String, String> map) {

    }
}
