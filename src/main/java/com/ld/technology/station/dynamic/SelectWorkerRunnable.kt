/*
 * Reads orgId and title from the argument's JSON and opens department friend selection with them.
 * SelectWorkerCallback returns the chosen Bean as JSON.
 */
package com.ld.technology.station.dynamic

import com.ld.item_im.ui.friends.select.selectDepartmentFriend
import com.lorsator.json_ext.Json
import com.lorsator.json_ext.gotString

class SelectWorkerRunnable(private val api: JsApi, private val o: Any, val handler: CompletionHandler<String>) : Runnable {
    override fun run() {
        val json = Json(o.toString())
        val orgId = json.gotString("orgId")
        // The title key feeds the stCompName argument.
        val stCompName = json.gotString("title")
        api.activity.selectDepartmentFriend(orgId, stCompName, SelectWorkerCallback(this))
    }
}
