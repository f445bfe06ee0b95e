/*
 * Hosts a list of search results for an adapter whose rows carry a SearchType tag, and forwards
 * taps to the attached activity. The adapter comes in through a constructor and is set on the
 * ListView in onActivityCreated, after onCreateView has inflated the layout. onAttach requires the
 * host to implement OnSearchItemSelected and keeps it as the listener until onDetach. The click
 * handler turns the tapped row into an id, a type and optional extra parameters for that listener.
 */
package com.solvedex.wimb;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.HashMap;

public class RouteFragment extends Fragment {
    private OnSearchItemSelected mListener;
    Context m_context;
    private BaseAdapter m_adapter;
    private int paddintTop=0;

    /**
     * Used when the framework rebuilds the fragment; on this path no adapter or top padding is
     * set.
     */
    public RouteFragment() {
        super();
    }

    public RouteFragment(BaseAdapter listAdapter) {
        super();
        m_adapter = listAdapter;
        // The adapter can't be saved in a bundle, so the fragment itself is kept when the activity
        // is recreated, such as on rotation.
        setRetainInstance(true);
    }

    public RouteFragment(BaseAdapter listAdapter, int paddintTop) {
        this(listAdapter);
        this.paddintTop = paddintTop;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       return inflater.inflate(R.layout.list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){

        View mainView = getView();
        // Only the top padding comes from the constructor, and the other sides are set to zero.
        mainView.setPadding(0, paddintTop, 0,0);

        ListView listView = (ListView)getView().findViewById(R.id.listView);
        listView.setAdapter(m_adapter);
        listView .setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each adapter's getView sets this tag, so it tells which item class
                // getItemAtPosition returns.
                SearchType type = (SearchType)view.getTag();
                String routeId;
                HashMap<String, String> additionalParameters = null;
                switch(type){
                    case ROUTE:
                        Route route = (Route)parent.getItemAtPosition(position);
                        routeId = route.getRoute_id();
                        additionalParameters = StationRoutesActivity.getRouteAdditionalParameters(route);
                        break;
                    case STATION:
                        Stop stop = (Stop)parent.getItemAtPosition(position);
                        routeId = stop.getStop_code();
                        additionalParameters = StationActivity.getMap(stop);
                        break;
                    case TRAIN_STATION:
                        Stop tStop = (Stop)parent.getItemAtPosition(position);
                        routeId = tStop.getStop_code();
                        additionalParameters = TrainStationActivity.getMap(tStop);
                        break;
                    case STOP_TIME:
                        // Stop-time rows have no item id to pass, so the row position is sent as
                        // the id text.
                        routeId = position+"";
                        break;
                    case ROUTE_NUM:
                        Route r = (Route)parent.getItemAtPosition(position);
                        routeId = r.getRoute_id();
                        break;
                    // Any other tag, such as the SCHEDULED_TIME rows from ScheduledTimesAdapter,
                    // ends the click without calling the listener.
                    default:
                        return;
                }
                mListener.onSearchItemSelected(routeId, type, additionalParameters);
            }
        });
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Older platform versions call this Activity overload and newer ones call the Context
     * overload, so both check for the listener interface and throw if the host lacks it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnSearchItemSelected) {
            mListener = (OnSearchItemSelected) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnSearchItemSelected");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSearchItemSelected) {
            mListener = (OnSearchItemSelected) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnSearchItemSelected");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
