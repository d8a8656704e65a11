// Stand-in for the Maps utility library's DefaultClusterRenderer (the library cannot be had here):
// draws every item as its own marker, keeps markers of items already drawn and removes markers of
// items that are gone.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private final GoogleMap map;
    private final Map<T, Marker> drawn = new LinkedHashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    // Called by ClusterManager.cluster() on the main thread with the manager's current items.
    public void onItemsChanged(Collection<T> items) {
        Set<T> current = new HashSet<>(items);
        Iterator<Map.Entry<T, Marker>> it = drawn.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<T, Marker> entry = it.next();
            if (!current.contains(entry.getKey())) {
                entry.getValue().remove();
                it.remove();
            }
        }
        for (T item : items) {
            if (!drawn.containsKey(item)) {
                Marker marker = map.addMarker(new MarkerOptions()
                        .position(item.getPosition())
                        .title(item.getTitle())
                        .snippet(item.getSnippet()));
                drawn.put(item, marker);
                onClusterItemRendered(item, marker);
            }
        }
    }

    protected void onClusterItemRendered(T clusterItem, Marker marker) {
    }
}
