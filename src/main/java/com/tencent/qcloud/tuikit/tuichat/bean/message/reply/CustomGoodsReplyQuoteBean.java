/*
 * Builds the quoted preview shown when replying to a goods message, using the message's start name
 * as the text and the plain text quote view to show it.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message.reply;

import com.tencent.qcloud.tuikit.tuichat.bean.message.CustomGoodsMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply.TUIReplyQuoteView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply.TextReplyQuoteView;

public class CustomGoodsReplyQuoteBean extends TextReplyQuoteBean{
    @Override
    public void onProcessReplyQuoteBean(TUIMessageBean message){
        // Any other message type leaves the text as it already was.
        if(message instanceof CustomGoodsMessageBean){
            setText(((CustomGoodsMessageBean) message).getStartName());
        }
    }

    @Override
    public Class<? extends TUIReplyQuoteView> getReplyQuoteViewClass(){
        return TextReplyQuoteView.class;
    }
}
