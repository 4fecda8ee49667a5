// Stand-in for Google Play services Maps (com.google.android.gms.maps), which no open registry serves: draws nothing; keeps the markers added and the bounds the camera was moved to, for tests to read.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final List<MarkerOptions> markers = new ArrayList<>();
    private LatLngBounds cameraBounds;
    private OnCameraChangeListener cameraChangeListener;

    GoogleMap() {
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void moveCamera(CameraUpdate update) {
        cameraBounds = update.bounds;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    /** The bounds of the last moveCamera, or null if the camera was never moved. */
    public LatLngBounds getCameraBounds() {
        return cameraBounds;
    }

    void notifyCameraChange() {
        if (cameraChangeListener != null) {
            LatLng target = cameraBounds != null ? cameraBounds.getCenter() : new LatLng(0, 0);
            cameraChangeListener.onCameraChange(new CameraPosition(target));
        }
    }
}
