/*
 * Lets the user pick a location on a map screen and returns it as a JSON string. Once location
 * permission is granted, SelectLocationActivity opens with isConfirm set. Only a result-OK return
 * completes the handler, with coordinates, description, region names and code.
 */
package com.ld.technology.station.dynamic

import com.lorsator.json_ext.Json
import com.lorsator.mvp.util.PermissionUtil
import com.lorsator.mvp.util.SystemToast
import com.tencent.qcloud.tuicore.ServiceInitializer
import com.tencent.qcloud.tuicore.dao.SpCache
import com.tencent.qcloud.tuicore.ui.SelectLocationActivity

class TakeAddressRunnable(val api: JsApi, val handler: CompletionHandler<String>) : Runnable {
    override fun run() {
        // For this one stored phone number the feature is refused with a toast, and the handler is
        // never completed.
        if (SpCache.phone == "13800000000") {
            SystemToast.toast(ServiceInitializer.getAppContext(), "暂不支持该功能")
        } else {
            PermissionUtil.requestLocation(api.activity) {
                api.activity.openIntent(SelectLocationActivity::class)
                    .putExtra("isConfirm", true)
                    .onResultOk {
                        // Latitude and longitude are read from the result as doubles and the other
                        // fields as strings, then serialized into a single JSON text.
                        handler.complete(
                            Json()
                                .put("latitude", it.getDouble("latitude"))
                                .put("longitude", it.getDouble("longitude"))
                                .put("desc", it.getString("desc"))
                                .put("province", it.getString("province"))
                                .put("city", it.getString("city"))
                                .put("district", it.getString("district"))
                                .put("code", it.getString("code"))
                                .toString()
                        )
                    }.start()
            }
        }
    }
}
