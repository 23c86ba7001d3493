// Stand-in for the chat SDK (Tencent IM V2TIM): a sent message with a custom payload.
package com.tencent.imsdk.v2;

public class V2TIMMessage {
    public static final int V2TIM_PRIORITY_HIGH = 1;

    String sender = "";
    V2TIMCustomElem customElem = new V2TIMCustomElem();

    public String getSender() {
        return sender;
    }

    public V2TIMCustomElem getCustomElem() {
        return customElem;
    }
}
