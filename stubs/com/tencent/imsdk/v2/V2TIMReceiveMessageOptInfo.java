// Stand-in for the chat SDK (Tencent IM V2TIM): a user's do-not-disturb setting (0 receive, 2 silent).
package com.tencent.imsdk.v2;

public class V2TIMReceiveMessageOptInfo {
    String userID = "";
    int c2CReceiveMessageOpt;

    public String getUserID() {
        return userID;
    }

    public int getC2CReceiveMessageOpt() {
        return c2CReceiveMessageOpt;
    }
}
