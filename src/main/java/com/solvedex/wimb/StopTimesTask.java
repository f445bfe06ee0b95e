/*
 * Loads bus arrival times for one stop off the UI thread and passes them to a listener unless the
 * task was cancelled.
 */
package com.solvedex.wimb;

import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

class StopTimesTask extends AsyncTask<String, Void, List<VehicleJourney>> {
    private OnStopTimesResult m_resultListener;
    private boolean m_canceled = false;

    public StopTimesTask(OnStopTimesResult listener)
    {
        m_resultListener = listener;
    }

    @Override
    protected List<VehicleJourney> doInBackground(String... stopCode) {

        try {
            StopTimesClient stopClient = new StopTimesClient();
            // Only the first code is read. The client returns an empty list on network or parse
            // failure, so null reaches the listener only when an exception escapes the client.
            return stopClient.getStopTimes(stopCode[0]);
        }
        catch (Exception ex) {

            FirebaseCrashlytics.getInstance().recordException(ex);

            return null;
        }

    }

    @Override
    protected void onCancelled() {
        // Once cancellation has been handled, this flag makes onPostExecute skip the listener.
        m_canceled = true;

        super.onCancelled();
    }

    @Override
    protected void onPostExecute(List<VehicleJourney> result) {
        if (!m_canceled)
            m_resultListener.onStopTimesResult(result);
    }

    @Override
    protected void onCancelled(List<VehicleJourney> result) {
        super.onCancelled(result);
    }

}
