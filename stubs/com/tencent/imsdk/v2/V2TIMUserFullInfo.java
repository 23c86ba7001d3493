// Stand-in for the chat SDK (Tencent IM V2TIM): a user's profile.
package com.tencent.imsdk.v2;

public class V2TIMUserFullInfo {
    String userID = "";
    String nickName = "";
    String faceUrl = "";
    String selfSignature = "";

    public String getUserID() {
        return userID;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getSelfSignature() {
        return selfSignature;
    }
}
