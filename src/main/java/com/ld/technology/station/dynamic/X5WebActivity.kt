package com.ld.technology.station.dynamic

import android.app.Activity
import com.lorsator.logger.LoeLogger
import com.tencent.smtt.sdk.QbSdk

fun Activity.initX5() {
    // Init runs only without an active X5 core; its outcome is only logged.
    if (!QbSdk.isX5Core()) {
        val cb = object : QbSdk.PreInitCallback {
            override fun onViewInitFinished(isOk: Boolean) {
                LoeLogger.d("X5内核 is $isOk")
            }

            override fun onCoreInitFinished() {
            }
        }
        QbSdk.initX5Environment(this, cb)
    } else {
        LoeLogger.d("已是X5内核，无需Init")
    }
}
