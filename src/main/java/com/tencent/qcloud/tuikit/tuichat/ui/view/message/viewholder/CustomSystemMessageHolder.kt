/*
 * Shows a system message by putting the CustomSystemMessageBean's msg into textMsg and a combined
 * second line into textContent, with no click handling. A non-matching bean leaves both views
 * unchanged.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder

import android.view.View
import android.widget.TextView

import com.tencent.qcloud.tuikit.tuichat.R
import com.tencent.qcloud.tuikit.tuichat.bean.message.CustomSystemMessageBean
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean

/**
 * 系统消息
 */
class CustomSystemMessageHolder(itemView: View) : MessageContentHolder(itemView) {
    override fun getVariableLayout(): Int {
        return R.layout.message_adapter_content_system
    }

    override fun layoutVariableViews(bean: TUIMessageBean, position: Int) {
        itemView.apply {
            if (bean !is CustomSystemMessageBean) return@apply
            findViewById<TextView>(R.id.textMsg).text = bean.msg
            // androidLink, toast and audioUrl are joined back to back with no separator, so parts
            // "a", "b" and "c" show as "abc".
            findViewById<TextView>(R.id.textContent).text =
                bean.androidLink.toString() + bean.toast + bean.audioUrl
        }
    }

    companion object {
        val TAG: String = CustomSystemMessageHolder::class.java.simpleName
    }

}
