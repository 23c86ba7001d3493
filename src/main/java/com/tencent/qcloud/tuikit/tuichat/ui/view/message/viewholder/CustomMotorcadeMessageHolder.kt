/*
 * Shows a motorcade chat message inside the shared message-content frame. getVariableLayout
 * supplies the inner layout, and layoutVariableViews fills its title, message and plate-number
 * text views from a CustomMotorcadeMessageBean. It then makes the frame clickable so a tap opens
 * the "motorcadeMessage" route with the message id.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder

import android.view.View
import android.widget.TextView

import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.tencent.qcloud.tuicore.dao.SpCache
import com.tencent.qcloud.tuikit.tuichat.R
import com.tencent.qcloud.tuikit.tuichat.bean.message.CustomMotorcadeMessageBean
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean

/**
 * 车队消息
 */
class CustomMotorcadeMessageHolder(itemView: View) : MessageContentHolder(itemView) {

    override fun getVariableLayout(): Int {
        return R.layout.message_adapter_content_motorcade
    }

    override fun layoutVariableViews(bean: TUIMessageBean, position: Int) {
        itemView.apply {
            // Any other bean type leaves the text views and the click listener as they already
            // were.
            if (bean !is CustomMotorcadeMessageBean) return@apply
            findViewById<TextView>(R.id.textTitle).text = bean.title
            findViewById<TextView>(R.id.textMessage).text = bean.msg
            findViewById<TextView>(R.id.textPlateNo).text = bean.plateNo
            msgContentFrame.setDelayClickListener {
                // A tap only opens the route when the message came from someone other than the
                // logged-in IM user, so tapping your own sent message does nothing.
                if (bean.sender != SpCache.imUserName) {
                    itemView.openIntent("motorcadeMessage")
                        .putExtra("id", bean.mId)
                        .start()
                }
            }
        }
    }

    companion object {
        val TAG: String = CustomMotorcadeMessageHolder::class.java.simpleName
    }
}
