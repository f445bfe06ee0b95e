/*
 * Fetches the routes that serve one stop on a background thread, merges them into groups and hands
 * a route adapter built from them to a listener on the UI thread. doInBackground calls the search
 * client and groupRoutes buckets the routes. onPostExecute then delivers the result unless the
 * task was cancelled.
 */
package com.solvedex.wimb;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class StopRoutesTask extends AsyncTask<String, Void, SearchResults> {
    private SearchClient m_searchClient = new SearchClient();
    private OnSearchResult m_resultListener;
    private Context m_context;

    public StopRoutesTask(Context context, OnSearchResult listener)
    {
        m_resultListener = listener;
        m_context = context;
    }

    @Override
    protected SearchResults doInBackground(String... stationCode) {

        try {
            // Only the first argument is read, so execute must be given the station code as its
            // first value.
            List<Route> routes = m_searchClient.getStopRoutes(stationCode[0]);
            List<Route> groups = new ArrayList<Route>(groupRoutes(routes));
            return new RouteAdapter(m_context, groups, new RouteNameComparator());
        }
        catch (Exception ex) {
            // Any failure, including one raised by the client, is recorded and the method falls
            // through to return null, so the listener receives null.
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        return null;
    }

    private List<RouteGroup> groupRoutes(List<Route> routes) {

        HashMap<String,RouteGroup> groups = new HashMap<String,RouteGroup>();

        for (Route r:routes) {
            // Routes that share agency, short name and both end points fall into one group. For
            // example, two trips of the same line between the same two places end up as one group
            // holding two routes.
            String name = r.agency_id + r.route_short_name + r.route_from + r.route_to;
            if (groups.containsKey(name)) {
                RouteGroup group = groups.get(name);
                group.m_routes.add(r);
            }
            else {
                List<Route> subRoutes = new ArrayList<Route>();
                subRoutes.add(r);
                // The group takes its long name from the first route seen with that key.
                groups.put(name,new RouteGroup(subRoutes, r.agency_id, r.route_short_name, r.route_long_name));
            }
        }

        // Groups come out in HashMap order, which has no relation to the order of the input
        // routes.
        return new ArrayList<RouteGroup>(groups.values());
    }

    @Override
    protected void onPostExecute(SearchResults result) {
        if (!isCancelled()) {
            m_resultListener.onSearchResult(result);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onCancelled(SearchResults result) {
        super.onCancelled(result);
    }

}
