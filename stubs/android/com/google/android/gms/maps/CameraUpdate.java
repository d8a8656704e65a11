// Stand-in for Google Maps' CameraUpdate (the Maps SDK cannot be had here): a camera move, worked
// out from the current camera and the map view's size when GoogleMap applies it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    // widthDp/heightDp: the map view's size in dp; density: px per dp (padding is given in px).
    abstract CameraPosition apply(CameraPosition current, float widthDp, float heightDp, float density);
}
