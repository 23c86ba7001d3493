/*
 * Builds the quoted preview shown when replying to a matter message, using the message's title as
 * the text and the plain text quote view to show it.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message.reply;

import com.tencent.qcloud.tuikit.tuichat.bean.message.CustomMatterMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply.TUIReplyQuoteView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply.TextReplyQuoteView;

public class CustomMatterReplyQuoteBean extends TextReplyQuoteBean{

    @Override
    public void onProcessReplyQuoteBean(TUIMessageBean message){
        // Any other message type leaves the text as it already was.
        if(message instanceof CustomMatterMessageBean){
            setText(((CustomMatterMessageBean) message).getTitle());
        }
    }

    @Override
    public Class<? extends TUIReplyQuoteView> getReplyQuoteViewClass(){
        return TextReplyQuoteView.class;
    }
}
