// Stand-in for Google Play services Maps (com.google.android.gms.maps), which no open registry serves: the camera's target.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;

    public CameraPosition(LatLng target) {
        this.target = target;
    }
}
