// Stand-in for the chat SDK (Tencent IM V2TIM): a message (text or custom payload) of a conversation.
package com.tencent.imsdk.v2;

public class V2TIMMessage {
    public static final int V2TIM_PRIORITY_HIGH = 1;
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;

    String msgID = "";
    String sender = "";
    String userID = "";
    String groupID = "";
    long timestamp;
    boolean self;
    int elemType = V2TIM_ELEM_TYPE_CUSTOM;
    V2TIMCustomElem customElem = new V2TIMCustomElem();
    V2TIMTextElem textElem = new V2TIMTextElem();

    public String getMsgID() {
        return msgID;
    }

    public String getSender() {
        return sender;
    }

    /** The other user of a one-to-one message; empty for a group message. */
    public String getUserID() {
        return userID;
    }

    public String getGroupID() {
        return groupID;
    }

    /** Seconds since the epoch. */
    public long getTimestamp() {
        return timestamp;
    }

    public boolean isSelf() {
        return self;
    }

    public int getElemType() {
        return elemType;
    }

    public V2TIMCustomElem getCustomElem() {
        return customElem;
    }

    public V2TIMTextElem getTextElem() {
        return textElem;
    }
}
