/*
 * Fills the quoted-text preview for two message kinds: a pick message quotes its description and a
 * motorcade message quotes its title. Both are drawn with the plain TextReplyQuoteView.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message.reply;

import com.tencent.qcloud.tuikit.tuichat.bean.message.CustomMotorcadeMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CustomPickMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply.TUIReplyQuoteView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply.TextReplyQuoteView;

public class CustomPickReplyQuoteBean extends TextReplyQuoteBean{
    @Override
    public void onProcessReplyQuoteBean(TUIMessageBean message){
        // The pick type is checked first, and a message that matches neither type leaves the text
        // unset.
        if(message instanceof CustomPickMessageBean){
            setText(((CustomPickMessageBean) message).getDesc());
        }else if(message instanceof CustomMotorcadeMessageBean){
            setText(((CustomMotorcadeMessageBean) message).getTitle());
        }
    }

    @Override
    public Class<? extends TUIReplyQuoteView> getReplyQuoteViewClass(){
        return TextReplyQuoteView.class;
    }
}
