// Stand-in for the chat UI kit (TUIChat): a chat page (opened with chatId, chatName, chatType); lets the app's ChatLayoutSetting add its parts.
package com.tencent.qcloud.tuikit.tuichat.ui.page;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.ui.view.ChatView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageRecyclerView;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;

import android.content.Context;

public abstract class TUIBaseChatActivity extends AppCompatActivity {
    private static final String LAYOUT_SETTING = "com.tencent.qcloud.tuikit.tuichat.setting.ChatLayoutSetting";
    protected ChatView chatView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setId(getIntent().getStringExtra("chatId"));
        chatInfo.setChatName(getIntent().getStringExtra("chatName"));
        chatInfo.setType(getIntent().getIntExtra("chatType", V2TIMConversation.V2TIM_C2C));
        setTitle(chatInfo.getChatName());
        chatView = new ChatView(this);
        setContentView(chatView);
        chatView.setChatInfo(chatInfo);
        customize(chatInfo);
        if (chatInfo.getType() == V2TIMConversation.V2TIM_C2C) {
            V2TIMManager.getMessageManager().markC2CMessageAsRead(chatInfo.getId(), new V2TIMCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(int code, String desc) {
                }
            });
        }
    }

    /** The app's ChatLayoutSetting (when the app has one): notice view and "more" actions of the chat. */
    private void customize(ChatInfo chatInfo) {
        try {
            Class<?> cls = Class.forName(LAYOUT_SETTING);
            Object setting = cls.getConstructor(Context.class).newInstance(this);
            if (chatInfo.getType() == V2TIMConversation.V2TIM_GROUP) {
                cls.getMethod("setGroupId", String.class).invoke(setting, chatInfo.getId());
            }
            cls.getMethod("customizeChatLayout", ChatView.class).invoke(setting, chatView);
            cls.getMethod("customizeMessageLayout", MessageRecyclerView.class).invoke(setting, chatView.getMessageLayout());
        } catch (ClassNotFoundException e) {
            TUIChatLog.e("TUIBaseChatActivity", "no chat layout setting");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
