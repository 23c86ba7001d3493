/*
 * Asks for location permission, opens the location picker in confirm mode, and passes the
 * confirmed result to the callback as a MapAddressBean.
 */
@file:JvmName("SelectLocationActivityKt")

package com.tencent.qcloud.tuicore.ui

import android.app.Activity
import android.content.Context
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.util.PermissionUtil
import com.lorsator.mvp.util.ResultUtil

/**
 * 选择当前地址
 */
fun Context.takeMapAddress(on: (MapAddressBean) -> Unit) {
    // When the context is not an Activity, nothing happens and the callback never runs.
    if (this is Activity) {
        PermissionUtil.requestLocation(this) {
            openIntent(this, SelectLocationActivity::class)
                    .putExtra("isConfirm", true)
                    .onResultOk {icb->
                        on(MapAddressBean(icb))
                    }
                    .start()
        }
    }

}
