// Stand-in for the AMap SDK's TranslateAnimation: moves a marker toward a target point.
package com.amap.api.maps.model.animation;

import com.amap.api.maps.model.LatLng;

public class TranslateAnimation extends Animation {
    final LatLng target;

    public TranslateAnimation(LatLng target) {
        this.target = target;
    }
}
