/*
 * Runs SearchManager.search for one search type on a background thread. The results go to the
 * listener on the UI thread unless the task was cancelled.
 */
package com.solvedex.wimb;

import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

class SearchTask extends AsyncTask<String, Void, SearchResults> {

    private Exception exception;
    private OnSearchResult m_resultListener;
    private SearchManager m_searchManager;
    private SearchType m_searchType;

    public SearchTask(SearchType searchType, SearchManager searchManager,  OnSearchResult resultListener) {
        m_searchManager = searchManager;
        m_resultListener = resultListener;
        m_searchType = searchType;
    }

    /**
     * Only the first argument is used as the query text.
     */
    protected SearchResults doInBackground(String... searchText){
        SearchResults results = null;
        try {
            results = m_searchManager.search(m_searchType, searchText[0]);
        }  catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("SearchType=" + m_searchType + ", searchQuery=" + searchText[0]);
            FirebaseCrashlytics.getInstance().recordException(e);
            this.exception = e;
        } 
        
        return results;
    }

    protected void onPostExecute(SearchResults results) {
    	if(!this.isCancelled())
    		m_resultListener.onSearchResult(results);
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
