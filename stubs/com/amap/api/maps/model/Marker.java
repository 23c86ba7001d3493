// Stand-in for the AMap SDK's Marker: a point on the map, either at a LatLng or pinned to screen pixels.
package com.amap.api.maps.model;

import android.graphics.Point;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.animation.Animation;

public final class Marker {
    private final AMap map;
    private LatLng position;
    private Point pixels;
    private float zIndex;
    private Animation animation;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
    }

    /** A marker pinned to pixels is wherever the map shows under those pixels. */
    public final LatLng getPosition() {
        return pixels != null ? map.getProjection().fromScreenLocation(pixels) : position;
    }

    public final void setPositionByPixels(int x, int y) {
        pixels = new Point(x, y);
    }

    public final void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public final void setAnimation(Animation animation) {
        this.animation = animation;
    }

    /** Nothing is drawn, so an animation only counts as started. */
    public final boolean startAnimation() {
        return animation != null;
    }
}
