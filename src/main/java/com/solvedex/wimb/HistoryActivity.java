/*
 * Shows the stored stop history as a list and lets the user clear it. onCreate wires the delete
 * button to a confirmation dialog. That dialog's positive button empties HistoryManager and
 * redraws the list. onResume redraws the list each time the screen comes back. setupStopsList is
 * the one place that reads the history and swaps the fragment in R.id.list_frame; it keeps
 * m_latestFragment so that a later empty history can remove that fragment. Picking a stop logs an
 * analytics event and opens StationActivity for it.
 */
package com.solvedex.wimb;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.List;

public class HistoryActivity extends BaseActivity implements OnSearchItemSelected {

    /**
     * The fragment last placed in R.id.list_frame by setupStopsList, or null when none is shown;
     * removal needs this exact instance.
     */
    private Fragment m_latestFragment;
    private FirebaseAnalytics mFirebaseAnalytics;

    public static void start(Context context) {
        Intent starter = new Intent(context, HistoryActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate runs, so the views already exist by then.
        setContentView(R.layout.activity_history);
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.delete_history);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(HistoryActivity.this)
                        .setMessage("לחיצה על מחק תמחק את כל ההיסטוריה. בטוח/ה?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("מחק", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                HistoryManager historyManager = HistoryManager.getInst(HistoryActivity.this);
                                historyManager.deleteAll();
                                // Redraws at once; with the history now empty, the empty view
                                // appears and the list fragment is removed.
                                setupStopsList();
                            }})
                        .setNegativeButton("בטל", null).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the history on every resume, so stops added while this screen was in the
        // background appear.
        setupStopsList();
    }

    /**
     * With no stops, this shows the empty view and drops the last list fragment. Otherwise a fresh
     * RouteFragment replaces R.id.list_frame and the empty view is hidden.
     */
    private void setupStopsList() {
        HistoryManager historyManager = HistoryManager.getInst(this);
        // getAllStops hands back a new list, so later history changes do not alter the list held
        // by this adapter.
        List<Stop> stops  = historyManager.getAllStops();
        View view = findViewById(R.id.empty_history);

        if (stops.isEmpty()) {
            view.setVisibility(View.VISIBLE);
            // No transaction is started on a finishing activity; commitAllowingStateLoss lets the
            // commit go through even if the activity's state was already saved.
            if (m_latestFragment != null && !isFinishing()) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.remove(m_latestFragment);
                ft.commitAllowingStateLoss();
                m_latestFragment = null;
            }
        } else {
            view.setVisibility(View.GONE);
            StopsAdapter adapter = new StopsAdapter(this,stops);
            if (!isFinishing()) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // A new RouteFragment and adapter are built on each refresh; replace drops
                // whatever fragment the frame held.
                m_latestFragment = new RouteFragment(adapter);
                ft.replace(R.id.list_frame, m_latestFragment);
                ft.commitAllowingStateLoss();
            }
        }
    }

    /**
     * The searchType argument is not read here: every item picked from the history is logged as a
     * HistoryStop and opened as a station.
     */
    @Override
    public void onSearchItemSelected(String searchTerm, SearchType searchType, HashMap<String, String> showOnMapMap) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, searchTerm);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "HistoryStop");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        StationActivity.start(this, searchTerm, showOnMapMap);
    }
}
