/*
 * Requests a location through LocationUtil on the API's activity, and LocationResultCallback
 * completes the handler with the JSON result.
 */
package com.ld.technology.station.dynamic

import com.ld.library.selectlocation.LocationUtil

class LocationRunnable(private val api: JsApi, val handler: CompletionHandler<String>) : Runnable {
    override fun run() {
        LocationUtil.location(api.activity, LocationResultCallback(this))
    }
}
