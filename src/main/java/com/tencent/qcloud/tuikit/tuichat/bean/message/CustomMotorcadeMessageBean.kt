/*
 * Turns the JSON payload of a custom IM message into a CustomMotorcadeMessage and exposes its
 * fields as non-null strings. onProcessMessage has to run before the getters return payload
 * values. Until then, or after a failed parse, each getter returns an empty string.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message

import com.google.gson.Gson
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.qcloud.tuikit.tuichat.R
import com.tencent.qcloud.tuikit.tuichat.TUIChatService
import com.tencent.qcloud.tuikit.tuichat.bean.CustomMotorcadeMessage
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.CustomPickReplyQuoteBean
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog

class CustomMotorcadeMessageBean : TUIMessageBean() {
    private var message: CustomMotorcadeMessage? = null
    override fun onGetDisplayString(): String {
        return message?.title ?: ""
    }

    override fun getReplyQuoteBeanClass(): Class<CustomPickReplyQuoteBean> {
        return CustomPickReplyQuoteBean::class.java
    }


    /**
     * The custom element's bytes are decoded with the platform default charset. An empty payload
     * skips Gson and leaves message as it was.
     */
    override fun onProcessMessage(v2TIMMessage: V2TIMMessage) {
        val customElem = v2TIMMessage.customElem
        val data = customElem.data
        val jsonCustomData = String(data)
        if (jsonCustomData.isNotEmpty()) {
            try {
                message = Gson().fromJson(jsonCustomData, CustomMotorcadeMessage::class.java)
            } catch (e: Exception) {
                TUIChatLog.e("CustomLinkMessageBean", "exception e = $e")
            }
        }
        // Falls back to the localized unsupported-message text when parsing produced nothing or
        // the payload has no message field.
        extra = message?.message ?: TUIChatService.getAppContext()
            .getString(R.string.no_support_msg)
        isCustom = true
    }


    fun getType(): String = message?.type ?: ""

    val mId: String get() = message?.id ?: ""

    val title: String get() = message?.title ?: ""

    val msg: String get() = message?.message ?: ""

    val plateNo: String get() = message?.plateNo ?: ""
}
