// Stand-in for the AMap navigation SDK's AMapLaneInfo: a navigation event payload (carries nothing here).
package com.amap.api.navi.model;

public class AMapLaneInfo {
}
