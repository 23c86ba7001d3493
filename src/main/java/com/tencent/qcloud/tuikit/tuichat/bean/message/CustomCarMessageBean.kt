/*
 * Turns a custom IM message whose payload is UTF-8 JSON into vehicle card data. onProcessMessage
 * parses the payload once into message, and the accessors read it with fixed defaults, so they
 * return blanks or defaults when parsing failed.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message

import com.google.gson.Gson
import com.ld.library.bean.CarBean
import com.ld.library.bean.CustomCarMessage
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.qcloud.tuikit.tuichat.R
import com.tencent.qcloud.tuikit.tuichat.TUIChatService
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.CustomCarReplyQuoteBean
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog
import kotlin.text.Charsets

/**
 * 车辆消息Bean
 */
class CustomCarMessageBean : TUIMessageBean() {
    private var message: CustomCarMessage? = null

    override fun getReplyQuoteBeanClass(): Class<CustomCarReplyQuoteBean> {
        return CustomCarReplyQuoteBean::class.java
    }

    override fun onProcessMessage(v2TIMMessage: V2TIMMessage) {
        var data: String? = ""
        var customElem = v2TIMMessage.getCustomElem()
        data = String(customElem.data, Charsets.UTF_8)
        if (data.isNotEmpty()) {
            try {
                val gson = Gson()
                message = gson.fromJson(data, CustomCarMessage::class.java)
            } catch (e: Exception) {
                TUIChatLog.e("CustomLinkMessageBean","exception e = $e")
            }
        }

        // A payload that is empty, unparsable or lacks plateNo makes extra the localized
        // unsupported-message text.
        val title = message?.plateNo ?: TUIChatService.getAppContext().getString(R.string.no_support_msg)
        extra = title
        isCustom = true
    }

    fun getType() = message?.type ?: ""
    val msg get() = message?.message ?: ""
    fun getCarId() = message?.id ?: ""
    val plateNo get() = message?.plateNo ?: ""
    /**
     * Defaults to 2, while the two lookups below receive vehicleTypeID 0 when nothing was parsed.
     */
    val plateColor get() = message?.plateColor ?: 2
    fun getTypeName() = CarBean.getTypeName(message?.vehicleTypeID ?: 0)
    fun getIconRes() = CarBean.getIconRes(message?.vehicleTypeID ?: 0)
    val image get() = message?.image ?: ""
    val url get() = message?.url ?: ""

    /**
     * A fixed label, independent of the parsed payload.
     */
    override fun onGetDisplayString(): String {
        return "[车辆]"

    }
}
