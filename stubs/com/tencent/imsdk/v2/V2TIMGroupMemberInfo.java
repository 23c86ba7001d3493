// Stand-in for the chat SDK (Tencent IM V2TIM): a group member.
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberInfo {
    String userID = "";

    public String getUserID() {
        return userID;
    }
}
