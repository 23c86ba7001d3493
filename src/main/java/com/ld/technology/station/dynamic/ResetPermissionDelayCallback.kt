/*
 * Calls closePage for MainActivity and reopens it with clearTask. The transOut step runs when
 * startFinish fires, and the mine tab is selected 200 ms later.
 */
package com.ld.technology.station.dynamic

import com.ld.technology.station.ui.MainActivity
import com.lorsator.mvp.ext_java.delay

class ResetPermissionDelayCallback(val outer: ResetPermissionCallback) : () -> Unit {
    override fun invoke() {
        outer.outer.api.closePage(MainActivity::class)
        outer.outer.api.activity.openIntent(MainActivity::class).clearTask()
            .startFinish(ResetPermissionTransOutCallback(this))
        delay(200, ResetPermissionSelectMineTabCallback)
    }
}
