/*
 * Turns a location fix into a JSON string with coordinates, address parts and region codes, then
 * completes the runnable's handler with it.
 */
package com.ld.technology.station.dynamic

import com.amap.api.location.AMapLocation
import com.lorsator.json_ext.Json

class LocationResultCallback(private val outer: LocationRunnable) : (AMapLocation) -> Unit {
    override fun invoke(location: AMapLocation) {
        // Each value is copied as the location reports it, giving nine keys from latitude through
        // adCode.
        outer.handler.complete(
            Json().put("latitude", location.latitude)
                .put("longitude", location.longitude)
                .put("address", location.address)
                .put("country", location.country)
                .put("province", location.province).put("city", location.city)
                .put("district", location.district)
                .put("cityCode", location.cityCode)
                .put("adCode", location.adCode).toString()
        )
    }
}
