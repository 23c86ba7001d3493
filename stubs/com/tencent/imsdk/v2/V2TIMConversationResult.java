// Stand-in for the chat SDK (Tencent IM V2TIM): a page of the conversation list.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMConversationResult {
    List<V2TIMConversation> conversationList = new ArrayList<>();

    public List<V2TIMConversation> getConversationList() {
        return conversationList;
    }
}
