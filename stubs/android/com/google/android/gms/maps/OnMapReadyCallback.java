/*
 * Stand-in for Google Maps (com.google.android.gms.maps): the real map is drawn by Google Play
 * services, which cannot run here. Only the members the app calls; see MapFragment and README.md.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
