// Stand-in for the AMap navigation engine: there is no road data here, so a drive route is the straight legs through the given points.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
    private static AMapNavi instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private AMapNaviPath naviPath;

    private AMapNavi() {
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) instance = new AMapNavi();
        return instance;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    /** Start, waypoints, end; the result is reported to the listeners on the main thread. */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        if (from == null || from.isEmpty() || to == null || to.isEmpty()) return false;
        final List<NaviLatLng> points = new ArrayList<>();
        points.add(from.get(0));
        if (wayPoints != null) points.addAll(wayPoints);
        points.add(to.get(0));
        main.post(() -> {
            naviPath = new AMapNaviPath(points);
            AMapCalcRouteResult result = new AMapCalcRouteResult();
            for (AMapNaviListener listener : new ArrayList<>(listeners)) listener.onCalculateRouteSuccess(result);
        });
        return true;
    }

    public AMapNaviPath getNaviPath() {
        return naviPath;
    }
}
