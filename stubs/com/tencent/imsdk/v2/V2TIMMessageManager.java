// Stand-in for the chat SDK (Tencent IM V2TIM): message history and do-not-disturb settings.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class V2TIMMessageManager {
    private final Map<String, Integer> receiveOpts = new HashMap<>();

    public void clearC2CHistoryMessage(String userID, V2TIMCallback callback) {
        V2TIMConversation c = V2TIMManager.getInstance().conversations.get("c2c_" + userID);
        if (c != null) {
            c.lastMessage = null;
            c.messages.clear();
        }
        callback.onSuccess();
    }

    public V2TIMMessage createTextMessage(String text) {
        V2TIMMessage message = new V2TIMMessage();
        message.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_TEXT;
        message.textElem.text = text == null ? "" : text;
        return message;
    }

    public V2TIMMessage createCustomMessage(byte[] data, String description, byte[] extension) {
        V2TIMMessage message = new V2TIMMessage();
        message.customElem.data = data == null ? new byte[0] : data;
        message.customElem.description = description == null ? "" : description;
        message.customElem.extension = extension == null ? new byte[0] : extension;
        return message;
    }

    /** The count messages before lastMsg (or the newest when null), newest first. */
    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        history("c2c_" + userID, count, lastMsg, callback);
    }

    public void getGroupHistoryMessageList(String groupID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        history("group_" + groupID, count, lastMsg, callback);
    }

    /**
     * Answers at once on the calling thread and only from the conversations held in memory here,
     * whereas the real SDK fetches history asynchronously, including messages kept on the server.
     */
    private void history(String conversationID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        if (!V2TIMManager.getInstance().isLoggedIn()) {
            callback.onError(V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<V2TIMMessage> list = new ArrayList<>();
        V2TIMConversation c = V2TIMManager.getInstance().conversations.get(conversationID);
        if (c != null) {
            int end = lastMsg == null ? c.messages.size() : c.messages.indexOf(lastMsg);
            for (int i = end - 1; i >= 0 && list.size() < count; i--) list.add(c.messages.get(i));
        }
        callback.onSuccess(list);
    }

    public void getC2CReceiveMessageOpt(List<String> userIDList, V2TIMValueCallback<List<V2TIMReceiveMessageOptInfo>> callback) {
        List<V2TIMReceiveMessageOptInfo> list = new ArrayList<>();
        for (String id : userIDList) {
            V2TIMReceiveMessageOptInfo info = new V2TIMReceiveMessageOptInfo();
            info.userID = id;
            Integer opt = receiveOpts.get(id);
            info.c2CReceiveMessageOpt = opt == null ? 0 : opt;
            list.add(info);
        }
        callback.onSuccess(list);
    }

    /**
     * Options are kept only in this object's map for the current run; the real SDK stores the
     * setting on the server.
     */
    public void setC2CReceiveMessageOpt(List<String> userIDList, int opt, V2TIMCallback callback) {
        for (String id : userIDList) receiveOpts.put(id, opt);
        callback.onSuccess();
    }

    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        V2TIMConversation c = V2TIMManager.getInstance().conversations.get("c2c_" + userID);
        if (c != null) c.unreadCount = 0;
        callback.onSuccess();
    }
}
