/*
 * Parses the JSON payload of a custom IM message into a CustomSystemMessage and exposes its text,
 * audio, toast and platform link fields as non-null strings. The same msg field feeds the
 * conversation preview, extra and the msg getter. A missing msg leaves the preview and getter
 * empty and puts the unsupported-message text in extra.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message

import com.google.gson.Gson
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.qcloud.tuikit.tuichat.R
import com.tencent.qcloud.tuikit.tuichat.TUIChatService
import com.tencent.qcloud.tuikit.tuichat.bean.CustomSystemMessage
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.CustomSystemReplyQuoteBean
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog

class CustomSystemMessageBean : TUIMessageBean() {

    private var message: CustomSystemMessage? = null

    override fun onGetDisplayString(): String {

        return message?.msg ?: ""
    }

    override fun getReplyQuoteBeanClass(): Class<CustomSystemReplyQuoteBean> {
        return CustomSystemReplyQuoteBean::class.java
    }


    /**
     * Decoding uses the platform default charset. Exceptions from Gson are logged rather than
     * rethrown, so a bad payload still yields a bean marked custom.
     */
    override fun onProcessMessage(v2TIMMessage: V2TIMMessage) {
        val customElem = v2TIMMessage.customElem
        val data = customElem.data
        val jsonCustomData = String(data)
        if (jsonCustomData.isNotEmpty()) {
            try {
                message = Gson().fromJson(jsonCustomData, CustomSystemMessage::class.java)
            } catch (e: Exception) {
                TUIChatLog.e("CustomLinkMessageBean", "exception e = $e")
            }
        }

        extra = message?.msg ?: TUIChatService.getAppContext().getString(R.string.no_support_msg)
        isCustom = true
    }

    fun getType(): String = message?.type ?: ""

    val msg: String get() = message?.msg ?: ""

    val audioUrl: String get() = message?.audioUrl ?: ""

    val toast: String get() = message?.toast ?: ""

    /**
     * Each platform's link is read from its own field, and an absent one reads as an empty string.
     */
    val androidLink: String get() = message?.androidLink ?: ""

    fun getIosLink(): String = message?.iosLink ?: ""
}
