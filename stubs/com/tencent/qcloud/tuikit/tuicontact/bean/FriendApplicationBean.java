// Stand-in for the chat UI kit (TUIContact): a friend request as the kit lists it (status: the app's server label).
package com.tencent.qcloud.tuikit.tuicontact.bean;

import com.tencent.imsdk.v2.V2TIMFriendApplication;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.List;

public class FriendApplicationBean {
    private String userId = "";
    private String nickName = "";
    private String faceUrl = "";
    private String addWording = "";
    private String status = "";
    private int addType;
    private V2TIMFriendApplication friendApplication;

    public void convertFromTimFriendApplication(V2TIMFriendApplication application) {
        friendApplication = application;
        userId = application.getUserID();
        nickName = application.getNickname();
        faceUrl = application.getFaceUrl();
        addWording = application.getAddWording();
        addType = application.getType();
    }

    /** True once the requesting user is on the friend list. */
    public boolean isAccept() {
        final boolean[] accepted = {false};
        V2TIMManager.getFriendshipManager().getFriendList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
            @Override
            public void onSuccess(List<V2TIMFriendInfo> friends) {
                for (V2TIMFriendInfo f : friends) if (f.getUserID().equals(userId)) accepted[0] = true;
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
        return accepted[0];
    }

    public V2TIMFriendApplication getFriendApplication() { return friendApplication; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getFaceUrl() { return faceUrl; }
    public void setFaceUrl(String faceUrl) { this.faceUrl = faceUrl; }
    public String getAddWording() { return addWording; }
    public void setAddWording(String addWording) { this.addWording = addWording; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public int getAddType() { return addType; }
    public void setAddType(int addType) { this.addType = addType; }
}
