/*
 * Calls transOut on the original API activity once startFinish reports that MainActivity has
 * started.
 */
package com.ld.technology.station.dynamic

import com.lorsator.mvp.ext_app.transOut

class ResetPermissionTransOutCallback(private val outer: ResetPermissionDelayCallback) : () -> Unit {
    override fun invoke() {
        outer.outer.outer.api.activity.transOut()
    }
}
