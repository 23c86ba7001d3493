// Stand-in for the AMap navigation SDK's RouteOverLay: the route layer of a map; the map draws nothing, so it only holds the path.
package com.amap.api.navi.view;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.navi.model.AMapNaviPath;

public class RouteOverLay {
    private final AMap map;
    private AMapNaviPath path;
    private boolean added;

    public RouteOverLay(AMap map, AMapNaviPath path, Context context) {
        this.map = map;
        this.path = path;
    }

    public void setAMapNaviPath(AMapNaviPath path) {
        this.path = path;
    }

    public void addToMap() {
        added = path != null;
    }
}
