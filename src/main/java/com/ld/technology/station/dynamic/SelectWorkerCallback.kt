/*
 * Serializes the chosen department friend Bean to a JSON string and completes the runnable's
 * handler with it.
 */
package com.ld.technology.station.dynamic

import com.ld.item_im.ui.friends.select.SelectDepartmentFriendActivity
import com.lorsator.json_ext.toJsonString

class SelectWorkerCallback(private val outer: SelectWorkerRunnable) : (SelectDepartmentFriendActivity.Bean) -> Unit {
    override fun invoke(it: SelectDepartmentFriendActivity.Bean) {
        outer.handler.complete(it.toJsonString())
    }
}
