// Stand-in for the AMap SDK's MyLocationStyle: how the my-location layer behaves (interval, type, colours).
package com.amap.api.maps.model;

public class MyLocationStyle {
    private long interval = 1000;
    /**
     * Only stored here; AMap draws its location layer by type and colours.
     */
    private int myLocationType = 4;
    private int strokeColor;
    private int radiusFillColor;

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public MyLocationStyle myLocationType(int type) {
        myLocationType = type;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        radiusFillColor = color;
        return this;
    }
}
