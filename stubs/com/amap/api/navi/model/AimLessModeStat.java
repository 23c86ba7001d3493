// Stand-in for the AMap navigation SDK's AimLessModeStat: a navigation event payload (carries nothing here).
package com.amap.api.navi.model;

public class AimLessModeStat {
}
