// Stand-in for the AMap SDK's BitmapDescriptor: names the image of a marker (nothing is drawn).
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
