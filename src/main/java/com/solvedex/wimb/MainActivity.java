/*
 * Runs a search, shows its results and lets the user drill down through them. The type comes from
 * the intent and the term from the intent or the search box. startSearch logs the search, shows
 * the progress bar, removes the search box and passes the term to a SearchTask, which reports back
 * through onSearchResult. Each result replaces the fragment in R.id.list_frame. Picking a
 * non-station item pushes the current result onto m_resultStack and starts a new search; back pops
 * that stack to show earlier results again. The running task is cancelled on pause and on stop,
 * and onResume reruns it from the saved term and type.
 */
package com.solvedex.wimb;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Stack;

public class MainActivity extends BaseActivity implements OnSearchItemSelected, OnSearchResult, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * The activity captured as the result listener that each SearchTask reports to.
     */
    final OnSearchResult onSearchResult = this;
    private static String c_searchTermName = "searchTerm";
    private static String c_searchTypeName = "searchType";
    private ListMapFragmentManager m_listMapFragmentManager;
    private SearchTask m_searchTask;
    /**
     * The term and type of the latest task, kept so that onResume can rerun a cancelled search.
     */
    private String m_searchTaskTerm;
    private SearchType m_searchTaskType;
    private EditText m_searchBox;
    private Context m_context;
    private SearchManager m_searchManager;
    private SearchResults m_currentResult;
    private Fragment m_currentFragment;
    private SearchType m_searchType;
    /**
     * Earlier results, newest on top, that back walks through.
     */
    private Stack<SearchResults> m_resultStack;
    private FirebaseAnalytics mFirebaseAnalytics;

    public static void start(Context context, SearchType searchType, String searchTerm) {
        Intent starter = new Intent(context, MainActivity.class);
        starter.putExtra(c_searchTypeName, searchType.toString());
        starter.putExtra(c_searchTermName, searchTerm);
        context.startActivity(starter);
    }

    public static void start(Context context, SearchType searchType) {
        Intent starter = new Intent(context, MainActivity.class);
        starter.putExtra(c_searchTypeName, searchType.toString());
        context.startActivity(starter);
    }

    public MainActivity() {
        // Built in the constructor; ListMapFragmentManager only stores the activity at this point,
        // so no view is looked up before onCreate.
        m_listMapFragmentManager = new ListMapFragmentManager(this);
        m_resultStack = new Stack<SearchResults>();
    }

    @Override
    public void onBackPressed() {
        // With no earlier result left, back closes the activity.
        if (m_resultStack.empty()) {
            finish();
        } else {
            SearchResults searchResults=m_resultStack.pop();
            if (searchResults instanceof StopsAdapter) {
                // if last route was stops
                // then we can support map view
                // show the button
                changeMapOrListButton(true);
            } else {
                // no route to map view (yet)
                // so hide button
                changeMapOrListButton(false);
            }
            // Shows the popped result through the same path as a new result, which restores
            // m_currentResult and the label; the popped result is not pushed again.
            onSearchResult(searchResults);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_main);
        // The layout is set before super.onCreate runs, so the views already exist by then.
        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        m_searchManager = new SearchManager(this);
        // Sets m_searchType from the intent before any search can start, since startSearch reads
        // it.
        setupSearchView();
        m_context = this;

        Button searchButton = (Button) findViewById(R.id.search_button);
        m_searchBox = (EditText) findViewById(R.id.search_text);
        m_searchBox.setOnKeyListener(new View.OnKeyListener()  {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {


                // Only the key-down event triggers a search, so one Enter press runs one search;
                // returning true consumes the key.
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) ||
                                keyCode == KeyEvent.KEYCODE_ENTER)) {

                    // Perform action on key press
                    startSearchFromSearchBox();
                    return true;
                }
                return false;
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearchFromSearchBox();
            }
        });

        View fab = findViewById(R.id.mapOrList);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_listMapFragmentManager.switchView(m_currentResult);
            }
        });

        View no_location = findViewById(R.id.no_location);
        no_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the no-location view asks for the location permission; the answer
                // arrives in onRequestPermissionsResult.
                WimbLocationManager.getInst().requestPermission(m_context);
            }
        });

        String searchTerm = getIntent().getStringExtra(c_searchTermName);
        if (searchTerm != null && !searchTerm.isEmpty()) {
            // A term passed in the intent starts a search at once and skips showing the keyboard.
            startSearch(searchTerm);
        } else {
            m_searchBox.requestFocus();
            m_searchBox.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) m_context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(m_searchBox, 0);
                }
            }, 200);
        }
    }

    private void startSearchFromSearchBox() {
        InputMethodManager imm = (InputMethodManager) m_context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // getSystemService may return null, so hiding the keyboard is skipped in that case.
        if (imm != null) {
            imm.hideSoftInputFromWindow(m_searchBox.getWindowToken(), 0);
        }

        String searchTerm = m_searchBox.getText().toString();
        // Empty text only hides the keyboard; text made only of spaces still starts a search.
        if (!searchTerm.isEmpty()) {
            startSearch(searchTerm);
        }
    }

    private void startSearch(String searchTerm) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, searchTerm);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
        startProgresBar();
        // Removes the R.id.l layout from its parent for good; later calls find nothing to remove
        // and skip it.
        removeSearchBox();
        // Always uses the type from the intent, not the type of any earlier result.
        executeSearch(searchTerm, m_searchType);
    }

    private void removeSearchBox() {
        RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.l);
        if (relativeLayout != null) {
            ((ViewGroup)relativeLayout.getParent()).removeView(relativeLayout);
        }
    }

    private void setupSearchView() {
        String searchType = getIntent().getStringExtra(c_searchTypeName);
        if (searchType != null && !searchType.isEmpty()) {
            // valueOf throws if the extra does not name a SearchType constant.
            m_searchType = SearchType.valueOf(searchType);
        } else {
            m_searchType = SearchType.ROUTE_NUM;
        }

        // For LOCATION the label stays as the layout sets it.
        if (m_searchType == SearchType.LOCATION) {
            // selecting location from map if we already here
            // or searching for stops with no params
            return;
        }

        int resourceId = getSearchTypeLabelResourceId(m_searchType);
        TextView searchLabelTextView = ((TextView)findViewById(R.id.search_label));
        searchLabelTextView.setText(resourceId);
    }

    private int getSearchTypeLabelResourceId(SearchType searchType) {
        int resId;

        switch (searchType) {
            case LOCATION:
                resId = R.string.search_type_location;
                break;
            case STATION:
                resId = R.string.search_type_station;
                break;
            default:
                resId = R.string.search_type_bus_number;
                break;
        }

        return resId;
    }

    private void changeMapOrListButton(boolean visible) {
        View fab = findViewById(R.id.mapOrList);
        if (visible) {
            fab.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            fab.setVisibility(View.INVISIBLE);
        }
    }

    private void executeSearch(String searchTerm, SearchType searchType) {
        // Enable when searching types that have more then list option
        changeMapOrListButton(searchType == SearchType.ROUTE || searchType == SearchType.LOCATION);
        // A new task is made each time because an AsyncTask runs only once; that is also why
        // onResume calls this method rather than re-executing the cancelled task.
        m_searchTask = new SearchTask(searchType, m_searchManager, onSearchResult);
        m_searchTaskTerm = searchTerm;
        m_searchTaskType = searchType;
        m_searchTask.execute(searchTerm);
    }

    private void cancelTask() {
        if (m_searchTask != null && m_searchTask.getStatus() != AsyncTask.Status.FINISHED) {
            // Runs on both pause and stop. Cancelling a task that is already cancelled changes
            // nothing; onResume runs the cancelled search again.
            m_searchTask.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a cancelled task is rerun; a search that finished before the pause is not repeated.
        if (m_searchTask != null && m_searchTask.isCancelled()) {
            executeSearch(m_searchTaskTerm, m_searchTaskType);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancelTask();
    }

    @Override
    protected void onStop() {
        super.onStop();
        cancelTask();
    }

    @Override
    public void onSearchItemSelected(String termToSearch, SearchType searchType, HashMap<String, String> showOnMapMap) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, searchType.toString());
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, termToSearch);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        // Station items open StationActivity; every other type is searched again inside this
        // activity.
        if (searchType == SearchType.STATION) {
            StationActivity.start(this, termToSearch, showOnMapMap);
        } else {
            // On the first search there is no current result to push, and the progress bar is not
            // started from here.
            if (m_currentResult != null) {
                m_resultStack.push(m_currentResult);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Clears the shown list while the new search runs.
                ft.remove(m_currentFragment);
                ft.commitAllowingStateLoss();
                startProgresBar();
            }

            executeSearch(termToSearch, searchType);
        }
    }

    @Override
    public void onSearchResult(SearchResults searchResults) {
        closeProgresBar();
        View view = findViewById(R.id.no_result);

        // Both null and empty results show no_result; an empty result is still displayed below,
        // while null returns early and leaves the previous fragment and label in place.
        if (searchResults == null || searchResults.isEmpty()) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }

        if (searchResults == null) {
            return;
        }

        m_currentResult = searchResults;
        // The list fragment is shown first, even if the toggle was last on MAP;
        // ListMapFragmentManager's stored type is left unchanged.
        m_currentFragment = searchResults.getListFragment();
        changeFragment(m_currentFragment);
        int resultsLabelResourceId = searchResults.getResultsLabelResourceId();
        setupResultsLabel(resultsLabelResourceId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // An interrupted request delivers no permissions.
        if (permissions.length > 0 && permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION) &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only the first requested permission is checked. A grant starts a search with the
            // type from the intent.
            startSearch("0");
        }
    }

    private void changeFragment(Fragment fragment) {
        FragmentTransaction transaction;
        // A null fragment or a finishing activity leaves the frame unchanged.
        if (fragment != null && !isFinishing()) {
            transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.list_frame, fragment);
            transaction.commitAllowingStateLoss();
        }
    }
    private void closeProgresBar() {
        findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    private void startProgresBar() {
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
    }

    private void setupResultsLabel(int resid) {
        TextView labelTextView;
        labelTextView = ((TextView)findViewById(R.id.results_label));
        labelTextView.setText(resid);
    }
}
