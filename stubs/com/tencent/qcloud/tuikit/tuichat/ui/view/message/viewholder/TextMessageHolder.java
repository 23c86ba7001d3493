// Stand-in for the chat UI kit (TUIChat): the row of a text message.
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.view.View;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

public class TextMessageHolder extends MessageContentHolder {
    private final TextView textView;

    public TextMessageHolder(View itemView) {
        super(itemView);
        textView = new TextView(itemView.getContext());
        msgContentFrame.addView(textView);
    }

    @Override
    public int getVariableLayout() {
        // 0 inflates nothing here; the kit's own holder returns its text layout resource.
        return 0;
    }

    @Override
    public void layoutVariableViews(TUIMessageBean msg, int position) {
        textView.setText(msg.onGetDisplayString());
    }
}
