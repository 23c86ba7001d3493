// Stand-in for the chat SDK (Tencent IM V2TIM): friends and friend requests, kept in memory.
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class V2TIMFriendshipManager {
    final List<V2TIMFriendInfo> friends = new ArrayList<>();
    final List<V2TIMFriendApplication> applications = new ArrayList<>();
    private final List<V2TIMFriendshipListener> listeners = new ArrayList<>();

    public void addFriendListener(V2TIMFriendshipListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    /** What the service does when another user asks to become the logged-in user's friend. */
    public void receiveFriendApplication(String userID, String nickname, String addWording) {
        V2TIMFriendApplication application = new V2TIMFriendApplication();
        application.userID = userID;
        application.nickname = nickname;
        application.addWording = addWording;
        applications.add(application);
        for (V2TIMFriendshipListener l : new ArrayList<>(listeners)) l.onFriendApplicationListAdded(Collections.singletonList(application));
    }

    public void getFriendList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        if (!V2TIMManager.getInstance().isLoggedIn()) {
            callback.onError(V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        callback.onSuccess(new ArrayList<>(friends));
    }

    public void getFriendApplicationList(V2TIMValueCallback<V2TIMFriendApplicationResult> callback) {
        if (!V2TIMManager.getInstance().isLoggedIn()) {
            callback.onError(V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        V2TIMFriendApplicationResult result = new V2TIMFriendApplicationResult();
        result.friendApplicationList.addAll(applications);
        // Every stored request counts as unread in this stub, unlike the SDK, which counts only
        // requests not yet marked as read.
        result.unreadCount = applications.size();
        callback.onSuccess(result);
    }

    /** responseType 1: accept and add each other as friends. */
    public void acceptFriendApplication(V2TIMFriendApplication application, int responseType,
                                        V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        if (!applications.remove(application)) {
            callback.onError(V2TIMManager.ERR_INVALID_PARAMETERS, "no such friend request");
            return;
        }
        V2TIMFriendInfo friend = new V2TIMFriendInfo();
        friend.userID = application.userID;
        friends.add(friend);
        for (V2TIMFriendshipListener l : new ArrayList<>(listeners)) {
            l.onFriendApplicationListDeleted(Collections.singletonList(application.userID));
            l.onFriendListAdded(Collections.singletonList(friend));
        }
        V2TIMFriendOperationResult result = new V2TIMFriendOperationResult();
        result.userID = application.userID;
        callback.onSuccess(result);
    }

    public void deleteFriendApplication(V2TIMFriendApplication application, V2TIMCallback callback) {
        if (applications.remove(application)) {
            for (V2TIMFriendshipListener l : new ArrayList<>(listeners)) l.onFriendApplicationListDeleted(Collections.singletonList(application.userID));
            callback.onSuccess();
        } else callback.onError(V2TIMManager.ERR_INVALID_PARAMETERS, "no such friend request");
    }

    /** What the service does when the app's server ends a friendship: the friend leaves the list and the listeners hear it (on the main thread). */
    public void deletedByServer(String userID) {
        new Handler(Looper.getMainLooper()).post(() -> {
            friends.removeIf(f -> f.userID.equals(userID));
            for (V2TIMFriendshipListener l : new ArrayList<>(listeners)) l.onFriendListDeleted(Collections.singletonList(userID));
        });
    }
}
