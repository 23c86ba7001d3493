// Stand-in for the chat SDK (Tencent IM V2TIM): outcome of a conversation operation.
package com.tencent.imsdk.v2;

public class V2TIMConversationOperationResult {
    String conversationID = "";

    public String getConversationID() {
        return conversationID;
    }
}
