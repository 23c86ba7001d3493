// Stand-in for the chat UI kit (TUIChat): a message as the chat page shows it; subclasses read their payload in onProcessMessage.
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.TUIReplyQuoteBean;

public abstract class TUIMessageBean {
    private V2TIMMessage v2TIMMessage;
    private String extra = "";
    protected boolean isCustom;

    /** Keeps the service's message and lets the subclass read it. */
    public void setCommonAttribute(V2TIMMessage v2TIMMessage) {
        this.v2TIMMessage = v2TIMMessage;
        onProcessMessage(v2TIMMessage);
    }

    public abstract void onProcessMessage(V2TIMMessage v2TIMMessage);

    /** The text shown for the message in lists (conversation's last message, quotes). */
    public abstract String onGetDisplayString();

    public Class<? extends TUIReplyQuoteBean> getReplyQuoteBeanClass() {
        return null;
    }

    public V2TIMMessage getV2TIMMessage() {
        return v2TIMMessage;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getSender() {
        return v2TIMMessage == null ? "" : v2TIMMessage.getSender();
    }

    /** The other user of a one-to-one chat. */
    public String getUserId() {
        return v2TIMMessage == null ? "" : v2TIMMessage.getUserID();
    }

    public boolean isSelf() {
        return v2TIMMessage != null && v2TIMMessage.isSelf();
    }
}
