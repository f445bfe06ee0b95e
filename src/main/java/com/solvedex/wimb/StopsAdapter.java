/*
 * Shows a list of stops both as list rows and as markers on a Google map. The constructor copies
 * the given stops without nulls and may sort that copy, and the overridden list methods and the
 * map code all read it. getView picks one of two row layouts by the item type fixed at
 * construction. getListFragment wraps the adapter in a RouteFragment, while getMapFragment returns
 * a MapFragment whose onMapReady callback later draws the user's last known location and each
 * stop, then fits the camera around them. Tapping a stop's info window opens StationActivity for
 * that stop.
 */
package com.solvedex.wimb;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StopsAdapter extends ArrayAdapter<Stop> implements SearchResults, OnMapReadyCallback
{

    /**
     * Used for inflation and the favorites lookup, and cast to Activity in onMapReady, so the map
     * path needs an Activity here.
     */
    Context context;
    /**
     * Filtered and possibly sorted copy. The superclass keeps the caller's original list, which is
     * why getItem and getCount are overridden to read this one instead.
     */
    List<Stop> m_stops;
    /**
     * "small" selects the compact row layout and any other value selects the regular one; a null
     * value would make getView throw.
     */
    String m_itemType;

    public StopsAdapter(Context context, List<Stop> stops, String itemType)
    {
        // The -1 layout id is never used, because getView inflates its own rows.
        super(context, -1, stops);
        this.context = context;
        // Null entries are dropped here, so positions index the filtered list. Sorting later
        // reorders this copy only, never the caller's list.
        List<Stop> tempStops = new ArrayList<Stop>();
        for (Stop s : stops) {
            if (s != null) {
                tempStops.add(s);
            }
        }
        m_stops = tempStops;
        m_itemType = itemType;
    }

    public StopsAdapter(Context context, List<Stop> stops)
    {
        this(context, stops, "regular");
    }

    public StopsAdapter(Context context, List<Stop> stops, Comparator<Stop> comparator)
    {
        this(context, stops);
        // Sorts the copy in place; for example TrainStopComparator orders by city, then by name.
        Collections.sort(m_stops, comparator);
    }

    @Override
    public Stop getItem(int position) {
        // Reads the filtered copy so that item positions agree with getCount.
        return m_stops.get(position);
    }

    @Override
    public int getCount()
    {
        return m_stops.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Stop stop = m_stops.get(position);

        if (m_itemType.equals("small")) {
            return  setupSmallView(inflater, convertView, stop);
        } else {
            return setupRegularView(inflater, convertView, stop);
        }
    }


    private View setupRegularView(LayoutInflater inflater, View convertView, Stop stop) {
        View rowView = convertView;
        // A recycled row is reused, so every field below must be set on both branches to clear the
        // previous stop's values.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.stop_list_item, null);
        }

        FavoriteManager favoriteManager = FavoriteManager.getInst(context);
        // Visibility is set either way because a recycled row may still show the star of an
        // earlier favorite stop.
        if (favoriteManager.isStopFavorite(stop))
            rowView.findViewById(R.id.favorite).setVisibility(View.VISIBLE);
        else
            rowView.findViewById(R.id.favorite).setVisibility(View.INVISIBLE);

        TextView stopNameView = (TextView) rowView.findViewById(R.id.stopName);
        TextView stopAddressView = (TextView) rowView.findViewById(R.id.stopAddress);
        TextView stopCodeView = (TextView) rowView.findViewById(R.id.stopCode);

        // Train stations show their city and other stops their description; the tag records which
        // kind of station the row holds.
        if (stop.getStop_type() == StopType.TRAIN) {
            stopAddressView.setText(stop.getStop_city());
            rowView.setTag(SearchType.TRAIN_STATION);
        } else {
            stopAddressView.setText(stop.getStop_desc());
            rowView.setTag(SearchType.STATION);
        }

        stopNameView.setText(stop.getStop_name());
        // The regular layout prefixes the code with a label, while the small layout shows the bare
        // code.
        stopCodeView.setText("מספר תחנה " + stop.getStop_code());

        return rowView;
    }

    private View setupSmallView(LayoutInflater inflater, View convertView, Stop stop) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.stop_list_item_small, null);
        }

        TextView stopNameView = (TextView) rowView.findViewById(R.id.stopName);
        TextView stopAddressView = (TextView) rowView.findViewById(R.id.stopAddress);
        TextView stopCodeView = (TextView) rowView.findViewById(R.id.stopCode);

        if (stop.getStop_type() == StopType.TRAIN) {
            stopAddressView.setText(stop.getStop_city());
            rowView.setTag(SearchType.TRAIN_STATION);
        } else {
            stopAddressView.setText(stop.getStop_desc());
            rowView.setTag(SearchType.STATION);
        }

        stopNameView.setText(stop.getStop_name());
        stopCodeView.setText(stop.getStop_code());

        return rowView;
    }

    @Override
    public Object getResult() {
        // Returns the filtered list itself, not a copy.
        return m_stops;
    }

    @Override
    public boolean isEmpty()
    {
        return m_stops.isEmpty();
    }


    @Override
    public Fragment getListFragment() {
        return new RouteFragment(this);
    }

    @Override
    public Fragment getMapFragment() {
        MapFragment mapFragment = new MapFragment();
        // Markers are drawn later, in onMapReady, once the map is ready.
        mapFragment.getMapAsync(this);
        return mapFragment;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Clearing first keeps a repeated callback from stacking duplicate markers.
        googleMap.clear();

        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Looked up in the hosting activity, so the context must be an Activity whose layout holds
        // this view.
        View no_location = ((Activity)context).findViewById(R.id.no_location);

        // Counts markers included in the bounds; the camera is moved only when it is above zero.
        int points = 0;
        WimbLocationManager locationManager = WimbLocationManager.getInst();
        Location location = locationManager.getLastKnownLocation(context);
        if (location != null)
        {
            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
            // The user's marker gets no tag, which the click listener below uses to tell it apart
            // from stop markers.
            Marker markerMe = googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.man_marker)).position(ll));
            builder.include(markerMe.getPosition());
            ++points;
            no_location.setVisibility(View.GONE);
        }
        else
            no_location.setVisibility(View.VISIBLE);


        for (Stop s : m_stops)
        {
            LatLng ll = new LatLng(s.getStop_lat(), s.getStop_lon());
            Marker marker = googleMap.addMarker(
                    new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.station_marker)).position(ll).title(s.getStop_name()).snippet(s.getStop_desc()));
            builder.include(marker.getPosition());
            ++points;
            // The tag carries the Stop so the info-window click can open it.
            marker.setTag(s);
        }

        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes the click, so the untagged user marker shows no info
                // window; stop markers return false and get the default behavior.
                return (marker.getTag() == null) ? true : false;
            }
        });
        googleMap.setInfoWindowAdapter(new StopInfoWindow(context));
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Stop stop = (Stop) marker.getTag();
                // Only tagged stop markers can open an info window, so the cast gets a Stop.
                StationActivity.start(context, stop, false);
            }
        });

        // LatLngBounds.Builder.build throws when nothing was included, so with no location and no
        // stops the camera is left alone. Padding 0 places the outermost markers at the map edge.
        if (points > 0)
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));

    }

    @Override
    public int getResultsLabelResourceId() {
        return R.string.pick_stop;
    }


}
