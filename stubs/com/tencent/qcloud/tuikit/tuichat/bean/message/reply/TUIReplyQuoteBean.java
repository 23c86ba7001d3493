// Stand-in for the chat UI kit (TUIChat): the quoted part of a reply.
package com.tencent.qcloud.tuikit.tuichat.bean.message.reply;

import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply.TUIReplyQuoteView;

public abstract class TUIReplyQuoteBean {
    public abstract void onProcessReplyQuoteBean(TUIMessageBean message);

    public abstract Class<? extends TUIReplyQuoteView> getReplyQuoteViewClass();
}
