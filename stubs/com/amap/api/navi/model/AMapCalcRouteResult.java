// Stand-in for the AMap navigation SDK's AMapCalcRouteResult: a navigation event payload (carries nothing here).
package com.amap.api.navi.model;

public class AMapCalcRouteResult {
}
