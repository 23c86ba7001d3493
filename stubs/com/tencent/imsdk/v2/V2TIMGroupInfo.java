// Stand-in for the chat SDK (Tencent IM V2TIM): a group's profile.
package com.tencent.imsdk.v2;

public class V2TIMGroupInfo {
    String groupID = "";
    String groupName = "";

    public String getGroupID() {
        return groupID;
    }

    public String getGroupName() {
        return groupName;
    }
}
