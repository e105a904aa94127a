/*
 * Stand-in for Google Maps (com.google.android.gms.maps): the real map is drawn by Google Play
 * services, which cannot run here. Only the members the app calls; see MapFragment and README.md.
 */
package com.google.android.gms.maps;

/**
 * The stand-in map draws no controls, so there is no location button to show or hide.
 */
public class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
