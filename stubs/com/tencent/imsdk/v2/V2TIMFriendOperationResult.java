// Stand-in for the chat SDK (Tencent IM V2TIM): outcome of a friend operation.
package com.tencent.imsdk.v2;

public class V2TIMFriendOperationResult {
    String userID = "";

    public String getUserID() {
        return userID;
    }
}
