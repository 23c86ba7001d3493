// Stand-in for the AMap location client: reports the device's last known position (Android LocationManager), with its address from Android's Geocoder.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AMapLocationClient {
    private static boolean privacyShown, privacyAgreed;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;
    private final Runnable locate = this::locate;

    /** As the SDK does, refuses to work until the user was shown and agreed to the privacy terms. */
    public AMapLocationClient(Context context) throws Exception {
        if (!privacyShown || !privacyAgreed) throw new Exception("请先调用 updatePrivacyShow 与 updatePrivacyAgree");
        this.context = context;
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Results arrive on the main thread: one, or one per interval until stopLocation. */
    public void startLocation() {
        main.removeCallbacks(locate);
        started = true;
        main.post(locate);
    }

    public void stopLocation() {
        started = false;
        main.removeCallbacks(locate);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void locate() {
        if (!started) return;
        AMapLocation result = read();
        if (option.isOnceLocation()) started = false;
        else main.postDelayed(locate, Math.max(1000, option.getInterval()));
        if (listener != null) listener.onLocationChanged(result);
    }

    private AMapLocation read() {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return failure(12, "缺少定位权限");
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Only cached last-known fixes are read, keeping the newest by time. Unlike the SDK, which
        // positions actively by GPS, Wi-Fi and cell, this requests no new fix, so with none cached
        // each call fails with code 13.
        for (String provider : manager.getProviders(true)) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (best == null || last.getTime() > best.getTime())) best = last;
        }
        if (best == null) return failure(13, "定位失败，没有可用的位置");
        AMapLocation location = new AMapLocation(best);
        location.setLocationType(LocationManager.GPS_PROVIDER.equals(best.getProvider()) ? 1 : 6);
        if (option.isNeedAddress()) fillAddress(location);
        return location;
    }

    private void fillAddress(AMapLocation location) {
        if (!Geocoder.isPresent()) return;
        try {
            // The address comes from Android's Geocoder, not the SDK's reverse geocoding:
            // cityCode, adCode and aoiName stay empty, and road and street both get the
            // thoroughfare.
            List<Address> list = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (list == null || list.isEmpty()) return;
            Address a = list.get(0);
            location.setAddress(text(a.getAddressLine(0)));
            location.setCountry(text(a.getCountryName()));
            location.setProvince(text(a.getAdminArea()));
            location.setCity(text(a.getLocality()));
            location.setDistrict(text(a.getSubLocality()));
            location.setRoad(text(a.getThoroughfare()));
            location.setStreet(text(a.getThoroughfare()));
            location.setNumber(text(a.getSubThoroughfare()));
            location.setPoiName(text(a.getFeatureName()));
        } catch (Exception e) {
            location.setErrorInfo("地址解析失败: " + e);
        }
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private static AMapLocation failure(int code, String info) {
        AMapLocation location = new AMapLocation("");
        location.setErrorCode(code);
        location.setErrorInfo(info);
        return location;
    }
}
