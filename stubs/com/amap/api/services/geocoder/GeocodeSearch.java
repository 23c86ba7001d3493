// Stand-in for AMap reverse geocoding: names the point with Android's Geocoder and answers on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public final class GeocodeSearch {
    public static final String AMAP = "autonavi";
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) throws AMapException {
        this.context = context;
    }

    public final void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public final void getFromLocationAsyn(final RegeocodeQuery query) {
        main.post(() -> {
            if (listener == null) return;
            if (!Geocoder.isPresent()) {
                listener.onRegeocodeSearched(new RegeocodeResult(query, null), AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION);
                return;
            }
            try {
                // Only the query's point is used, and the platform Geocoder is called inside this
                // main-thread task, unlike AMap, which searches its own service within the query's
                // radius.
                LatLonPoint p = query.getPoint();
                List<Address> list = new Geocoder(context).getFromLocation(p.getLatitude(), p.getLongitude(), 1);
                // a point with no address (sea, desert) is still a success, with empty fields
                Address address = list == null || list.isEmpty() ? new Address(Locale.getDefault()) : list.get(0);
                listener.onRegeocodeSearched(new RegeocodeResult(query, new RegeocodeAddress(address)), AMapException.CODE_AMAP_SUCCESS);
            } catch (IOException e) {
                listener.onRegeocodeSearched(new RegeocodeResult(query, null), AMapException.CODE_AMAP_CLIENT_IO_EXCEPTION);
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
