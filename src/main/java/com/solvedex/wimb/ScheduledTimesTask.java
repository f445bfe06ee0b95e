/*
 * Loads scheduled times off the main thread and hands them, wrapped in a ScheduledTimesAdapter, to
 * the listener. doInBackground expects route ids, stop code and date in that order. onPostExecute
 * reports the result only if the task was not cancelled.
 */
package com.solvedex.wimb;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

class ScheduledTimesTask extends AsyncTask<String, Void, ScheduledTimesAdapter> {

    private OnScheduledTimesResult m_resultListener;
    private Context m_context;
    private SearchClient m_searchClient = new SearchClient();

    public ScheduledTimesTask(Context context, OnScheduledTimesResult listener) {
        super();
        m_resultListener = listener;
        m_context = context;
    }

    @Override
    protected ScheduledTimesAdapter doInBackground(String... params) {
        try {
            List<ScheduledTime> times = m_searchClient.getScheduledTimes(params[0], params[1], params[2]);
            return new ScheduledTimesAdapter(m_context, times);
        }
        catch(Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(ScheduledTimesAdapter result) {
        if (!isCancelled()) {
            m_resultListener.onScheduledTimesResult(result);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onCancelled(ScheduledTimesAdapter result) {
        super.onCancelled(result);
    }
}
