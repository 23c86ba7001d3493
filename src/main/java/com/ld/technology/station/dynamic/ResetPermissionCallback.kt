/*
 * Runs after user data reloads. It shows the argument as a toast unless the argument is empty or
 * reads "null", then waits 1000 ms before reopening the main page.
 */
package com.ld.technology.station.dynamic

import com.lorsator.mvp.ext_java.delay

class ResetPermissionCallback(val outer: ResetPermissionRunnable) : () -> Unit {
    override fun invoke() {
        val text = outer.o.toString()
        // A literal "null" counts as no message
        val msg = if (text == "null") "" else text
        if (msg.isNotEmpty()) {
            outer.api.activity.toast(outer.o.toString())
        }
        delay(1000, ResetPermissionDelayCallback(this))
    }
}
