// Stand-in for the chat SDK (Tencent IM V2TIM): the conversation list of the logged-in user.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMConversationManager {
    private static V2TIMConversation find(String conversationID) {
        return V2TIMManager.getInstance().conversations.get(conversationID);
    }

    /**
     * nextSeq is ignored in this stub, so every call returns the same first count visible
     * conversations, unlike the SDK, which pages on from nextSeq.
     */
    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        if (!V2TIMManager.getInstance().isLoggedIn()) {
            callback.onError(V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        V2TIMConversationResult result = new V2TIMConversationResult();
        for (V2TIMConversation c : V2TIMManager.getInstance().conversations.values()) {
            if (!c.hidden && result.conversationList.size() < count) result.conversationList.add(c);
        }
        callback.onSuccess(result);
    }

    public void markConversation(List<String> conversationIDList, long markType, boolean enableMark,
                                 V2TIMValueCallback<List<V2TIMConversationOperationResult>> callback) {
        List<V2TIMConversationOperationResult> results = new ArrayList<>();
        for (String id : conversationIDList) {
            V2TIMConversation c = find(id);
            if (c == null) continue;
            if (markType == V2TIMConversation.V2TIM_CONVERSATION_MARK_TYPE_HIDE) c.hidden = enableMark;
            V2TIMConversationOperationResult r = new V2TIMConversationOperationResult();
            r.conversationID = id;
            results.add(r);
        }
        callback.onSuccess(results);
    }

    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        if (V2TIMManager.getInstance().conversations.remove(conversationID) != null) callback.onSuccess();
        else callback.onError(V2TIMManager.ERR_INVALID_PARAMETERS, "no such conversation");
    }

    public void pinConversation(String conversationID, boolean isPinned, V2TIMCallback callback) {
        V2TIMConversation c = find(conversationID);
        if (c == null) {
            callback.onError(V2TIMManager.ERR_INVALID_PARAMETERS, "no such conversation");
            return;
        }
        c.pinned = isPinned;
        callback.onSuccess();
    }
}
