/*
 * Shows route search results as list rows and connects them to the search screens through
 * SearchResults. The constructor sorts the route list with the given comparator. getView fills one
 * recycled row per route and tags it SearchType.ROUTE. getListFragment wraps the adapter in a
 * RouteFragment, whose click handler reads that tag to cast the tapped item back to a Route.
 */
package com.solvedex.wimb;

import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RouteAdapter extends ArrayAdapter<Route> implements SearchResults {
    Context context;

    List<Route> values;

    public RouteAdapter(Context context, List<Route> values, Comparator<Route> comparator) {
        super(context, -1, values);
        this.context = context;
        // The list handed to super is the same object, so sorting it here reorders both the
        // adapter's rows and the caller's list.
        Collections.sort(values, comparator);
        this.values = values;
    }

    @Override
    public Route getItem(int position) {
        return values.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = convertView;
        // Android passes a recycled row in convertView when one is free, so a new row is inflated
        // only when convertView is null.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.route_list_item, null);
        }
        Route route = values.get(position);
        TextView routeNoView = (TextView) rowView.findViewById(R.id.title);
        TextView fromView = (TextView) rowView.findViewById(R.id.artist);
        ImageView agencyIconView = (ImageView) rowView.findViewById(R.id.list_image);
        TextView toView = (TextView) rowView.findViewById(R.id.to_direction);
        TextView agencyView = (TextView) rowView.findViewById(R.id.agency_id);
        routeNoView.setText(route.getRoute_short_name());
        fromView.setText("מ" + route.getRoute_from());
        toView.setText("ל" + route.getRoute_to());
        agencyView.setText(AgencyData.getAgencyName(route.getAgency_id()));
        agencyIconView.setImageResource(AgencyData.getAgencyRes(route.getAgency_id()));
        // RouteFragment's click handler switches on this tag, so it must match the item type that
        // getItem returns.
        rowView.setTag(SearchType.ROUTE);
        return rowView;
    }

    @Override
    public Object getResult() {
        return values;
    }

    @Override
    public int getResultsLabelResourceId() {
        return R.string.pick_route;
    }

    @Override
    public Fragment getListFragment() {
        return new RouteFragment(this);
    }

    @Override
    public Fragment getMapFragment() {
        return null;
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }
}
