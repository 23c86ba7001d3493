// Stand-in for the chat UI kit (TUIConversation): a conversation as the kit lists it.
package com.tencent.qcloud.tuikit.tuiconversation.bean;

public class ConversationInfo {
    private String id = "";
    private String conversationId = "";
    private boolean isGroup;
    private boolean top;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getConversationId() { return conversationId; }
    public void setConversationId(String conversationId) { this.conversationId = conversationId; }
    public boolean isGroup() { return isGroup; }
    public void setGroup(boolean group) { isGroup = group; }
    public boolean isTop() { return top; }
    public void setTop(boolean top) { this.top = top; }
}
