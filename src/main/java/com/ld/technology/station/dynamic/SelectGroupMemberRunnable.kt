/*
 * Opens group member selection on the API's activity for the string s, then completes the handler
 * with the string that the selection returns.
 */
package com.ld.technology.station.dynamic

import com.ld.item_im.ui.friends.group.selectGroupMember

class SelectGroupMemberRunnable(private val api: JsApi, private val s: String,
                                val handler: CompletionHandler<String>
) : Runnable {
    override fun run() {
        api.activity.selectGroupMember(s, SelectGroupMemberCallback(this))
    }
}
