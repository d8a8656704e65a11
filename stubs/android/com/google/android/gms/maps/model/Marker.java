// Stand-in for Google Maps' Marker (the Maps SDK cannot be had here): a pin on a map with a tag and
// an info-window flag. At most one marker of a map shows its info window at a time.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> mapMarkers;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private Object tag;
    private boolean infoWindowShown;

    // Made by GoogleMap.addMarker (another package, hence public); mapMarkers is the map's own list,
    // which already holds or is about to hold this marker.
    public Marker(MarkerOptions options, List<Marker> mapMarkers) {
        if (options.position == null) {
            throw new IllegalArgumentException("marker position must be set");
        }
        this.mapMarkers = mapMarkers;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void showInfoWindow() {
        if (!mapMarkers.contains(this)) {
            return;
        }
        for (Marker other : mapMarkers) {
            other.infoWindowShown = false;
        }
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        infoWindowShown = false;
        mapMarkers.remove(this);
    }
}
