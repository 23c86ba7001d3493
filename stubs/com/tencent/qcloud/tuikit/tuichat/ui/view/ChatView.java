// Stand-in for the chat UI kit (TUIChat): a chat's page body: notice area, message list and input; sends through the chat service.
package com.tencent.qcloud.tuikit.tuichat.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TextMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.view.input.InputView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageRecyclerView;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageBuilder;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatView extends LinearLayout {
    private final FrameLayout customView;
    private final MessageRecyclerView messageLayout;
    private final InputView inputLayout;
    private ChatInfo chatInfo = new ChatInfo();

    public ChatView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        customView = new FrameLayout(context);
        customView.setVisibility(GONE);
        addView(customView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        messageLayout = new MessageRecyclerView(context);
        addView(messageLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        inputLayout = new InputView(context);
        addView(inputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        inputLayout.setOnSendListener(text -> sendMessage(ChatMessageBuilder.buildTextMessage(text), false));
    }

    public FrameLayout getCustomView() {
        return customView;
    }

    public MessageRecyclerView getMessageLayout() {
        return messageLayout;
    }

    public InputView getInputLayout() {
        return inputLayout;
    }

    public ChatInfo getChatInfo() {
        return chatInfo;
    }

    /** Sets the chat and lists its history from the chat service. */
    public void setChatInfo(ChatInfo chatInfo) {
        this.chatInfo = chatInfo;
        V2TIMValueCallback<List<V2TIMMessage>> callback = new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> list) {
                List<TUIMessageBean> beans = new ArrayList<>();
                for (V2TIMMessage m : list) beans.add(ChatMessageParser.parseMessage(m));
                Collections.reverse(beans);
                messageLayout.setMessages(beans);
            }

            @Override
            public void onError(int code, String desc) {
                Toast.makeText(getContext(), desc, Toast.LENGTH_SHORT).show();
            }
        };
        // Reads up to 100 messages once; the kit's chat view loads older messages page by page as
        // the list is scrolled up.
        if (isGroup()) V2TIMManager.getMessageManager().getGroupHistoryMessageList(chatInfo.getId(), 100, null, callback);
        else V2TIMManager.getMessageManager().getC2CHistoryMessageList(chatInfo.getId(), 100, null, callback);
    }

    private boolean isGroup() {
        return chatInfo.getType() == V2TIMConversation.V2TIM_GROUP;
    }

    /** Sends the message to this chat; once sent it is added to the list. */
    public void sendMessage(TUIMessageBean msg, boolean retry) {
        // retry is ignored and the message is listed only once sent; the kit lists it at once in a
        // sending state and uses retry to resend a failed one.
        V2TIMValueCallback<V2TIMMessage> callback = new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage sent) {
                messageLayout.addMessage(ChatMessageParser.parseMessage(sent));
            }

            @Override
            public void onError(int code, String desc) {
                Toast.makeText(getContext(), desc, Toast.LENGTH_SHORT).show();
            }
        };
        V2TIMMessage message = msg.getV2TIMMessage();
        V2TIMManager manager = V2TIMManager.getInstance();
        String id = chatInfo.getId();
        if (msg instanceof TextMessageBean) {
            String text = message.getTextElem().getText();
            if (isGroup()) manager.sendGroupTextMessage(text, id, 0, callback);
            else manager.sendC2CTextMessage(text, id, callback);
        } else {
            // Only the custom data is sent, dropping description and extension; the kit sends the
            // whole message.
            byte[] data = message.getCustomElem().getData();
            if (isGroup()) manager.sendGroupCustomMessage(data, id, 0, callback);
            else manager.sendC2CCustomMessage(data, id, callback);
        }
    }
}
