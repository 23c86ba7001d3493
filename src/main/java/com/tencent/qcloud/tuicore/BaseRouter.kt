/*
 * Picks a profile screen for a user id: your own id opens your personal page, while any other id
 * is checked with the server and routed by the returned friend flag.
 */
package com.tencent.qcloud.tuicore

import android.content.Context
import com.ld.library.util.okSuccess
import com.lorsator.mvp.ext_app.openIntent
import com.tencent.qcloud.tuicore.api.apiIm
import com.tencent.qcloud.tuicore.dao.SpCache

object BaseRouter {
    @JvmStatic
    fun toFriendsInfo(context: Context, id: String, hide: Boolean = false) {
        // Compared with the cached IM user name, so no request is made when the id is your own.
        if (id == SpCache.imUserName) {
            context.openIntent("userInfo").start()
        } else apiIm.forceAddFriend(id).okSuccess {
            val isFriend = it.gotBoolean("isMyFriend")
            val isTeamColleagues = it.gotBoolean("isMyColleague")
            // Friends get the colleague flag in the route, and others get hide instead.
            if (isFriend) {
                context.openIntent("friendsInfo?id=$id&isColleague=$isTeamColleagues").start()
            } else context.openIntent("friendsInfo2?id=$id&hide=$hide").start()
        }
    }
}
