// Stand-in for the chat UI kit (TUIChat): the message list; each bean is drawn by the holder registered for its class.
package com.tencent.qcloud.tuikit.tuichat.ui.view.message;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.MessageContentHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.TextMessageHolder;

import java.util.ArrayList;
import java.util.List;

public class MessageRecyclerView extends RecyclerView {
    private final List<TUIMessageBean> messages = new ArrayList<>();
    private final List<Class<?>> holderClasses = new ArrayList<>();

    public MessageRecyclerView(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new Adapter<MessageContentHolder>() {
            @Override
            public int getItemViewType(int position) {
                Class<?> holder = TUIChatService.getMessageHolderClass(messages.get(position).getClass());
                if (holder == null) holder = TextMessageHolder.class;
                if (!holderClasses.contains(holder)) holderClasses.add(holder);
                return holderClasses.indexOf(holder);
            }

            @NonNull
            @Override
            public MessageContentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                try {
                    return (MessageContentHolder) holderClasses.get(viewType).getConstructor(View.class).newInstance(newRow(parent.getContext()));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onBindViewHolder(@NonNull MessageContentHolder holder, int position) {
                TUIMessageBean bean = messages.get(position);
                LinearLayout row = (LinearLayout) holder.itemView;
                row.setGravity(bean.isSelf() ? Gravity.END : Gravity.START);
                ((TextView) row.getChildAt(0)).setText(bean.getSender());
                holder.layoutVariableViews(bean, position);
            }

            @Override
            public int getItemCount() {
                return messages.size();
            }
        });
    }

    /** A row: the sender's name over the content frame. */
    private static View newRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setPadding(24, 12, 24, 12);
        row.addView(new TextView(context));
        FrameLayout frame = new FrameLayout(context);
        frame.setTag("msgContentFrame");
        row.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    public void setMessages(List<TUIMessageBean> list) {
        messages.clear();
        messages.addAll(list);
        getAdapter().notifyDataSetChanged();
        scrollToEnd();
    }

    public void addMessage(TUIMessageBean bean) {
        messages.add(bean);
        getAdapter().notifyItemInserted(messages.size() - 1);
        scrollToEnd();
    }

    public List<TUIMessageBean> getMessages() {
        return messages;
    }

    private void scrollToEnd() {
        if (!messages.isEmpty()) scrollToPosition(messages.size() - 1);
    }
}
