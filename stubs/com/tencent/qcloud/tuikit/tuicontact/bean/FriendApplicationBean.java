// Stand-in for the chat UI kit (TUIContact): a friend request as the kit lists it.
package com.tencent.qcloud.tuikit.tuicontact.bean;

import com.tencent.imsdk.v2.V2TIMFriendApplication;

public class FriendApplicationBean {
    private String userId = "";
    private String nickName = "";
    private String faceUrl = "";
    private String addWording = "";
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

    public V2TIMFriendApplication getFriendApplication() { return friendApplication; }
    public String getUserId() { return userId; }
    public String getNickName() { return nickName; }
    public String getFaceUrl() { return faceUrl; }
    public String getAddWording() { return addWording; }
    public int getAddType() { return addType; }
}
