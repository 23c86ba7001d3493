/*
 * Launches a LoeScan scan on the API's activity, and ScanQrCallback completes the handler with the
 * text.
 */
package com.ld.technology.station.dynamic

import com.lorsator.scan.LoeScan

class ScanQrRunnable(private val api: JsApi, val handler: CompletionHandler<String>) : Runnable {
    override fun run() {
        LoeScan.scan(api.activity, ScanQrCallback(this))
    }
}
