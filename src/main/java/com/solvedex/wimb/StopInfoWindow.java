package com.solvedex.wimb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Info window of a stop marker: the marker's title (the stop's name) and snippet (its
 * description or city).
 */
public class StopInfoWindow implements GoogleMap.InfoWindowAdapter {

    private Context m_context;

    public StopInfoWindow(Context context) {
        m_context = context;
    }

    /**
     * Null keeps the map's default window frame around getInfoContents.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View view = LayoutInflater.from(m_context).inflate(R.layout.info_window, null);
        ((TextView) view.findViewById(R.id.stopName)).setText(marker.getTitle());
        ((TextView) view.findViewById(R.id.stopDesc)).setText(marker.getSnippet());
        return view;
    }
}
