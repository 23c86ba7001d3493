// Stand-in for the chat UI kit (TUIChat): who a chat page talks to.
package com.tencent.qcloud.tuikit.tuichat.bean;

import com.tencent.imsdk.v2.V2TIMConversation;

public class ChatInfo {
    private String id = "";
    private String chatName = "";
    private int type = V2TIMConversation.V2TIM_C2C;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getChatName() { return chatName; }
    public void setChatName(String chatName) { this.chatName = chatName; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
}
