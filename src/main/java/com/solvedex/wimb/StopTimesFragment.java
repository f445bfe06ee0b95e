/*
 * Shows the adapter it was built with in a pull-to-refresh list and forwards row taps to its host
 * activity. onAttach checks that the host implements both the selection and refresh callbacks and
 * keeps them. onCreateView hands the refresh callback to the swipe layout. onActivityCreated then
 * applies the top padding, attaches the adapter and routes stop-time taps to the host.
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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A Fragment designed to display a stop's arrival times list
 */
public class StopTimesFragment extends Fragment {

    /**
     * Top padding in pixels, applied to the fragment's root view.
     */
    private int paddintTop = 0;
    private OnSearchItemSelected mListener;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;

    Context m_context;
    private BaseAdapter m_adapter;

    /**
     * When the platform recreates the fragment through this constructor, the adapter stays null
     * and the padding stays 0.
     */
    public StopTimesFragment() {
    }

    public StopTimesFragment(BaseAdapter adapter) {
        super();

        m_adapter = adapter;
    }

    public StopTimesFragment(BaseAdapter adapter, int paddingTop) {
        this(adapter);
        this.paddintTop = paddingTop;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stop_times_list, container, false);

        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        // onAttach runs before onCreateView, so refreshListener has already been taken from the
        // host by this point.
        swipeLayout.setOnRefreshListener(refreshListener);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // Runs after onCreateView, so getView returns the inflated layout.
        getView().setPadding(0, paddintTop, 0, 0);

        ListView listView = (ListView) getView().findViewById(R.id.listView);
        listView.setAdapter(m_adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // The adapter's getView sets the row's tag. Only STOP_TIME rows are passed on, and
                // other types are ignored.
                SearchType searchType = (SearchType) view.getTag();

                switch (searchType) {
                    case STOP_TIME:
                        // The row position is sent as text, with no extra object alongside it.
                        mListener.onSearchItemSelected(position + "", searchType, null);
                        break;
                }
            }
        });

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Both onAttach overloads apply the same checks, so whichever one the platform calls,
        // attaching throws unless the host implements both interfaces.
        if (activity instanceof OnSearchItemSelected) {
            mListener = (OnSearchItemSelected) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnSearchItemSelected");
        }

        if (activity instanceof SwipeRefreshLayout.OnRefreshListener) {
            refreshListener = (SwipeRefreshLayout.OnRefreshListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnRefreshListener");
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

        if (context instanceof SwipeRefreshLayout.OnRefreshListener) {
            refreshListener = (SwipeRefreshLayout.OnRefreshListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnRefreshListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the selection listener is cleared; the refresh listener stays set on the swipe
        // layout.
        mListener = null;
    }

}
