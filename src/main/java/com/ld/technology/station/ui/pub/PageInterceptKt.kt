/*
 * Maps in-app route paths to actions and reports whether a path was handled. For carOwnerStatus it
 * fetches the owner status for the id asynchronously. A successful response then either shows the
 * server's tips or opens the upload or info screen, and any other path returns false.
 */
package com.ld.technology.station.ui.pub

import android.content.Context
import com.lorsator.http.NetBean
import com.lorsator.http.callback.HttpCallBack
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.util.SUrl
import com.lorsator.mvp.util.SystemToast
import com.tencent.qcloud.tim.demo.ImApp
import com.tencent.qcloud.tuicore.api.apiCar

// Handles in-app page routes; returns true when the path was consumed here.
val pageIntercept: (Context, SUrl) -> Boolean = { ct, sUrl ->
    when (sUrl.path) {
        "carOwnerStatus" -> {
            sUrl.get("id").let { id ->
                apiCar.carOwnerStatus(id).ok(object : HttpCallBack() {
                    override fun result(t: NetBean) {
                        if (t.success) {
                            val tips = t.gotString("tips")
                            val status = t.gotInt("status")
                            val type = t.gotInt("type")
                            // A non-empty tips string replaces navigation with a toast.
                            if (tips.isEmpty()) {
                                // Status 0 opens the upload screen, and any other status opens the
                                // info screen with the type added.
                                if (status == 0) {
                                    ct.openIntent("carOwnerUpload")
                                        .putExtra("id", id)
                                        .putExtra("isMessage", true)
                                        .start()
                                } else {
                                    ct.openIntent("carOwnerInfo")
                                        .putExtra("id", id)
                                        .putExtra("type", type)
                                        .putExtra("isMessage", true)
                                        .start()
                                }
                            } else {
                                SystemToast.toast(ImApp.getApp(), tips)
                            }
                        }
                    }
                })
                // Returns true once the request is sent, regardless of its outcome; a failed
                // response shows nothing.
                true
            }
        }
        else -> false
    }
}
