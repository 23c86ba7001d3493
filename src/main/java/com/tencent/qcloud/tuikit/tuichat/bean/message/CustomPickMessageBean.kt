/*
 * Parses a custom IM message's JSON payload into a CustomPickMessage and serves its fields to the
 * chat UI. When nothing was parsed, the string fields default to empty and the type defaults to 1.
 * Unlike the other fields, the conversation preview ignores the payload and always returns a fixed
 * label.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message

import com.google.gson.Gson
import com.ld.library.bean.CustomPickMessage
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.qcloud.tuikit.tuichat.R
import com.tencent.qcloud.tuikit.tuichat.TUIChatService
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.CustomPickReplyQuoteBean
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog

class CustomPickMessageBean : TUIMessageBean() {
    private var message: CustomPickMessage? = null
    override fun getReplyQuoteBeanClass(): Class<CustomPickReplyQuoteBean> {
        return CustomPickReplyQuoteBean::class.java
    }



    /**
     * Parse errors are only logged, so a malformed payload leaves message null and extra falls
     * back to the unsupported-message text. Otherwise extra carries the user name.
     */
    override fun onProcessMessage(v2TIMMessage: V2TIMMessage) {
        val customElem = v2TIMMessage.customElem
        val data = customElem.data
        val jsonCustomData = String(data)
        if (jsonCustomData.isNotEmpty()) {
            try {
                message = Gson().fromJson(jsonCustomData, CustomPickMessage::class.java)
            } catch (e: Exception) {
                TUIChatLog.e("CustomLinkMessageBean", "exception e = $e")
            }
        }
        extra = message?.userName ?: TUIChatService.getAppContext()
            .getString(R.string.no_support_msg)
        isCustom = true
    }

    val userName: String get() {
        return message?.userName ?: ""
    }



    /**
     * Defaults to 1 when no payload was parsed.
     */
    fun getType(): Int = message?.type ?: 1

    val desc: String get() = message?.desc ?: ""

    val url: String get() = message?.url ?: ""

    override fun onGetDisplayString(): String {
        return "[邀请认领]"
    }
}
