/*
 * Backs both a list view and a map view of train stops for search results. The constructor drops
 * null entries and keeps two lists: m_stops, which the rows, counts and map read, and
 * m_originalStops, the unfiltered copy that every filter pass searches. The filter replaces
 * m_stops with its result and notifies the list. The map fragment fills itself in onMapReady with
 * a user marker plus one marker per current stop, then fits the camera to them.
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
import android.widget.Filter;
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
import java.util.List;

public class TrainStopsAdapter extends ArrayAdapter<Stop> implements SearchResults, OnMapReadyCallback
{
    /**
     * Used to inflate rows, look up favorites and the last location, and cast to Activity in
     * onMapReady, so the map path needs an Activity here.
     */
    Context context;
    /**
     * Currently shown stops; after an empty query the filter sets this to the m_originalStops
     * object itself.
     */
    List<Stop> m_stops;
    /**
     * Unfiltered non-null stops; filtering always starts from this list.
     */
    List<Stop> m_originalStops;

    public TrainStopsAdapter(Context context, List<Stop> objects)
    {
        // The resource id -1 is never used because getView inflates its own layout; the superclass
        // keeps objects as given, nulls included, which is why getItem and getCount read m_stops
        // instead.
        super(context, -1, objects);
        this.context = context;
        List<Stop> stops = new ArrayList<>();
        for(Stop stop : objects)
        {
            if(stop != null)
                stops.add(stop);
        }
        this.m_stops = stops;
        m_originalStops = new ArrayList<>(m_stops);
    }

    @Override
    public Stop getItem(int position)
    {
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
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.train_stop_list_item, null);
        }
        Stop stop = m_stops.get(position);
        // The icon is set in both branches because a recycled row may still show the previous
        // stop's state.
        if (FavoriteManager.getInst(context).isStopFavorite(stop))
        {
            convertView.findViewById(R.id.favorite).setVisibility(View.VISIBLE);
        }
        else
        {
            convertView.findViewById(R.id.favorite).setVisibility(View.INVISIBLE);
        }
        TextView stopName = (TextView) convertView.findViewById(R.id.stopName);
        TextView stopCode = (TextView) convertView.findViewById(R.id.stopCode);
        stopName.setText(stop.getStop_name() + ", " + stop.getStop_city());
        stopCode.setText("מספר תחנה " + stop.getStop_code());

        convertView.setTag(SearchType.TRAIN_STATION);
        return convertView;
    }

    @Override
    public Object getResult()
    {
        return m_stops;
    }

    @Override
    public boolean isEmpty()
    {
        // Reflects the filtered list, so it is true when a query matches no stop.
        return m_stops.isEmpty();
    }

    @Override
    public Fragment getListFragment()
    {
        RouteFragment routeFragment = new RouteFragment(this);
        return routeFragment;
    }

    @Override
    public Fragment getMapFragment()
    {
        MapFragment mapFragment = new MapFragment();
        // The markers are added later in onMapReady, using whatever m_stops holds at that moment.
        mapFragment.getMapAsync(this);
        return mapFragment;
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        // Clearing first keeps a repeat callback from stacking duplicate markers and listeners.
        googleMap.clear();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        View noLocation = ((Activity)(context)).findViewById(R.id.no_location);
        // LatLngBounds.Builder.build throws when nothing was included, so this count guards the
        // camera move at the end.
        int markerCount = 0;

        //set the current location marker.
        Location userLocation = WimbLocationManager.getInst().getLastKnownLocation(context);
        if (userLocation != null)
        {
            LatLng mapLoc = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
            Marker marker = googleMap.addMarker(
                    new MarkerOptions().icon(
                            BitmapDescriptorFactory.fromResource(
                                    R.drawable.man_marker)).position(mapLoc));
            builder.include(marker.getPosition());
            markerCount++;
            noLocation.setVisibility(View.GONE);
        }
        else
        {
            noLocation.setVisibility(View.VISIBLE);
        }


        for (Stop stop : m_stops)
        {
            LatLng mapLoc = new LatLng(stop.getStop_lat(), stop.getStop_lon());
            Marker marker = googleMap.addMarker(
                    new MarkerOptions().icon(
                            BitmapDescriptorFactory.fromResource(
                                    R.drawable.station_marker)).position(mapLoc).title(stop.getStop_name()).snippet(stop.getStop_city()));
            builder.include(marker.getPosition());
            markerCount++;
            // Stop markers carry their Stop as the tag, while the user marker has none; the click
            // listeners below rely on that difference.
            marker.setTag(stop);
        }

        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
        {
            public boolean onMarkerClick(Marker marker)
            {
                // Returning true consumes the click, so the untagged user marker opens no info
                // window; stop markers return false and get the default behavior, which shows
                // their info window.
                if(marker.getTag() == null)
                    return true;
                return false;
            }
        });
        googleMap.setInfoWindowAdapter(new StopInfoWindow(context));
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
        {
            public void onInfoWindowClick(Marker marker)
            {
                // Only stop markers reach an info window, since the user marker's click is
                // consumed above, so the tag here is a Stop.
                Stop stop = (Stop) marker.getTag();
                StationActivity.start(context, stop, false);
            }

        });

        if (markerCount> 0)
        {
            LatLngBounds bounds = builder.build();
            // Padding 0 lets the outermost markers sit right at the map's edge.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
        }
    }

    @Override
    public Filter getFilter()
    {
        Filter result = new Filter()
        {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                // Runs on the UI thread after performFiltering and swaps the whole list instead of
                // editing it in place.
                m_stops = (ArrayList<Stop>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults filterResults = new FilterResults();
                ArrayList<Stop> filteredArrList = new ArrayList<>();
                // A null or empty query restores the full list.
                if(constraint == null || constraint.length() == 0){
                    filterResults.count = m_originalStops.size();
                    filterResults.values = m_originalStops;

                }else{
                    // The query and the stop names and cities are lowercased, then matched with
                    // contains().
                    constraint = constraint.toString().toLowerCase();
                    for(Stop s: m_originalStops){
                        // A match in either the city or the name keeps the stop; for example, the
                        // query "AV" becomes "av" and keeps a stop named "Tel Aviv" in any city.
                        if(s.getStop_city().toLowerCase().contains(constraint) || s.getStop_name().toLowerCase().contains(constraint))
                            filteredArrList.add(s);
                    }
                    filterResults.count = filteredArrList.size();
                    filterResults.values = filteredArrList;
                }
                return filterResults;
            }
        };
        return result;
    }

    @Override
    public int getResultsLabelResourceId()
    {
        return R.string.pick_stop;
    }

}
