// Stand-in for the AMap location SDK's AMapLocation: an android Location plus the address and error fields of a location result.
package com.amap.api.location;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

public class AMapLocation extends Location {
    private int errorCode;
    private int locationType;
    private String number = "";
    private boolean offset = true;
    private boolean fixLastLocation;
    private String errorInfo = "";
    private String address = "";
    private String cityCode = "";
    private String adCode = "";
    private String country = "";
    private String province = "";
    private String city = "";
    private String district = "";
    private String road = "";
    private String street = "";
    private String poiName = "";
    private String locationDetail = "";
    private String aoiName = "";
    private String buildingId = "";
    private String floor = "";
    private String description = "";
    /**
     * An instance built from an Android Location keeps those coordinates unconverted, yet still
     * reports GCJ02 and isOffset true by default; the SDK itself converts its mainland-China
     * results to GCJ02.
     */
    private String coordType = "GCJ02";

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isOffset() {
        return offset;
    }

    public void setOffset(boolean offset) {
        this.offset = offset;
    }

    public boolean isFixLastLocation() {
        return fixLastLocation;
    }

    public void setFixLastLocation(boolean fixLastLocation) {
        this.fixLastLocation = fixLastLocation;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getRoad() {
        return road;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getLocationDetail() {
        return locationDetail;
    }

    public void setLocationDetail(String locationDetail) {
        this.locationDetail = locationDetail;
    }

    public String getAoiName() {
        return aoiName;
    }

    public void setAoiName(String aoiName) {
        this.aoiName = aoiName;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCoordType() {
        return coordType;
    }

    public void setCoordType(String coordType) {
        this.coordType = coordType;
    }

    /** The whole result as JSON (the keys LocationUtil reads back). */
    public String toStr() {
        JSONObject json = new JSONObject();
        try {
            json.put("lat", getLatitude()).put("lon", getLongitude()).put("altitude", getAltitude())
                    .put("speed", getSpeed()).put("bearing", getBearing()).put("citycode", cityCode)
                    .put("adcode", adCode).put("country", country).put("province", province).put("city", city)
                    .put("district", district).put("road", road).put("street", street).put("number", number)
                    .put("poiname", poiName).put("errorCode", errorCode).put("errorInfo", errorInfo)
                    .put("locationType", locationType).put("locationDetail", locationDetail).put("aoiname", aoiName)
                    .put("address", address).put("poiid", buildingId).put("floor", floor).put("description", description)
                    .put("time", getTime()).put("provider", getProvider()).put("accuracy", getAccuracy())
                    .put("isOffset", offset).put("isFixLastLocation", fixLastLocation).put("coordType", coordType);
        } catch (JSONException e) {
            return null;
        }
        return json.toString();
    }
}
