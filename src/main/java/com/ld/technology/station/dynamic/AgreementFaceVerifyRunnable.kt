/*
 * Parses the bridge argument as JSON and starts face verification on the API's activity. It picks
 * the plain or protocol flow by whether config.url is empty. The chosen callback later completes
 * the shared handler.
 */
package com.ld.technology.station.dynamic

import com.ld.technology.station.ui.pub.commonVerify
import com.ld.technology.station.ui.pub.protocolCommonVerify
import com.lorsator.json_ext.Json
import com.lorsator.json_ext.gotJson
import com.lorsator.json_ext.gotString

class AgreementFaceVerifyRunnable(
    private val api: JsApi,
    private val o: Any,
    val handler: CompletionHandler<String>
) : Runnable {
    override fun run() {
        val json = Json(o.toString())
        val config = json.gotJson("config").gotString("url")
        // Without a protocol url the plain verification is used
        if (config.isEmpty()) {
            api.activity.commonVerify(json, AgreementFaceVerifyUrlCallback(this))
        } else {
            // The protocol flow's callback takes no argument, so completion does not depend on any
            // result value.
            api.activity.protocolCommonVerify(json, AgreementFaceVerifyDoneCallback(this))
        }
    }
}
