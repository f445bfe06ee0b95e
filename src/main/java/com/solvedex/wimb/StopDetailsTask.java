/*
 * Looks up one stop by code in the background. It searches through SearchClient and returns the
 * first stop whose code matches, ignoring case. The listener receives that stop, or null on no
 * match or on any exception, unless the task was cancelled.
 */
package com.solvedex.wimb;

import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

class StopDetailsTask extends AsyncTask<String, Void, Stop> {

    private OnStopDetailsResult m_resultListener;

    public StopDetailsTask(OnStopDetailsResult resultListener)
    {
        m_resultListener = resultListener;
    }

    @Override
    protected Stop doInBackground(String... params) {
        try {
            SearchClient client = new SearchClient();
            List<Stop> stops = client.getStops(params[0]);
            for(Stop stop: stops)
            {
                // The search can return stops with other codes, so only an exact code match
                // counts. The first one found wins.
                if( stop.getStop_code().equalsIgnoreCase(params[0]) )
                {
                    return stop;
                }
            }

            return null;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onCancelled(Stop result) {
        super.onCancelled(result);
    }

    @Override
    protected void onPostExecute(Stop result) {

        // A cancelled task never reaches the listener, even if a stop was found.
        if( !isCancelled() )
        {
            m_resultListener.onStopDetailsResult(result);
        }
    }
}
