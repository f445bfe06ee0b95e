/*
 * Turns a list of ScheduledTime into rows that show each arrival time as hours and minutes, and
 * wraps itself in a RouteFragment for display. Rows are tagged SCHEDULED_TIME, which
 * RouteFragment's click handler does not act on.
 */
package com.solvedex.wimb;

import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ScheduledTimesAdapter extends ArrayAdapter<ScheduledTime> {
    Context context;

    List<ScheduledTime> m_scheduledTimes;

    public ScheduledTimesAdapter(Context context, List<ScheduledTime> scheduledTimes) {
        super(context, -1, scheduledTimes);
        this.context = context;
        this.m_scheduledTimes = scheduledTimes;
    }

    @Override
    public ScheduledTime getItem(int position) {
        return m_scheduledTimes.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reuses a recycled row when Android passes one, and inflates a new row only when
        // convertView is null.
        View rowView = convertView;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.scheduled_times_list_item, null);
        }
        ScheduledTime scheduledTime = m_scheduledTimes.get(position);
        String fullArrivalTime = scheduledTime.getArrival_time();
        String time[] = fullArrivalTime.split(":");
        String arrivalTime = fullArrivalTime;
        // Only an HH:MM:SS value is reformatted, with the seconds dropped; any other shape is
        // shown as stored.
        if(time.length == 3){
            int hour = Integer.parseInt(time[0]);
            // Hours up to 23 keep their original text, including any leading zero.
            arrivalTime = "" + time[0];
            // hours past midnight (e.g. 25) wrap to a two-digit hour of the next day
            if(hour > 23){
                // Example: "25:10:00" gives 25 % 24 = 1, written as the digits 0 and 1, so the row
                // shows "01:10".
                hour %= 24;
                int hour_10 = hour/10;
                int hour_1 = hour%10;
                arrivalTime = "" + hour_10 + hour_1;
            }

            arrivalTime = arrivalTime + ":" + time[1];

        }
        TextView timeView = (TextView) rowView.findViewById(R.id.time);
        timeView.setText(arrivalTime);

        rowView.setTag(SearchType.SCHEDULED_TIME);
        return rowView;
    }

    @Override
    public boolean isEmpty() {
        return m_scheduledTimes.isEmpty();
    }

    public Fragment getListFragment() {
        return new RouteFragment(this);
    }
}
