/*
 * Forwards each scanned text from LoeScan to the runnable's handler unchanged.
 */
package com.ld.technology.station.dynamic

import com.lorsator.scan.LoeScan

class ScanQrCallback(private val outer: ScanQrRunnable) : LoeScan.OnStringCallback {
    override fun onString(text: String) {
        outer.handler.complete(text)
    }
}
