// Stand-in for AMap input tips: completes the keyword with the places Android's Geocoder finds for it, answered on the main thread.
package com.amap.api.services.help;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Inputtips {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.context = context;
        this.query = query;
    }

    public final void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public final void requestInputtipsAsyn() {
        main.post(() -> {
            if (listener == null) return;
            List<Tip> tips = new ArrayList<>();
            if (!Geocoder.isPresent()) {
                listener.onGetInputtips(tips, AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION);
                return;
            }
            try {
                // Tips come from the platform Geocoder, at most ten, fetched inside this
                // main-thread task; AMap instead asks its own tips service in the background.
                List<Address> found = new Geocoder(context).getFromLocationName(query.keyword, 10);
                if (found != null) {
                    for (Address a : found) {
                        if (!a.hasLatitude() || !a.hasLongitude()) continue;
                        String name = a.getFeatureName() != null ? a.getFeatureName() : a.getAddressLine(0);
                        tips.add(new Tip(name, new LatLonPoint(a.getLatitude(), a.getLongitude())));
                    }
                }
                listener.onGetInputtips(tips, AMapException.CODE_AMAP_SUCCESS);
            } catch (IOException e) {
                listener.onGetInputtips(tips, AMapException.CODE_AMAP_CLIENT_IO_EXCEPTION);
            }
        });
    }

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }
}
