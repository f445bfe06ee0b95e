/*
 * Shows the arrivals at one stop either as list rows or as markers on a map, and acts as the
 * search result that supplies both views. The constructor sorts the journey list in place. getView
 * builds each row from a journey, its favourite state and the expanded-row index set through
 * setPosition. Row buttons either report route and schedule choices back to the hosting context,
 * or toggle a favourite and redraw. getMapFragment registers this adapter on one static map
 * fragment, and onMapReady redraws markers for the stop, the user and each located vehicle.
 */
package com.solvedex.wimb;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter showing a stop's arriving journeys as a list or on a map
 */

public class StopTimesAdapter extends BaseAdapter implements SearchResults, OnMapReadyCallback {

    /**
     * Must be the hosting Activity, since it is cast to OnStopTimesItemSelected and to Activity
     * for view lookups.
     */
    private Context context;
    private List<VehicleJourney> list;
    /**
     * Index of the row whose hidden panel should open on its next draw; -1 means none.
     */
    private int position = -1;
    private OnStopTimesItemSelected onStopTimesItemSelected;
    private Stop m_stop;
    /**
     * One map fragment is shared by every instance. Each call to getMapFragment points its map
     * callback at the adapter that asked.
     */
    private static MapFragment s_mapFragment = new MapFragment();

    public StopTimesAdapter(Context context, List<VehicleJourney> list, Stop stop) {

        this.context = context;
        // Throws ClassCastException at construction if the context does not implement the
        // selection callback.
        this.onStopTimesItemSelected=(OnStopTimesItemSelected)context;
        if (list==null)list = new ArrayList<>();
        this.list = list;
        this.m_stop = stop;
        // Sorts the caller's own list, not a copy, so the caller sees the new order. A null list
        // is first replaced by a new empty list.
        Collections.sort(list);

    }

