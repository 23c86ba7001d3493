/*
 * Passes the payment result string straight through to the runnable's handler.
 */
package com.ld.technology.station.dynamic

class PayResultCallback(private val outer: PayRunnable) : (String) -> Unit {
    override fun invoke(it: String) {
        outer.handler.complete(it)
    }
}
