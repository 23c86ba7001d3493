// Stand-in for the AMap SDK's CameraUpdateFactory: camera changes, framing bounds with Web Mercator maths.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate((current, w, h) -> position);
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate((current, w, h) -> new CameraPosition(latLng, zoom, current.tilt, current.bearing));
    }

    /** Frames the bounds inside the map less the paddings, at the largest zoom that fits. */
    public static CameraUpdate newLatLngBoundsRect(final LatLngBounds bounds, final int left, final int right,
                                                   final int top, final int bottom) {
        return new CameraUpdate((current, w, h) -> {
            double x1 = Projection.worldX(bounds.southwest.longitude, 0), x2 = Projection.worldX(bounds.northeast.longitude, 0);
            double y1 = Projection.worldY(bounds.northeast.latitude, 0), y2 = Projection.worldY(bounds.southwest.latitude, 0);
            int fitW = w - left - right, fitH = h - top - bottom;
            float zoom = current.zoom;
            if (fitW > 0 && fitH > 0) {
                double scale = Math.min(fitW / Math.max(x2 - x1, 1e-9), fitH / Math.max(y2 - y1, 1e-9));
                zoom = (float) (Math.log(scale) / Math.log(2));
            }
            zoom = Projection.clampZoom(zoom);
            double s = Math.pow(2, zoom);
            // the centre of the padded rectangle sits on the bounds' centre
            double cx = (x1 + x2) / 2 * s + (right - left) / 2.0;
            double cy = (y1 + y2) / 2 * s + (bottom - top) / 2.0;
            return new CameraPosition(Projection.toLatLng(cx, cy, zoom), zoom, current.tilt, current.bearing);
        }, true);
    }
}
