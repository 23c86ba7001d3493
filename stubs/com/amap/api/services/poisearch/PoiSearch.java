// Stand-in for AMap place search: Android's Geocoder finds places for the keyword, or, with no keyword, the addresses around the bound's centre; answered on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers place searches from Android's Geocoder on the main thread, where the AMap SDK asks
 * AMap's place service. A keyword is looked up by name; with no keyword, it returns the addresses
 * nearest the bound's centre. The query's type, city and city limit are stored but never read, and
 * so are the bound's radius and distance sort, whereas the SDK applies them.
 */
public class PoiSearch {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) throws AMapException {
        this.context = context;
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public SearchBound getBound() {
        return bound;
    }

    public void searchPOIAsyn() {
        main.post(() -> {
            if (listener == null) return;
            if (!Geocoder.isPresent()) {
                listener.onPoiSearched(new PoiResult(query, new ArrayList<>()), AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION);
                return;
            }
            int wanted = (query.pageNum + 1) * query.pageSize;
            try {
                Geocoder geocoder = new Geocoder(context);
                List<Address> found = query.keyword != null && !query.keyword.isEmpty()
                        ? geocoder.getFromLocationName(query.keyword, wanted)
                        : bound != null ? geocoder.getFromLocation(bound.center.getLatitude(), bound.center.getLongitude(), wanted) : null;
                ArrayList<PoiItem> pois = new ArrayList<>();
                if (found != null) {
                    for (int i = query.pageNum * query.pageSize; i < found.size(); i++) {
                        Address a = found.get(i);
                        if (!a.hasLatitude() || !a.hasLongitude()) continue;
                        String title = a.getFeatureName() != null ? a.getFeatureName() : text(a.getAddressLine(0));
                        PoiItem poi = new PoiItem(String.valueOf(i), new LatLonPoint(a.getLatitude(), a.getLongitude()),
                                title, text(a.getAddressLine(0)));
                        poi.setAdName(text(a.getSubLocality()));
                        poi.setAdCode(a.getExtras() == null ? "" : text(a.getExtras().getString("adcode")));
                        poi.setCityName(text(a.getLocality()));
                        poi.setProvinceName(text(a.getAdminArea()));
                        pois.add(poi);
                    }
                }
                listener.onPoiSearched(new PoiResult(query, pois), AMapException.CODE_AMAP_SUCCESS);
            } catch (IOException e) {
                listener.onPoiSearched(new PoiResult(query, new ArrayList<>()), AMapException.CODE_AMAP_CLIENT_IO_EXCEPTION);
            }
        });
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    public static class Query {
        private final String keyword;
        private final String type;
        private final String city;
        private boolean cityLimit;
        private int pageSize = 20;
        private int pageNum;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;
        private final boolean isDistanceSort;

        public SearchBound(LatLonPoint center, int radius, boolean isDistanceSort) {
            this.center = center;
            this.radius = radius;
            this.isDistanceSort = isDistanceSort;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }
}
