/*
 * Turns a custom IM message whose UTF-8 JSON payload describes a goods source into data for its
 * card. onProcessMessage parses once into message and sets extra; the accessors then read message
 * with defaults, so they still answer when parsing failed.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message

import com.google.gson.Gson
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.qcloud.tuikit.tuichat.R
import com.tencent.qcloud.tuikit.tuichat.TUIChatService
import com.tencent.qcloud.tuikit.tuichat.bean.CustomGoodsMessage
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.CustomGoodsReplyQuoteBean
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog
import kotlin.text.Charsets

/**
 * 货源消息
 *
 */
class CustomGoodsMessageBean : TUIMessageBean() {
    private var message: CustomGoodsMessage? = null

    override fun getReplyQuoteBeanClass(): Class<CustomGoodsReplyQuoteBean> {
        return CustomGoodsReplyQuoteBean::class.java
    }

    override fun onProcessMessage(v2TIMMessage: V2TIMMessage) {
        var data: String? = ""
        var customElem = v2TIMMessage.getCustomElem()
        data = String(customElem.data, Charsets.UTF_8)
        if (data.isNotEmpty()) {
            try {
                val gson = Gson()
                message = gson.fromJson(data, CustomGoodsMessage::class.java)
            } catch (e: Exception) {
                TUIChatLog.e("CustomLinkMessageBean","exception e = $e")
            }
        }

        // The start place name doubles as extra; without it the unsupported-message string is
        // used.
        val title = message?.startName ?: TUIChatService.getAppContext().getString(R.string.no_support_msg)
        extra = title
        isCustom = true

    }

    val orderId get() = message?.orderId ?: ""
    /**
     * Defaults to 1, unlike the empty-string defaults of the other accessors.
     */
    val type get() = message?.type ?: 1

    val startName get() = message?.startName ?: ""
    val endName get() = message?.endName ?: ""

    override fun onGetDisplayString(): String {
        return "[货源]"
    }
}
