/*
 * Turns a custom IM message whose UTF-8 JSON payload describes a matter into card data.
 * onProcessMessage parses once into message and sets extra from its title; the display string and
 * accessors read message with defaults afterwards.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message

import com.google.gson.Gson
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.qcloud.tuikit.tuichat.R
import com.tencent.qcloud.tuikit.tuichat.TUIChatService
import com.tencent.qcloud.tuikit.tuichat.bean.CustomMatterMessage
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.CustomMatterReplyQuoteBean
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog
import kotlin.text.Charsets

class CustomMatterMessageBean : TUIMessageBean() {
    private var message: CustomMatterMessage? = null
    override fun onGetDisplayString(): String {
        // title is empty when nothing was parsed, giving just [事项].
        return "[事项]${title}"
    }

    override fun getReplyQuoteBeanClass(): Class<CustomMatterReplyQuoteBean> {
        return CustomMatterReplyQuoteBean::class.java
    }

    override fun onProcessMessage(v2TIMMessage: V2TIMMessage) {
        var data: String? = ""
        var customElem = v2TIMMessage.getCustomElem()
        data = String(customElem.data, Charsets.UTF_8)
        if (data.isNotEmpty()) {
            try {
                val gson = Gson()
                message = gson.fromJson(data, CustomMatterMessage::class.java)
            } catch (e: Exception) {
                TUIChatLog.e("CustomLinkMessageBean","exception e = $e")
            }
        }

        // With no parsed title, extra becomes the localized unsupported-message text.
        val title = message?.title ?: TUIChatService.getAppContext().getString(R.string.no_support_msg)
        extra = title
        isCustom = true
    }

    val link_value_android get() = message?.link_value_android ?: ""
    fun getLink_value_ios() = message?.link_value_ios ?: ""
    val title get() = message?.title ?: ""
    /**
     * A new empty list is returned on each call when there is no message, so changes to it are not
     * kept.
     */
    val content get() = message?.content ?: arrayListOf<String>()
    val btnTxt get() = message?.btnTxt ?: ""
    val btnTxtColor get() = message?.btnTxtColor ?: ""

}
