// Stand-in for the AMap navigation SDK's AMapNaviListener: the 36 navigation callbacks of SDK 10.0.800.
package com.amap.api.navi;

import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;

public interface AMapNaviListener {
    void onInitNaviFailure();
    void onInitNaviSuccess();
    void onStartNavi(int p0);
    void onTrafficStatusUpdate();
    void onLocationChange(AMapNaviLocation p0);
    void onGetNavigationText(int p0, String p1);
    void onGetNavigationText(String p0);
    void onEndEmulatorNavi();
    void onArriveDestination();
    void onCalculateRouteFailure(int p0);
    void onReCalculateRouteForYaw();
    void onReCalculateRouteForTrafficJam();
    void onArrivedWayPoint(int p0);
    void onGpsOpenStatus(boolean p0);
    void onNaviInfoUpdate(NaviInfo p0);
    void updateCameraInfo(AMapNaviCameraInfo[] p0);
    void updateIntervalCameraInfo(AMapNaviCameraInfo p0, AMapNaviCameraInfo p1, int p2);
    void onServiceAreaUpdate(AMapServiceAreaInfo[] p0);
    void showCross(AMapNaviCross p0);
    void hideCross();
    void showModeCross(AMapModelCross p0);
    void hideModeCross();
    void showLaneInfo(AMapLaneInfo[] p0, byte[] p1, byte[] p2);
    void showLaneInfo(AMapLaneInfo p0);
    void hideLaneInfo();
    void onCalculateRouteSuccess(int[] p0);
    void notifyParallelRoad(int p0);
    void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] p0);
    void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo p0);
    void updateAimlessModeStatistics(AimLessModeStat p0);
    void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo p0);
    void onPlayRing(int p0);
    void onCalculateRouteSuccess(AMapCalcRouteResult p0);
    void onCalculateRouteFailure(AMapCalcRouteResult p0);
    void onNaviRouteNotify(AMapNaviRouteNotifyData p0);
    void onGpsSignalWeak(boolean p0);
}
