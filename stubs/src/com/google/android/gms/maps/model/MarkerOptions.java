// Stand-in for Google Play services Maps (com.google.android.gms.maps), which no open registry serves: a marker's position.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
