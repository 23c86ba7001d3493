// Stand-in for the chat SDK (Tencent IM V2TIM): an entry of the friend list.
package com.tencent.imsdk.v2;

public class V2TIMFriendInfo {
    String userID = "";
    String friendRemark = "";

    public String getUserID() {
        return userID;
    }

    public String getFriendRemark() {
        return friendRemark;
    }
}
