// Stand-in for the chat UI kit (TUIContact): listens to the chat service's friend events and passes them to the app's listeners.
package com.tencent.qcloud.tuikit.tuicontact;

import com.tencent.imsdk.v2.V2TIMFriendApplication;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendshipListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuicontact.bean.FriendApplicationBean;
import com.tencent.qcloud.tuikit.tuicontact.interfaces.ContactEventListener;

import java.util.ArrayList;
import java.util.List;

public class TUIContactService {
    private static final TUIContactService instance = new TUIContactService();
    private final List<ContactEventListener> listeners = new ArrayList<>();

    public static TUIContactService getInstance() {
        return instance;
    }

    private TUIContactService() {
        V2TIMManager.getFriendshipManager().addFriendListener(new V2TIMFriendshipListener() {
            @Override
            public void onFriendApplicationListAdded(List<V2TIMFriendApplication> applicationList) {
                List<FriendApplicationBean> beans = new ArrayList<>();
                for (V2TIMFriendApplication a : applicationList) {
                    FriendApplicationBean bean = new FriendApplicationBean();
                    bean.convertFromTimFriendApplication(a);
                    beans.add(bean);
                }
                for (ContactEventListener l : new ArrayList<>(listeners)) l.onFriendApplicationListAdded(beans);
            }

            @Override
            public void onFriendApplicationListDeleted(List<String> userIDList) {
                for (ContactEventListener l : new ArrayList<>(listeners)) l.onFriendApplicationListDeleted(userIDList);
            }

            @Override
            public void onFriendListAdded(List<V2TIMFriendInfo> users) {
                List<ContactItemBean> beans = new ArrayList<>();
                for (V2TIMFriendInfo info : users) {
                    ContactItemBean bean = new ContactItemBean();
                    bean.setId(info.getUserID());
                    bean.setRemark(info.getFriendRemark());
                    bean.setFriend(true);
                    beans.add(bean);
                }
                for (ContactEventListener l : new ArrayList<>(listeners)) l.onFriendListAdded(beans);
            }

            @Override
            public void onFriendListDeleted(List<String> userList) {
                for (ContactEventListener l : new ArrayList<>(listeners)) l.onFriendListDeleted(userList);
            }
        });
    }

    public void addContactEventListener(ContactEventListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }
}
