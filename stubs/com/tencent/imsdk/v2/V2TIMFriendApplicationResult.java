// Stand-in for the chat SDK (Tencent IM V2TIM): the friend requests and how many are unread.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMFriendApplicationResult {
    int unreadCount;
    List<V2TIMFriendApplication> friendApplicationList = new ArrayList<>();

    public int getUnreadCount() {
        return unreadCount;
    }

    public List<V2TIMFriendApplication> getFriendApplicationList() {
        return friendApplicationList;
    }
}
