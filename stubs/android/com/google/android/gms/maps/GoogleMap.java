// Stand-in for Google Maps' GoogleMap (renderer and service cannot be had here): keeps markers,
// camera and listeners. Camera moves happen at once and then report the camera idle.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = CameraPosition.builder().target(new LatLng(0, 0)).zoom(MIN_ZOOM).build();
    private float maxZoomPreference = MAX_ZOOM;
    private boolean myLocationEnabled;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnCameraIdleListener cameraIdleListener;

    // Size of the map view, set by SupportMapFragment once laid out; until then a phone-sized guess.
    private float widthDp = 360f;
    private float heightDp = 640f;
    private float density = 1f;

    GoogleMap() {
    }

    void setViewSize(int widthPx, int heightPx, float density) {
        if (widthPx > 0 && heightPx > 0 && density > 0) {
            this.widthDp = widthPx / density;
            this.heightDp = heightPx / density;
            this.density = density;
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update);
    }

    public void animateCamera(CameraUpdate update) {
        applyCamera(update);
    }

    private void applyCamera(CameraUpdate update) {
        CameraPosition next = update.apply(camera, widthDp, heightDp, density);
        float zoom = Math.max(MIN_ZOOM, Math.min(maxZoomPreference, next.zoom));
        if (zoom != next.zoom) {
            next = CameraPosition.builder(next).zoom(zoom).build();
        }
        camera = next;
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    public void setMaxZoomPreference(float maxZoomPreference) {
        this.maxZoomPreference = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, maxZoomPreference));
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Google Maps needs a location permission here and throws SecurityException without one;
        // this stub only stores the flag.
        this.myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        this.cameraIdleListener = listener;
    }

    // Host side (tests): the markers still on the map, in the order they were added.
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    // Host side (tests): the user taps the map at latLng.
    public void performMapClick(LatLng latLng) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(latLng);
        }
    }

    // Host side (tests): the user taps a marker. Unless the listener returns true, the map then
    // does its default handling: opens the marker's info window and centres on it.
    public boolean performMarkerClick(Marker marker) {
        boolean handled = markerClickListener != null && markerClickListener.onMarkerClick(marker);
        if (!handled && markers.contains(marker)) {
            marker.showInfoWindow();
            animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
        return handled;
    }
}
