/*
 * Reports the location service's open flag to the handler as the string "true" or "false".
 */
package com.ld.technology.station.dynamic

class StartLocationServiceSecondCallback(private val outer: StartLocationRunnable) : (Boolean) -> Unit {
    override fun invoke(open: Boolean) {
        outer.handler.complete(open.toString())
    }
}
