// Stand-in for the chat SDK (Tencent IM V2TIM): an in-process chat service keeping its state in memory.
package com.tencent.imsdk.v2;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class V2TIMManager {
    static final int ERR_SDK_NOT_INITIALIZED = 6013;
    static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID_PARAMETERS = 6017;

    private static final V2TIMManager instance = new V2TIMManager();
    private static final V2TIMFriendshipManager friendshipManager = new V2TIMFriendshipManager();
    private static final V2TIMConversationManager conversationManager = new V2TIMConversationManager();
    private static final V2TIMMessageManager messageManager = new V2TIMMessageManager();
    private static final V2TIMGroupManager groupManager = new V2TIMGroupManager();

    private int sdkAppID;
    private V2TIMSDKListener sdkListener;
    private String loginUser = "";
    /** The account whose conversations and friends are held (one account's, as the SDK's cache on a phone). */
    private String dataUser = "";
    private long messageSeq;
    final List<V2TIMGroupListener> groupListeners = new ArrayList<>();
    /** Conversations by conversation id ("c2c_" + user, "group_" + group). */
    final Map<String, V2TIMConversation> conversations = new LinkedHashMap<>();

    public static V2TIMManager getInstance() {
        return instance;
    }

    public static V2TIMFriendshipManager getFriendshipManager() {
        return friendshipManager;
    }

    public static V2TIMConversationManager getConversationManager() {
        return conversationManager;
    }

    public static V2TIMMessageManager getMessageManager() {
        return messageManager;
    }

    public static V2TIMGroupManager getGroupManager() {
        return groupManager;
    }

    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config, V2TIMSDKListener listener) {
        if (sdkAppID == 0) return false;
        this.sdkAppID = sdkAppID;
        this.sdkListener = listener;
        return true;
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (sdkAppID == 0) {
            callback.onError(ERR_SDK_NOT_INITIALIZED, "sdk not initialized");
        } else if (userID == null || userID.isEmpty() || userSig == null || userSig.isEmpty()) {
            callback.onError(ERR_INVALID_PARAMETERS, "userID or userSig is empty");
        } else {
            if (!userID.equals(dataUser)) {
                conversations.clear();
                friendshipManager.friends.clear();
                friendshipManager.applications.clear();
                dataUser = userID;
            }
            loginUser = userID;
            callback.onSuccess();
        }
    }

    public void logout(V2TIMCallback callback) {
        loginUser = "";
        conversations.clear();
        callback.onSuccess();
    }

    public String getLoginUser() {
        return loginUser;
    }

    boolean isLoggedIn() {
        return !loginUser.isEmpty();
    }

    /** What the service does when the same account logs in on another device. */
    public void kickOffline() {
        loginUser = "";
        if (sdkListener != null) sdkListener.onKickedOffline();
    }

    /** What the service does when the login's signature runs out. */
    public void expireUserSig() {
        loginUser = "";
        if (sdkListener != null) sdkListener.onUserSigExpired();
    }

    public void addGroupListener(V2TIMGroupListener listener) {
        groupListeners.add(listener);
    }

    public void removeGroupListener(V2TIMGroupListener listener) {
        groupListeners.remove(listener);
    }

    /**
     * Each nickname is set to the user id in this stub, unlike the SDK, which returns the profile
     * stored on the server.
     */
    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        if (!isLoggedIn()) {
            callback.onError(ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<V2TIMUserFullInfo> list = new ArrayList<>();
        for (String id : userIDList) {
            V2TIMUserFullInfo info = new V2TIMUserFullInfo();
            info.userID = id;
            info.nickName = id;
            list.add(info);
        }
        callback.onSuccess(list);
    }

    public void sendC2CCustomMessage(byte[] data, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        sendMessage(messageManager.createCustomMessage(data, "", new byte[0]), userID, "", callback);
    }

    public void sendGroupCustomMessage(byte[] data, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        sendMessage(messageManager.createCustomMessage(data, "", new byte[0]), "", groupID, callback);
    }

    public void sendC2CTextMessage(String text, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        sendMessage(messageManager.createTextMessage(text), userID, "", callback);
    }

    public void sendGroupTextMessage(String text, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        sendMessage(messageManager.createTextMessage(text), "", groupID, callback);
    }

    /** Sends a created message to a user (receiver) or a group (groupID) and keeps it in the conversation's history. */
    void sendMessage(V2TIMMessage message, String receiver, String groupID, V2TIMValueCallback<V2TIMMessage> callback) {
        if (!isLoggedIn()) {
            callback.onError(ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        boolean group = groupID != null && !groupID.isEmpty();
        String target = group ? groupID : receiver;
        if (target == null || target.isEmpty()) {
            callback.onError(ERR_INVALID_PARAMETERS, "receiver is empty");
            return;
        }
        message.msgID = "msg_" + (++messageSeq);
        message.sender = loginUser;
        message.self = true;
        message.timestamp = System.currentTimeMillis() / 1000;
        if (group) message.groupID = target;
        else message.userID = target;
        V2TIMConversation conversation = conversation(group ? "group_" + target : "c2c_" + target, group, target);
        conversation.hidden = false;
        conversation.messages.add(message);
        conversation.lastMessage = message;
        callback.onSuccess(message);
    }

    V2TIMConversation conversation(String conversationID, boolean group, String target) {
        V2TIMConversation conversation = conversations.get(conversationID);
        if (conversation == null) {
            conversation = new V2TIMConversation();
            conversation.conversationID = conversationID;
            conversation.type = group ? V2TIMConversation.V2TIM_GROUP : V2TIMConversation.V2TIM_C2C;
            if (group) conversation.groupID = target;
            else conversation.userID = target;
            conversations.put(conversationID, conversation);
        }
        return conversation;
    }

    /** What the service does when another user sends the logged-in user a custom message: it waits unread in their conversation. */
    public V2TIMMessage receiveC2CCustomMessage(String sender, byte[] data) {
        V2TIMMessage message = messageManager.createCustomMessage(data, "", new byte[0]);
        message.msgID = "msg_" + (++messageSeq);
        message.sender = sender;
        message.userID = sender;
        message.timestamp = System.currentTimeMillis() / 1000;
        V2TIMConversation conversation = conversation("c2c_" + sender, false, sender);
        conversation.hidden = false;
        conversation.messages.add(message);
        conversation.lastMessage = message;
        conversation.unreadCount++;
        return message;
    }
}
