/*
 * Parses a custom IM message carrying JSON into a person-card bean with a name, header and IM user
 * name. onProcessMessage must be called before the getters. It decodes the custom data bytes,
 * fills the message field with Gson, sets the extra to the card name or a fallback resource
 * string, and flags the bean as custom. Each getter returns an empty string when nothing was
 * parsed.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.CustomPersonCardMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.CustomPersonCardReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.TUIReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;

/**
 * 个人名片消息：支持回复功能
 */
public class CustomPersonCardMessageBean extends TUIMessageBean {

    private CustomPersonCardMessage message;

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        // When the data is empty, Gson is skipped and message keeps its previous value.
        String data = new String(v2TIMMessage.getCustomElem().getData());
        if (!TextUtils.isEmpty(data)) {
            try {
                Gson gson = new Gson();
                message = gson.fromJson(data, CustomPersonCardMessage.class);
            } catch (Exception e) {
                TUIChatLog.e("CustomLinkMessageBean", "exception e = " + e);
            }
        }

        if (message != null) {
            // The extra holds the parsed card's name.
            setExtra(message.name);
        } else {
            // If parsing failed or was skipped, the no_support_msg resource text stands in.
            setExtra(TUIChatService.getAppContext().getString(R.string.no_support_msg));
        }
        isCustom = true;
    }

    public String getName() {
        if (message != null) {
            return message.name;
        }
        return "";
    }

    public String getHeader() {
        if (message != null) {
            return message.header;
        }
        return "";
    }

    public String getIMUserName() {
        if (message != null) {
            return message.IMUserName;
        }
        return "";
    }

    @Override
    public Class<? extends TUIReplyQuoteBean> getReplyQuoteBeanClass() {
        // Replies that quote this card are built with this quote class.
        return CustomPersonCardReplyQuoteBean.class;
    }

    @Override
    public String onGetDisplayString() {
        // A fixed bracketed label used as the display string for every card.
        return "[名片]";
    }
}
