/*
 * Stand-in for Google Maps (com.google.android.gms.maps): the real map is drawn by Google Play
 * services, which cannot run here. Only the members the app calls; see MapFragment and README.md.
 */
package com.google.android.gms.maps.model;

public class CameraPosition {
    public final LatLng target;
    public final float tilt;
    public final float zoom;

    private CameraPosition(LatLng target, float tilt, float zoom) {
        this.target = target;
        this.tilt = tilt;
        this.zoom = zoom;
    }

    public static class Builder {
        private LatLng target;
        private float tilt;
        private float zoom;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder tilt(float tilt) {
            this.tilt = tilt;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, tilt, zoom);
        }
    }
}
