/*
 * Parses the argument as user JSON and passes it to AppDataManager.initUserInfo with the flag
 * false.
 */
package com.ld.technology.station.dynamic

import com.lorsator.json_ext.Json
import com.tencent.qcloud.tuicore.manager.AppDataManager

class SetUserInfoRunnable(private val o: Any) : Runnable {
    override fun run() {
        val user = Json(o.toString())
        AppDataManager.initUserInfo(user, false)
    }
}
