/*
 * Fills one chat row for a goods message with its start and end names and turns a tap on the
 * content frame into navigation. A tap opens the order detail screen with the order id when the
 * message's type matches the current TransType.type, and otherwise asks through a dialog, naming
 * the order's type, whether to switch the transport type.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.ld.library.dialog.DoubleDialog
import com.ld.library.util.TransType
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.tencent.qcloud.tuicore.dao.SpCache
import com.tencent.qcloud.tuikit.tuichat.R
import com.tencent.qcloud.tuikit.tuichat.bean.message.CustomGoodsMessageBean
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean

class CustomGoodsMessageHolder(itemView: View) : MessageContentHolder(itemView) {

    override fun getVariableLayout(): Int {
        return R.layout.message_adapter_content_goods
    }

    override fun layoutVariableViews(bean: TUIMessageBean, position: Int) {
        if (bean is CustomGoodsMessageBean) {
            itemView.findViewById<TextView>(R.id.textStartName).let { view ->
                view.text = bean.startName
            }
            itemView.findViewById<TextView>(R.id.textEndName).let { view ->
                view.text = bean.endName
            }
            msgContentFrame.setDelayClickListener {
                // Taps do nothing when the sender equals SpCache.imUserName.
                if (bean.sender != SpCache.imUserName) {
                    if(bean.type == TransType.type) {
                        itemView.openIntent("orderInfo")
                            .putExtra("id",bean.orderId)
                            .start()
                    }else{
                        // The row's context must be an Activity for the dialog; any other context
                        // makes this cast throw.
                        var view = itemView.context as Activity
                        DoubleDialog(view)
                            .title("订单类型不匹配")
                            .msg("该订单为${TransType.getTypeName(bean.type)}订单，是否去切换运输类型")
                            .show(){
                                itemView.openIntent("selectTransType").startFinish()
                            }
                    }
                }
            }
        }
    }

    companion object {
        val TAG: String = CustomGoodsMessageHolder::class.java.simpleName
    }

}
