// Stand-in for the chat SDK (Tencent IM V2TIM): a user's online status.
package com.tencent.imsdk.v2;

public class V2TIMUserStatus {
    String userID = "";

    public String getUserID() {
        return userID;
    }
}
