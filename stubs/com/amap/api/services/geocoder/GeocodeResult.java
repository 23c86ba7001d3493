// Stand-in for the AMap search SDK's GeocodeResult: a geocoding answer (the app asks none).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
