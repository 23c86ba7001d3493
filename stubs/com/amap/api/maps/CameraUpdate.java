// Stand-in for the AMap SDK's CameraUpdate: a change of camera, worked out against the map's size.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Change {
        CameraPosition apply(CameraPosition current, int width, int height);
    }

    final Change change;
    /** Worked out against the map's size (bounds): the map holds it until the map view has its size. */
    final boolean sized;

    CameraUpdate(Change change) {
        this(change, false);
    }

    CameraUpdate(Change change, boolean sized) {
        this.change = change;
        this.sized = sized;
    }
}
