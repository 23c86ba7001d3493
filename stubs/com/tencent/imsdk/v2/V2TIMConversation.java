// Stand-in for the chat SDK (Tencent IM V2TIM): a conversation with a user or a group.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMConversation {
    public static final int V2TIM_C2C = 1;
    public static final int V2TIM_GROUP = 2;
    public static final long V2TIM_CONVERSATION_MARK_TYPE_HIDE = 0x1L << 3;

    String conversationID = "";
    String userID = "";
    String groupID = "";
    int type;
    boolean pinned;
    boolean hidden;
    V2TIMMessage lastMessage;
    int unreadCount;
    /** The history, oldest first. */
    final List<V2TIMMessage> messages = new ArrayList<>();

    public String getConversationID() {
        return conversationID;
    }

    public String getUserID() {
        return userID;
    }

    public String getGroupID() {
        return groupID;
    }

    /** The group's name (else its id), or the user's id (their nickname here). */
    public String getShowName() {
        return type == V2TIM_GROUP ? V2TIMManager.getGroupManager().nameOf(groupID) : userID;
    }

    public int getType() {
        return type;
    }

    public boolean isPinned() {
        return pinned;
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
