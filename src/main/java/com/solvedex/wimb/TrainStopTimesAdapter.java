/*
 * Turns a station's arrival journeys into list rows showing destination, remaining stops, minutes
 * to arrival and a hidden action panel. The constructor drops journeys that end at this station
 * and sorts the rest. getView rebuilds each row from scratch and reads favorite state from
 * FavoriteJourneyManager on every draw. Row buttons report back to the hosting context through
 * OnStopTimesItemSelected, or toggle the journey's favorite state and redraw. getListFragment
 * wraps the adapter in a StopTimesFragment, while the map hooks do nothing.
 */
package com.solvedex.wimb;

import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrainStopTimesAdapter extends BaseAdapter implements SearchResults, OnMapReadyCallback {
    private Context context;
    /**
     * Index of the row whose panel opens on the next draw; -1 means none.
     */
    private int position = -1;
    private List<VehicleJourney> list;
    private Stop m_stop;
    private OnStopTimesItemSelected onStopTimesItemSelected;

    public TrainStopTimesAdapter(Context c, List<VehicleJourney> journeys, Stop stop) {
        context = c;
        // The context must implement OnStopTimesItemSelected, or this cast throws
        // ClassCastException.
        onStopTimesItemSelected = (OnStopTimesItemSelected) c;
        list = new ArrayList<VehicleJourney>();
        if (journeys != null) {
            for(VehicleJourney journey : journeys) {
                // Prepending "" turns the destination into text, with null becoming "null", before
                // comparing it with this stop's code; a journey ending here is dropped.
                if (!("" + journey.getDestinationRef()).equals(stop.getStop_code())) {
                    list.add(journey);
                }
            }
        }
        m_stop = stop;
        // Uses VehicleJourney's own natural ordering.
        Collections.sort(list);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every row is inflated new and convertView is ignored, so no state carries over from a
        // recycled row.
        View rowView = inflater.inflate(R.layout.train_stop_times_list_item, null);
        final VehicleJourney journey = list.get(position);
        final View itemView = rowView;

        TextView directionView = (TextView) rowView.findViewById(R.id.direction);
        TextView minView = (TextView) rowView.findViewById(R.id.min);
        TextView beforeMinView = (TextView) rowView.findViewById(R.id.before_min);
        TextView afterMinView = (TextView) rowView.findViewById(R.id.after_min);
        ImageButton favoriteJourneyView = (ImageButton) rowView.findViewById(R.id.favorite_journey);
        TextView favoriteJourneyTitleView = (TextView) rowView.findViewById(R.id.favorite_journey_title);


        boolean isFavJourney = FavoriteJourneyManager.getInst(context).isJourneyFavorite(journey);

        if (isFavJourney) {
            rowView.setBackgroundColor(ContextCompat.getColor(context,R.color.yellow));
            favoriteJourneyView.setImageResource(R.drawable.unpin);
            favoriteJourneyTitleView.setText("הסר סימון");
        } else {
            rowView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            favoriteJourneyView.setImageResource(R.drawable.pin);
            favoriteJourneyTitleView.setText("סמן קו מועדף");
        }

        directionView.setText("לכיוון " + journey.getDestinationName());
        setupRoute(rowView, journey);
        // For example, 7 shows the lead-in text, "7" and the minutes suffix; 0 or below clears
        // both and puts the arriving-now text in the last view.
        int arrivalMinutes = journey.getArrivalTimeInMinutes();
        if (arrivalMinutes > 0) {
            beforeMinView.setText("מגיעה בעוד");
            minView.setText(""+ arrivalMinutes);
            afterMinView.setText("דק'");
        } else {
            beforeMinView.setText("");
            minView.setText("");
            afterMinView.setText("מגיעה עכשיו");
        }

        rowView.setTag(SearchType.STOP_TIME);
        // The action panel starts hidden on every row.
        rowView.findViewById(R.id.hidden).setVisibility(View.INVISIBLE);

        if (position == this.position) {
            rowView.findViewById(R.id.hidden).setVisibility(View.VISIBLE);
            Animation a = AnimationUtils.loadAnimation(context, R.anim.bottom_up);
            rowView.findViewById(R.id.hidden).startAnimation(a);
            // Reset right after use, so the panel opens once and is hidden again on the next
            // redraw.
            this.position = -1;
        }

        View.OnClickListener getStops = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStopTimesItemSelected.onStopTimesItemSelected(SearchType.ROUTE, journey);
                // send a notification that the stops are desired (with journey)
            }
        };
        View.OnClickListener getDriveTime = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStopTimesItemSelected.onStopTimesItemSelected(SearchType.SCHEDULED_TIME, journey);
                // send a notification that the schedule times are desired (with journey)
            }
        };
        View.OnClickListener setFavJourney = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the favorite state, hides this row's panel, then re-sorts the list and
                // redraws it.
                if (FavoriteJourneyManager.getInst(context).isJourneyFavorite(journey)) {
                    FavoriteJourneyManager.getInst(context).removeFavoriteJourney(journey);
                } else {
                    FavoriteJourneyManager.getInst(context).addFavoriteJourney(journey);
                }
                itemView.findViewById(R.id.hidden).setVisibility(View.INVISIBLE);
                Collections.sort(list);
                notifyDataSetChanged();
            }
        };

        View getAllStopsGroup = rowView.findViewById(R.id.get_all_stops_group);
        View getAllStops = rowView.findViewById(R.id.get_all_stops);
        // Both the group and its inner view open the route, so a tap anywhere in the area works.
        getAllStopsGroup.setOnClickListener(getStops);
        getAllStops.setOnClickListener(getStops);
        View favoriteJourneyGroup = rowView.findViewById(R.id.favorite_journey_group);
        favoriteJourneyView.setOnClickListener(setFavJourney);
        favoriteJourneyGroup.setOnClickListener(setFavJourney);

        return rowView;
    }

    private void setupRoute(View v, VehicleJourney vj)
    {
        TextView routeView = (TextView) v.findViewById(R.id.route);
        // A layout without a route view is left as it is.
        if (routeView == null)
            return;

        if (vj.getRoute() != null) {
            StringBuilder sb = new StringBuilder();
            // only stops after the current stop are listed
            boolean start = false;
            // Lists only the names after the current stop. For example, with route A, B, C, D and
            // current stop B this builds "C, D, ", trimmed below to "C, D".
            for (Stop stop : vj.getRoute()) {
                if (start) {
                    sb.append(stop.getStop_name());
                    sb.append(", ");
                }
                // Checked after appending, so the current stop's own name is left out.
                if (stop.getStop_code().equals(m_stop.getStop_code())) {
                    start = true;
                }
            }
            String route = sb.toString();
            // Empty when the stop is missing or last on the route; the view then keeps its layout
            // text.
            if (!route.isEmpty()) {
                if (route.endsWith(", ")) {
                    route = route.substring(0, route.length() - 2); // remove last ", "
                }
                routeView.setText("עוברת בתחנות: " + route);
            }
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

    }

    @Override
    public Fragment getListFragment() {
        // need to pass adapter
        int dpAsPixels = (int) (30*context.getResources().getDisplayMetrics().density + 0.5f);
        // Converts 30 dp to pixels with rounding; density 2.0 gives 60.5, stored as 60.
        return new StopTimesFragment(this, dpAsPixels);
    }

    @Override
    public Fragment getMapFragment() {
        // There is no map view, so this returns null.
        return null;
    }

    @Override
    public Object getResult() {
        return list;
    }

    @Override
    public int getResultsLabelResourceId() {
        // Returns 0 because there is no results label resource.
        return 0;
    }
}
