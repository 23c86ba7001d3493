// Stand-in for the chat SDK (Tencent IM V2TIM): a friend request.
package com.tencent.imsdk.v2;

public class V2TIMFriendApplication {
    String userID = "";
    String nickname = "";
    String faceUrl = "";
    String addWording = "";
    int type;

    public String getUserID() {
        return userID;
    }

    public String getNickname() {
        return nickname;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getAddWording() {
        return addWording;
    }

    public int getType() {
        return type;
    }
}
