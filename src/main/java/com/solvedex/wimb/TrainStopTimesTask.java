/*
 * Fetches train stop times for one id off the UI thread through StopTimesClient and hands the list
 * to an OnStopTimesResult listener on the UI thread. Any exception during the fetch is reported to
 * Crashlytics and delivered as a null list. A flag set in onCancelled stops delivery once the task
 * is cancelled.
 */
package com.solvedex.wimb;

import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

class TrainStopTimesTask extends AsyncTask<String, Void, List<VehicleJourney>>
{
    private OnStopTimesResult m_resultListener;
    private boolean m_canceled = false;

    public TrainStopTimesTask(OnStopTimesResult resultListener)
    {
        m_resultListener = resultListener;
    }

    @Override
    protected List<VehicleJourney> doInBackground(String... params)
    {
        try
        {
            // Only params[0] is read; calling execute with no argument throws inside the try, so
            // the listener gets null.
            return new StopTimesClient().getTrainStopTimes(params[0]);
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    @Override
    protected void onCancelled()
    {
        m_canceled = true;
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(List<VehicleJourney> vehicleJourneys)
    {
        // The null list from a failed fetch still reaches the listener, which has to handle it.
        if(!m_canceled)
        {
            m_resultListener.onStopTimesResult(vehicleJourneys);
        }
    }

    @Override
    protected void onCancelled(List<VehicleJourney> vehicleJourneys)
    {
        super.onCancelled(vehicleJourneys);
    }
}
