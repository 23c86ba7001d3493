/*
 * Completes the runnable's handler with an empty string once protocol face verification finishes.
 */
package com.ld.technology.station.dynamic

class AgreementFaceVerifyDoneCallback(private val outer: AgreementFaceVerifyRunnable) : () -> Unit {
    override fun invoke() {
        outer.handler.complete("")
    }
}
