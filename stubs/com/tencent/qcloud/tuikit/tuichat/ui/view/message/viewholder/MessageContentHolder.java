// Stand-in for the chat UI kit (TUIChat): a row of the message list; the subclass's layout goes into msgContentFrame.
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

public abstract class MessageContentHolder extends RecyclerView.ViewHolder {
    protected FrameLayout msgContentFrame;

    /** itemView must hold a FrameLayout tagged "msgContentFrame" (the message list makes such rows). */
    public MessageContentHolder(View itemView) {
        super(itemView);
        msgContentFrame = itemView.findViewWithTag("msgContentFrame");
        if (getVariableLayout() != 0) {
            LayoutInflater.from(itemView.getContext()).inflate(getVariableLayout(), msgContentFrame, true);
        }
    }

    public abstract int getVariableLayout();

    public abstract void layoutVariableViews(TUIMessageBean msg, int position);
}
