/*
 * Completes the handler with "true" or "false", depending on whether the location service is open.
 */
package com.ld.technology.station.dynamic

class StartLocationServiceFirstCallback(private val outer: StartLocationRunnable) : (Boolean) -> Unit {
    override fun invoke(open: Boolean) {
        outer.handler.complete(open.toString())
    }
}
