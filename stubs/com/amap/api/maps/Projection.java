// Stand-in for the AMap SDK's Projection: screen pixels <-> LatLng in Web Mercator (256-px tiles), map centre at the camera target.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
    private static final double TILE = 256;
    private final CameraPosition camera;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    /**
     * Tilt and bearing are ignored in this stub, so pixels map as on a flat north-up map, unlike
     * AMap, whose projection follows a rotated or tilted camera.
     */
    public Point toScreenLocation(LatLng latLng) {
        double x = worldX(latLng.longitude, camera.zoom) - worldX(camera.target.longitude, camera.zoom);
        double y = worldY(latLng.latitude, camera.zoom) - worldY(camera.target.latitude, camera.zoom);
        return new Point((int) Math.round(x + width / 2.0), (int) Math.round(y + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = worldX(camera.target.longitude, camera.zoom) + point.x - width / 2.0;
        double y = worldY(camera.target.latitude, camera.zoom) + point.y - height / 2.0;
        return toLatLng(x, y, camera.zoom);
    }

    static double worldX(double longitude, float zoom) {
        return (longitude + 180) / 360 * TILE * Math.pow(2, zoom);
    }

    static double worldY(double latitude, float zoom) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * TILE * Math.pow(2, zoom);
    }

    static LatLng toLatLng(double x, double y, float zoom) {
        double size = TILE * Math.pow(2, zoom);
        double longitude = x / size * 360 - 180;
        double n = Math.PI - 2 * Math.PI * y / size;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), longitude);
    }

    static float clampZoom(float zoom) {
        return Math.max(3f, Math.min(20f, zoom));
    }
}
