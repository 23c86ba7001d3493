// Stand-in for the AMap SDK's MarkerOptions: what a new marker looks like and where it sits.
package com.amap.api.maps.model;

public final class MarkerOptions {
    private LatLng position;
    String title;
    BitmapDescriptor icon;
    float anchorU = 0.5f, anchorV = 1f;

    public final MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public final MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public final MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public final MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public final LatLng getPosition() {
        return position;
    }
}
