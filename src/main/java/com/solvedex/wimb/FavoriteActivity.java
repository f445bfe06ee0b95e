package com.solvedex.wimb;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import java.util.HashMap;
import java.util.List;

/**
 * Lists the favourite stops of FavoriteManager and opens each on its own screen: a train station
 * on TrainStationActivity, any other stop on StationActivity.
 */
public class FavoriteActivity extends BaseActivity implements OnSearchItemSelected {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_favorite);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, so a favourite changed on a station screen shows on return.
        setupStopsList();
    }

    private void setupStopsList() {
        List<Stop> stops = FavoriteManager.getInst(this).getAllStops();
        findViewById(R.id.no_result).setVisibility(stops.isEmpty() ? View.VISIBLE : View.GONE);
        if (!isFinishing()) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.list_frame, new RouteFragment(new StopsAdapter(this, stops)));
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onSearchItemSelected(String stopCode, SearchType searchType, HashMap<String, String> extraParameters) {
        if (searchType == SearchType.TRAIN_STATION) {
            TrainStationActivity.start(this, extraParameters);
        } else {
            StationActivity.start(this, stopCode, extraParameters);
        }
    }
}
