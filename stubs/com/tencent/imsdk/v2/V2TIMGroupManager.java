// Stand-in for the chat SDK (Tencent IM V2TIM): group profiles (a group is known once a message went to it).
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMGroupManager {
    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        List<V2TIMGroupInfoResult> results = new ArrayList<>();
        for (String id : groupIDList) {
            if (!V2TIMManager.getInstance().conversations.containsKey("group_" + id)) continue;
            V2TIMGroupInfoResult r = new V2TIMGroupInfoResult();
            r.groupInfo = new V2TIMGroupInfo();
            r.groupInfo.groupID = id;
            r.groupInfo.groupName = id;
            results.add(r);
        }
        if (results.isEmpty()) callback.onError(V2TIMManager.ERR_INVALID_PARAMETERS, "no such group");
        else callback.onSuccess(results);
    }
}
