/*
 * Force-adds the id from arg.toString() as a friend. It opens a chat only if the reply given to
 * okSuccess reports isMyFriend; otherwise nothing happens.
 */
package com.ld.technology.station.dynamic

import com.ld.library.util.okSuccess
import com.tencent.qcloud.tim.demo.ImModel
import com.tencent.qcloud.tuicore.api.apiIm

internal class ToChatRunnable(
    private val jsApi: JsApi,
    private val arg: Any
) : Runnable {
    override fun run() {
        val id = arg.toString()
        apiIm.forceAddFriend(id).okSuccess {
            if (it.gotBoolean("isMyFriend")) {
                ImModel.toChat(jsApi.activity, id)
            }

        }
    }
}
