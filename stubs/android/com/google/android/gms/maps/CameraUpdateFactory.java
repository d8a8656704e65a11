// Stand-in for Google Maps' CameraUpdateFactory (the Maps SDK cannot be had here): makes the camera
// moves the app uses.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, float widthDp, float heightDp, float density) {
                return CameraPosition.builder(current).target(latLng).build();
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, float widthDp, float heightDp, float density) {
                return CameraPosition.builder(current).target(latLng).zoom(zoom).build();
            }
        };
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, float widthDp, float heightDp, float density) {
                return cameraPosition;
            }
        };
    }

    // Centres on the box with bearing and tilt reset, at the highest zoom at which the box fits in
    // the view less the padding on each side (Web Mercator, 256 dp world at zoom 0).
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        // The public class throws IllegalStateException when this update is used before the map
        // has been laid out; this stub never throws and fits the box to whatever size GoogleMap
        // passes, a fixed phone size until layout.
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, float widthDp, float heightDp, float density) {
                float pad = padding / density;
                double width = Math.max(1, widthDp - 2 * pad);
                double height = Math.max(1, heightDp - 2 * pad);
                double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
                double latFraction = (mercatorY(bounds.northeast.latitude)
                        - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
                double zoom = Math.min(zoomToFit(width, lngFraction), zoomToFit(height, latFraction));
                zoom = Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, zoom));
                return CameraPosition.builder().target(bounds.getCenter()).zoom((float) zoom).build();
            }
        };
    }

    private static double zoomToFit(double sizeDp, double worldFraction) {
        if (worldFraction <= 0) {
            return GoogleMap.MAX_ZOOM;
        }
        return Math.log(sizeDp / (256 * worldFraction)) / Math.log(2);
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.0, Math.min(85.0, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }
}
