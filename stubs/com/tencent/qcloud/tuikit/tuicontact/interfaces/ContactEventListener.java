// Stand-in for the chat UI kit (TUIContact): contact events the kit passes on from the chat service.
package com.tencent.qcloud.tuikit.tuicontact.interfaces;

import com.tencent.imsdk.v2.V2TIMUserStatus;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuicontact.bean.FriendApplicationBean;

import java.util.List;

/**
 * Every callback has an empty body, so a subclass overrides only the events it handles.
 */
public abstract class ContactEventListener {
    public void onFriendListAdded(List<ContactItemBean> users) {
    }

    public void onFriendListDeleted(List<String> userList) {
    }

    public void onFriendInfoChanged(List<ContactItemBean> infoList) {
    }

    public void onFriendRemarkChanged(String id, String remark) {
    }

    public void onFriendApplicationListAdded(List<FriendApplicationBean> applicationList) {
    }

    public void onFriendApplicationListDeleted(List<String> userIDList) {
    }

    public void onUserStatusChanged(List<V2TIMUserStatus> userStatusList) {
    }

    public void refreshUserStatusFragmentUI() {
    }
}
