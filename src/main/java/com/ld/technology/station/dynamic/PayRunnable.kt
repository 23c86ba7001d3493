/*
 * Parses the bridge argument as JSON and starts payment on the API's activity. PayResultCallback
 * then completes the handler with the result string.
 */
package com.ld.technology.station.dynamic

import com.ld.technology.station.wxapi.pay
import com.lorsator.json_ext.Json

class PayRunnable(private val api: JsApi, private val o: Any, val handler: CompletionHandler<String>) : Runnable {
    override fun run() {
        val json = Json(o.toString())
        api.activity.pay(json, PayResultCallback(this))
    }
}
