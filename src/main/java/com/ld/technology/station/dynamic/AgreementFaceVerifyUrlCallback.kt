/*
 * Completes the runnable's handler with an empty string, but only for non-empty verification
 * results.
 */
package com.ld.technology.station.dynamic

class AgreementFaceVerifyUrlCallback(private val outer: AgreementFaceVerifyRunnable) : (String) ->
Unit {
    override fun invoke(it: String) {
        // An empty result leaves the handler uncompleted.
        if (it.isNotEmpty()) {
            outer.handler.complete("")
        }
    }
}
