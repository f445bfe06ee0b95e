/*
 * Wraps a single stop as a SearchResults: the result is the stop itself, it is empty only when
 * that stop is null, and it offers no list or map fragment.
 */
package com.solvedex.wimb;

import android.app.Fragment;
import android.content.Context;

public class StationAdapter implements SearchResults {

    Context context;
    Stop m_station;


    public StationAdapter(Context context, Stop station) {
        this.context = context;
        m_station = station;
    }

    @Override
    public Object getResult() {
        return m_station;
    }

    @Override
    public boolean isEmpty() {
        return m_station == null;
    }

    @Override
    public Fragment getListFragment() {
        // Both fragment getters return null, so a caller gets no fragment to place.
        return null;
    }

    @Override
    public Fragment getMapFragment() {
        return null;
    }

    @Override
    public int getResultsLabelResourceId() {
        return R.string.pick_stop;
    }

}
