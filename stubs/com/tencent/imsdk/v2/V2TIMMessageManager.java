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
        if (c != null) c.lastMessage = null;
        callback.onSuccess();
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

    public void setC2CReceiveMessageOpt(List<String> userIDList, int opt, V2TIMCallback callback) {
        for (String id : userIDList) receiveOpts.put(id, opt);
        callback.onSuccess();
    }

    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        callback.onSuccess();
    }
}
