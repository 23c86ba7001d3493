// Stand-in for the chat UI kit (TUIConversation): a conversation as the kit lists it.
package com.tencent.qcloud.tuikit.tuiconversation.bean;

import com.tencent.imsdk.v2.V2TIMMessage;

/**
 * A plain field holder for one conversation; its string fields start as empty strings rather than
 * null.
 */
public class ConversationInfo {
    private String id = "";
    private String conversationId = "";
    private boolean isGroup;
    private boolean top;
    private String title = "";
    private V2TIMMessage lastMessage;
    private int unRead;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getConversationId() { return conversationId; }
    public void setConversationId(String conversationId) { this.conversationId = conversationId; }
    public boolean isGroup() { return isGroup; }
    public void setGroup(boolean group) { isGroup = group; }
    public boolean isTop() { return top; }
    public void setTop(boolean top) { this.top = top; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public V2TIMMessage getLastMessage() { return lastMessage; }
    public void setLastMessage(V2TIMMessage lastMessage) { this.lastMessage = lastMessage; }
    /** Seconds since the epoch; 0 without messages. */
    public long getLastMessageTime() { return lastMessage == null ? 0 : lastMessage.getTimestamp(); }
    public int getUnRead() { return unRead; }
    public void setUnRead(int unRead) { this.unRead = unRead; }
}
