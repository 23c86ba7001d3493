/*
 * Starts the reset-permission chain by reloading app data through AppDataManager and then running
 * ResetPermissionCallback.
 */
package com.ld.technology.station.dynamic

import com.lorsator.mvp.BaseView
import com.tencent.qcloud.tuicore.manager.AppDataManager

class ResetPermissionRunnable(val api: JsApi, val o: Any) : Runnable {
    override fun run() {
        val callback = ResetPermissionCallback(this)
        AppDataManager.load(
            this@ResetPermissionRunnable.api.activity as BaseView
        ) { callback() }
    }
}
