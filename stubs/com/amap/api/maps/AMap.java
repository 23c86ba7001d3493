// Stand-in for the AMap SDK's map controller: keeps camera, markers and the my-location layer as state; it draws nothing.
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
    private final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private boolean myLocationEnabled;
    private Location myLocation;
    private LocationSource locationSource;
    private LocationSource activeSource;
    private boolean loaded;
    private OnMapTouchListener touchListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapLoadedListener mapLoadedListener;
    private CameraUpdate heldUpdate;

    AMap(MapView view) {
        this.view = view;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public final MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    public final void setMyLocationType(int type) {
        myLocationStyle.myLocationType(type);
    }

    /** Turns the my-location layer on: the given LocationSource, else the map's own location client, feeds it. */
    public final void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) return;
        myLocationEnabled = enabled;
        if (enabled) {
            activeSource = locationSource != null ? locationSource : new OwnLocationSource();
            activeSource.activate(location -> myLocation = location);
        } else if (activeSource != null) {
            activeSource.deactivate();
            activeSource = null;
        }
    }

    public final boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** The last position the my-location layer got; null before the first one. */
    public final Location getMyLocation() {
        return myLocation;
    }

    public final void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    public final void moveCamera(CameraUpdate update) {
        if (update.sized && (view.getWidth() == 0 || view.getHeight() == 0)) {
            heldUpdate = update; // as the SDK: a bounds update waits until the map view has its size
            return;
        }
        camera = update.change.apply(camera, view.getWidth(), view.getHeight());
        final CameraPosition moved = camera;
        main.post(() -> {
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(moved);
                cameraChangeListener.onCameraChangeFinish(moved);
            }
        });
    }

    /**
     * Jumps at once through moveCamera, unlike the SDK, which animates the move over time. Camera
     * listeners still get onCameraChange and onCameraChangeFinish together, posted to the main
     * thread.
     */
    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public final void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public final void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
        if (loaded && listener != null) main.post(listener::onMapLoaded);
    }

    void onLoaded() {
        if (loaded) return;
        loaded = true;
        if (mapLoadedListener != null) mapLoadedListener.onMapLoaded();
    }

    /** The map view got its size: a held bounds update is applied now. */
    void onSized() {
        if (heldUpdate == null) return;
        CameraUpdate update = heldUpdate;
        heldUpdate = null;
        moveCamera(update);
    }

    void onTouch(MotionEvent event) {
        if (touchListener != null) touchListener.onTouch(event);
    }

    void onDestroy() {
        setMyLocationEnabled(false);
        markers.clear();
    }

    /** The map's own positioning when no LocationSource is set, at the style's interval. */
    private final class OwnLocationSource implements LocationSource {
        private AMapLocationClient client;

        @Override
        public void activate(final OnLocationChangedListener listener) {
            try {
                client = new AMapLocationClient(view.getContext());
            } catch (Exception e) {
                return;
            }
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setInterval(myLocationStyle.getInterval());
            client.setLocationOption(option);
            client.setLocationListener(location -> {
                if (location.getErrorCode() == 0) listener.onLocationChanged(location);
            });
            client.startLocation();
        }

        @Override
        public void deactivate() {
            if (client != null) {
                client.stopLocation();
                client.onDestroy();
                client = null;
            }
        }
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }
}
