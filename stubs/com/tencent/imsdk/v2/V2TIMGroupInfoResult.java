// Stand-in for the chat SDK (Tencent IM V2TIM): one result of a group profile query.
package com.tencent.imsdk.v2;

public class V2TIMGroupInfoResult {
    V2TIMGroupInfo groupInfo;

    public V2TIMGroupInfo getGroupInfo() {
        return groupInfo;
    }
}
