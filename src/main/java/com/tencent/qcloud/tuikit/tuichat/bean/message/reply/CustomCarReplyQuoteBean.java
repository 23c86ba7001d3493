/*
 * Fills the quoted-text preview shown when replying to a car message. The car's plate number
 * becomes the quote text, and it is drawn with the plain TextReplyQuoteView.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message.reply;

import com.tencent.qcloud.tuikit.tuichat.bean.message.CustomCarMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply.TUIReplyQuoteView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply.TextReplyQuoteView;

public class CustomCarReplyQuoteBean extends TextReplyQuoteBean{
    @Override
    public void onProcessReplyQuoteBean(TUIMessageBean message){
        // Any other message type is ignored, so setText is never called for it.
        if(message instanceof CustomCarMessageBean){
            setText(((CustomCarMessageBean) message).getPlateNo());
        }
    }

    @Override
    public Class<? extends TUIReplyQuoteView> getReplyQuoteViewClass(){
        return TextReplyQuoteView.class;
    }
}