    public List<VehicleJourney> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int index) {
        return list.get(index);
    }

    @Override
    public long getItemId(int index) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (view == null) {
            // The preference is read only when a new row is inflated, so a recycled view keeps
            // whichever layout it was created with. Any value other than "small", including the
            // default "regular", picks the full layout.
            String style = Util.LoadPreferencesStringDefault(context, "station_view_structure", "regular");

            if (style.equals("small"))
                view = inflater.inflate(R.layout.stop_times_list_item_small, null);
            else
                view = inflater.inflate(R.layout.stop_times_list_item, null);

        }

        final View rowView = view;

        final VehicleJourney item = list.get(index);


        TextView busNumText = (TextView) view.findViewById(R.id.bus_num);
        TextView directionText = (TextView) view.findViewById(R.id.direction);

        TextView timeText = (TextView) view.findViewById(R.id.min);
        TextView before_minText = (TextView) view.findViewById(R.id.before_min);
        TextView after_minText = (TextView) view.findViewById(R.id.after_min);
        ImageView list_image = (ImageView) view.findViewById(R.id.list_image);
        ImageButton favorite_journey = (ImageButton) view.findViewById(R.id.favorite_journey);
        TextView favorite_journeyText = (TextView) view.findViewById(R.id.favorite_journey_title);

        // Favourite rows get a yellow background and the unpin icon, and other rows are reset to
        // transparent with the pin icon. Both branches must set these, because a recycled view
        // still carries the previous row's state.
        if (FavoriteJourneyManager.getInst(context).isJourneyFavorite(item)) {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow));//yellow
            favorite_journey.setImageResource(R.drawable.unpin);
            favorite_journeyText.setText("\u05d4\u05e1\u05e8 \u05e1\u05d9\u05de\u05d5\u05df");
        } else {
            view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));//None
            favorite_journey.setImageResource(R.drawable.pin);
            favorite_journeyText.setText("\u05e1\u05de\u05df \u05e7\u05d5 \u05de\u05d5\u05e2\u05d3\u05e3");
        }


        list_image.setImageResource(AgencyData.getAgencyRes(item.getOperatorRef()));

        // Appending an empty string turns the destination ref into text so it can be compared with
        // the stop code. When the journey ends at this stop, a suffix is added to the line name.
        if ((item.getDestinationRef()+"").equals(m_stop.getStop_code())) {
            busNumText.setText(item.getPublishedLineName() + " (\u05d4\u05d5\u05e8\u05d3\u05d4 \u05d1\u05dc\u05d1\u05d3)");
        }else {
            busNumText.setText(item.getPublishedLineName());
        }

        directionText.setText("\u05dc\u05db\u05d9\u05d5\u05d5\u05df " + item.getDestinationName());


        int min = item.getArrivalTimeInMinutes();
        // A positive count shows a prefix, the minutes and a unit. Zero or a negative count clears
        // the first two fields and puts a single label in the last one.
        if (min > 0) {
            before_minText.setText("\u05de\u05d2\u05d9\u05e2 \u05d1\u05e2\u05d5\u05d3");
            timeText.setText(min+"");
            after_minText.setText("\u05d3\u05e7'");
        } else {
            before_minText.setText("");
            timeText.setText("");
            after_minText.setText("\u05de\u05d2\u05d9\u05e2 \u05e2\u05db\u05e9\u05d9\u05d5");
        }

        // The tag lets StopTimesFragment's item click listener recognise this row as a stop time.
        view.setTag(SearchType.STOP_TIME);

        // Hiding the panel first ensures a recycled view never shows a panel left open by another
        // row.
        view.findViewById(R.id.hidden).setVisibility(View.INVISIBLE);

        // The panel opens and animates only on the first draw after setPosition. Resetting
        // position to -1 means later redraws of the same row show the panel closed.
        if (index == position) {
            view.findViewById(R.id.hidden).setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.bottom_up);
            view.findViewById(R.id.hidden).startAnimation(anim);
            position = -1;
        }

        View.OnClickListener goRouteOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v1) {

                onStopTimesItemSelected.onStopTimesItemSelected(SearchType.ROUTE, item);


            }
        };

        View.OnClickListener clockOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v1) {

                onStopTimesItemSelected.onStopTimesItemSelected(SearchType.SCHEDULED_TIME, item);

            }
        };

        View.OnClickListener staronClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                if (FavoriteJourneyManager.getInst(context).isJourneyFavorite(item))
                    FavoriteJourneyManager.getInst(context).removeFavoriteJourney(item);
                else
                    FavoriteJourneyManager.getInst(context).addFavoriteJourney(item);


                // Closes the panel on the row view this listener was attached to.
                rowView.findViewById(R.id.hidden).setVisibility(View.INVISIBLE);

                // The list is sorted again and every row is redrawn, so colours and icons reflect
                // the new favourite state.
                Collections.sort(list);

                notifyDataSetChanged();


            }
        };


        View get_all_stops_group = view.findViewById(R.id.get_all_stops_group);

        View get_all_stops = view.findViewById(R.id.get_all_stops);

        // The group and its inner view carry the same listener, so a tap on either one opens the
        // route.
        get_all_stops_group.setOnClickListener(goRouteOnClickListener);
        get_all_stops.setOnClickListener(goRouteOnClickListener);

        View clock_group = view.findViewById(R.id.clock_group);
        View clock = view.findViewById(R.id.clock);
        clock_group.setOnClickListener(clockOnClickListener);
        clock.setOnClickListener(clockOnClickListener);

        View favorite_journey_group = view.findViewById(R.id.favorite_journey_group);
        favorite_journey.setOnClickListener(staronClickListener);
        favorite_journey_group.setOnClickListener(staronClickListener);


        return view;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Clearing first stops markers from piling up when the callback runs again on the shared
        // fragment.
        googleMap.clear();

        LatLngBounds.Builder builder = new LatLngBounds.Builder();


        // Counts the points added to the bounds builder. The camera is fitted only when this count
        // is above zero, since bounds need at least one point.
        int mapInclude = 0;

        if (m_stop != null) {
            LatLng latLng = new LatLng(m_stop.getStop_lat(), m_stop.getStop_lon());

            Marker marker = googleMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.station_marker))
                    .position(latLng));
            builder.include(marker.getPosition());
            mapInclude++;

        }

        Location lastKnownLocation;

        // The activity's layout must hold a view with this id, because its visibility is set
        // without a null check.
        View no_location = ((Activity) context).findViewById(R.id.no_location);
        // The no-location notice is hidden when a last known location exists and shown otherwise.
        if ((lastKnownLocation = WimbLocationManager.getInst().getLastKnownLocation(context)) != null) {
            LatLng latLng = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
            Marker marker = googleMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.man_marker))
                    .position(latLng));
            builder.include(marker.getPosition());
            mapInclude++;

            no_location.setVisibility(View.GONE);
        } else {
            no_location.setVisibility(View.VISIBLE);
        }

        IconGenerator iconGen = new IconGenerator(context);
        iconGen.setStyle(IconGenerator.STYLE_BLUE);


        for (VehicleJourney item : list) {

            // Journeys lacking a location or either coordinate get no marker and are left out of
            // the bounds.
            if (item.getVehicleLocation() != null && item.getVehicleLocation().getLat() != null && item.getVehicleLocation().getLon() != null) {
                LatLng latLng = new LatLng(item.VehicleLocation.getLat(), item.VehicleLocation.getLon());

                String labelText;
                int minutes = item.getArrivalTimeInMinutes();
                // For 5 minutes the label is the line name, a line break, then 5 and a unit. For
                // zero or fewer minutes, the line name is followed by a fixed label instead.
                if (minutes<=0)
                    labelText = item.getPublishedLineName()+"\n\u05de\u05d2\u05d9\u05e2 \u05e2\u05db\u05e9\u05d9\u05d5";
                else
                    labelText = item.getPublishedLineName()+"\n"+ minutes+" \u05d3\u05e7'";

                Bitmap bitmap = iconGen.makeIcon(labelText);

                Marker marker = googleMap.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                        .position(latLng)
                        .anchor(iconGen.getAnchorU(), iconGen.getAnchorV()));
                builder.include(marker.getPosition());
                mapInclude++;
            }
        }

        CameraPosition pos = googleMap.getCameraPosition();


        // The camera fits all points only while the zoom is still exactly 2, so once the map has
        // another zoom, redraws leave the camera alone. For example, a stop, the user and two
        // vehicles give mapInclude 4 and one fit with no padding.
        if (mapInclude > 0 && pos.zoom == 2)
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));

    }

    @Override
    public Fragment getListFragment() {

        // The warning view is optional here but required in getMapFragment, which shows it without
        // a null check.
        View view = ((Activity)context).findViewById(R.id.warning);
        if (view!=null)
            view.setVisibility(View.GONE);

        // Converts 30 dp to pixels, rounding to the nearest whole pixel. Density 2.0 gives 60.5
        // and so 60; density 1.5 gives 45.5 and so 45.
        int paddingTop = (int) (30 * context.getResources().getDisplayMetrics().density + 0.5f);
        return new StopTimesFragment(this,paddingTop);
    }


    @Override
    public Fragment getMapFragment() {

        ((Activity)context).findViewById(R.id.warning).setVisibility(View.VISIBLE);
        // getMapAsync calls onMapReady on this adapter once the map is available.
        s_mapFragment.getMapAsync(this);

        return s_mapFragment;
    }

    @Override
    public Object getResult() {
        // Returns the same list the adapter draws, not a copy.
        return list;
    }


    @Override
    public int getResultsLabelResourceId() {
        return 0;
    }

}
