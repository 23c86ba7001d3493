/*
 * Starts the location service through a permission-checking helper. When the string form of o
 * parses to non-empty JSON, it is mapped onto a MyShippingNoteInfo and sent along; otherwise the
 * service starts without one. Each branch passes this runnable, with its api and handler, to a
 * different callback class.
 */
package com.ld.technology.station.dynamic

import com.lorsator.json_ext.Json
import com.lorsator.json_ext.create
import com.lorsator.json_ext.isEmpty
import com.lorsator.json_ext.toBean
import com.tencent.qcloud.tuicore.manager.MyShippingNoteInfo
import com.tencent.qcloud.tuicore.manager.startLocationServiceByPermission

//开启定位service
class StartLocationRunnable(val api: JsApi, val o: Any, val handler: CompletionHandler<String>) :
    Runnable {
    override fun run() {
        val json = Json(o.toString())
        if (!json.isEmpty()) {
            val bean = json.toBean(create(MyShippingNoteInfo::class.java) as MyShippingNoteInfo)
            api.activity.startLocationServiceByPermission(bean, StartLocationServiceFirstCallback(this))
        } else {
            // Naming only onResult leaves the note-info parameter at its default value.
            api.activity.startLocationServiceByPermission(
                onResult = StartLocationServiceSecondCallback(this)
            )
        }
    }
}
