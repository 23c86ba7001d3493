/*
 * Fills one chat row for a matter message with a title, a list of content lines, and a button
 * label and color, and opens the message's Android link on any tap of the content frame, with no
 * sender check.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.ld.library.view.TextListView
import com.lorsator.ktui.KtTextView
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.tencent.qcloud.tuikit.tuichat.R
import com.tencent.qcloud.tuikit.tuichat.bean.CustomMatterMessage
import com.tencent.qcloud.tuikit.tuichat.bean.message.CustomMatterMessageBean
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean

class CustomMatterMessageHolder(itemView: View) : MessageContentHolder(itemView) {

    override fun getVariableLayout(): Int {
        return R.layout.message_adapter_content_matter
    }

    override fun layoutVariableViews(bean: TUIMessageBean, position: Int) {
        if (bean is CustomMatterMessageBean) {
            itemView.findViewById<TextView>(R.id.textTitle).let { view ->
                view.text = bean.title
            }

            itemView.findViewById<TextListView>(R.id.textList).let { view ->
                view.setData(bean.content)
            }

            itemView.findViewById<KtTextView>(R.id.buttonLook).let { view ->
                view.text = bean.btnTxt
                // An unparsable color falls back to the message's default color
                var color = Color.parseColor(CustomMatterMessage().btnTxtColor)
                try {
                    color = Color.parseColor(bean.btnTxtColor)
                } catch (e: java.lang.Exception) {
                }
                view.setTextColor(color)
            }

            msgContentFrame.setDelayClickListener {
                // The link string goes to openIntent as it stands, without SpCache.host in front,
                // unlike the car message holder.
                itemView.openIntent(bean.link_value_android).start()
            }
        }
    }

    companion object {
        val TAG: String = CustomMatterMessageHolder::class.java.simpleName
    }

}
