// Stand-in for the chat UI kit (TUIChat): a quote drawn as one line of text.
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply;

import android.content.Context;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.TUIReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.TextReplyQuoteBean;

public class TextReplyQuoteView extends TUIReplyQuoteView {
    private final TextView textView;

    public TextReplyQuoteView(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setSingleLine();
        addView(textView);
    }

    @Override
    public void onDrawReplyQuote(TUIReplyQuoteBean quoteBean) {
        if (quoteBean instanceof TextReplyQuoteBean) textView.setText(((TextReplyQuoteBean) quoteBean).getText());
    }
}
