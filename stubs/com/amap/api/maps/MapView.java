// Stand-in for the AMap SDK's MapView: an empty FrameLayout holding the map state (AMap); it renders nothing.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private AMap map;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AMap getMap() {
        if (map == null) map = new AMap(this);
        return map;
    }

    /** The map counts as loaded once the caller's current step is done. */
    public final void onCreate(Bundle savedInstanceState) {
        new Handler(Looper.getMainLooper()).post(() -> getMap().onLoaded());
    }

    public final void onResume() {
    }

    public final void onPause() {
    }

    public final void onDestroy() {
        if (map != null) map.onDestroy();
    }

    public final void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (map != null && w > 0 && h > 0) map.onSized();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        getMap().onTouch(event);
        return true;
    }
}
