// Stand-in for the AMap search SDK's RegeocodeAddress: the address found for a point.
package com.amap.api.services.geocoder;

import android.location.Address;

public final class RegeocodeAddress {
    private final String formatAddress, province, city, district, township, adCode;

    RegeocodeAddress(Address a) {
        formatAddress = text(a.getAddressLine(0));
        province = text(a.getAdminArea());
        city = text(a.getLocality());
        district = text(a.getSubLocality());
        township = text(a.getThoroughfare());
        adCode = a.getExtras() == null ? "" : text(a.getExtras().getString("adcode")); // the platform geocoder's area code, if it gave one
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    public final String getFormatAddress() {
        return formatAddress;
    }

    public final String getProvince() {
        return province;
    }

    public final String getCity() {
        return city;
    }

    public final String getDistrict() {
        return district;
    }

    public final String getTownship() {
        return township;
    }

    public final String getAdCode() {
        return adCode;
    }
}
