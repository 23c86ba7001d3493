// Stand-in for the chat SDK (Tencent IM V2TIM): group profiles (a group is known once the app's server created it or a message went to it).
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class V2TIMGroupManager {
    /** Names of the groups the app's server created, by group id. */
    private final Map<String, String> names = new ConcurrentHashMap<>();

    /** What the service does when the app's server creates a group: it is known with its name. */
    public void createdByServer(String groupID, String groupName) {
        names.put(groupID, groupName);
    }

    /** The group's name, else its id. */
    String nameOf(String groupID) {
        String name = names.get(groupID);
        return name == null ? groupID : name;
    }

    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        List<V2TIMGroupInfoResult> results = new ArrayList<>();
        for (String id : groupIDList) {
            if (!names.containsKey(id) && !V2TIMManager.getInstance().conversations.containsKey("group_" + id)) continue;
            V2TIMGroupInfoResult r = new V2TIMGroupInfoResult();
            r.groupInfo = new V2TIMGroupInfo();
            r.groupInfo.groupID = id;
            r.groupInfo.groupName = nameOf(id);
            results.add(r);
        }
        if (results.isEmpty()) callback.onError(V2TIMManager.ERR_INVALID_PARAMETERS, "no such group");
        else callback.onSuccess(results);
    }
}
