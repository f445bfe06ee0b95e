/*
 * Looks up a list of stop codes in the background and reports the matching stops as a
 * StopsAdapter. Each code is queried through SearchClient.getStops, and only stops whose code
 * matches it ignoring case are kept, in input order. onPostExecute hands the result, on the main
 * thread, to the Context, which must implement OnSearchResult.
 */
package com.solvedex.wimb;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

class OldFavoriteTask extends AsyncTask<String, Void, SearchResults> {

    SearchClient searchClient = new SearchClient();
    private OnSearchResult m_resultsListener;
    private Context m_context;
    private List<String> m_stops;

    public OldFavoriteTask(List<String> stops, Context context) {
        m_stops = stops;
        // The cast fails at construction if the context does not implement OnSearchResult.
        m_resultsListener = (OnSearchResult)context;
        m_context = context;
    }

    @Override
    protected SearchResults doInBackground(String... params) {
        ArrayList<Stop> stops = new ArrayList<Stop>();
        List<Stop> stopList;
        SearchResults stopsAdapter;
        // The arguments passed to execute are not read; the codes come from the constructor.
        // Example: if code 123 returns stops coded 123 and 1234, only 123 is kept.
        for (String stop : m_stops) {
            stopList = searchClient.getStops(stop);
            if (!stopList.isEmpty()) {
                for (Stop stopFound: stopList) {
                    if (stopFound.getStop_code().equalsIgnoreCase(stop)) {
                        stops.add(stopFound);
                    }
                }
            }
        }

        // An empty adapter is returned when nothing matches, so the listener never gets null from
        // this task.
        stopsAdapter = new StopsAdapter(m_context, stops);
        return stopsAdapter;
    }

    @Override
    protected void onPostExecute(SearchResults results) {
        m_resultsListener.onSearchResult(results);
    }
}
