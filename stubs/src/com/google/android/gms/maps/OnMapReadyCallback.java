// Stand-in for the Google Maps SDK, a renderer that can't run here: the members the app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
