/*
 * Stand-in for Google Maps (com.google.android.gms.maps): the real map is drawn by Google Play
 * services, which cannot run here. Only the members the app calls; see MapFragment and README.md.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the map type, camera and markers it is given and writes them into its fragment's view.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    private final TextView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).build();

    GoogleMap(TextView view) {
        this.view = view;
        show();
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        show();
    }

    public void setPadding(int left, int top, int right, int bottom) {
        view.setPadding(left, top, right, bottom);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, new Runnable() {
            public void run() {
                show();
            }
        });
        markers.add(marker);
        show();
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        camera = update.position;
        show();
    }

    private void show() {
        StringBuilder text = new StringBuilder(mapType == MAP_TYPE_HYBRID ? "Hybrid map" : "Normal map");
        text.append("\nCamera at ").append(camera.target).append(", tilt ").append(camera.tilt)
                .append(", zoom ").append(camera.zoom);
        for (Marker marker : markers) {
            text.append("\n").append(marker);
        }
        view.setText(text);
    }
}
