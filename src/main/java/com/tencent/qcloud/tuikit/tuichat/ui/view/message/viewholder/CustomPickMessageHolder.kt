/*
 * Binds a CustomPickMessageBean into the pick layout. The description goes into textMessage, and
 * textTint gets the inviting user's name followed by a fixed invitation phrase. Tapping the
 * content frame opens a target built from SpCache.host plus the bean's url, but only when another
 * user sent the message.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder

import android.view.View
import android.widget.TextView

import com.lorsator.ktui.KtTextView
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.tencent.qcloud.tuicore.dao.SpCache
import com.tencent.qcloud.tuikit.tuichat.R
import com.tencent.qcloud.tuikit.tuichat.bean.message.CustomPickMessageBean
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean

/**
 * 摘牌消息
 */
class CustomPickMessageHolder(itemView: View) : MessageContentHolder(itemView) {

    override fun getVariableLayout(): Int {
        return R.layout.message_adapter_content_pick
    }

    override fun layoutVariableViews(bean: TUIMessageBean, position: Int) {
        itemView.apply {
            if (bean !is CustomPickMessageBean) return@apply
            findViewById<TextView>(R.id.textMessage).text = bean.desc
            findViewById<KtTextView>(R.id.textTint).text = "${bean.userName}邀请你进行证件认领"
            msgContentFrame.setDelayClickListener{
                if (bean.sender != SpCache.imUserName) {
                    // The target is plain string concatenation, so bean.url must already carry any
                    // separator it needs after the host.
                    itemView.openIntent(SpCache.host + bean.url).start()
                }
            }
        }
    }

    companion object {
        val TAG: String = CustomPickMessageHolder::class.java.simpleName
    }
}
