/*
 * Shows three contact tabs: friend groups, an organization tree and chat groups. Each tab is a
 * refresh layout backed by one apiIm call, and the raw JSON array of each successful reply is
 * stored in an spJsonArray cache. onCreated runs four steps in order: initView wires the refresh
 * callbacks, initData fills the lists from the caches, initEvent binds clicks and IM listeners,
 * and loadData starts all three refreshes and the new-friend badge. Contact and group events from
 * the IM SDK later trigger the matching tab's refresh again, and onResume rebinds the title and
 * salesperson row from SpCache.
 */
package com.ld.item_im.ui.friends

import android.os.Bundle
import android.util.Log
import android.view.View
import com.ld.item_im.R
import com.ld.item_im.adapter.FriendsGroupAdapter
import com.ld.item_im.adapter.GroupsAdapter
import com.ld.item_im.bean.FriendsGroupBean
import com.ld.item_im.bean.GroupBean
import com.ld.item_im.bean.OrgBean
import com.ld.item_im.ui.friends.add.FriendsAddActivity
import com.ld.item_im.ui.friends.add.FriendsNewActivity
import com.ld.item_im.ui.message.MessageFragment
import com.ld.library.util.okRefreshSuccess
import com.lorsator.json_ext.toList
import com.lorsator.logger.LoeLogger
import com.lorsator.mvp.BaseFragment
import com.lorsator.mvp.ext_java.delaySafe
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.sp.spJsonArray
import com.lorsator.mvp.util.updatePage
import com.lorsator.router.Router
import com.tencent.imsdk.v2.V2TIMGroupListener
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserStatus
import com.tencent.qcloud.tim.demo.ImModel
import com.tencent.qcloud.tuicore.BaseRouter
import com.tencent.qcloud.tuicore.dao.SpCache
import com.tencent.qcloud.tuicore.dao.SpPoint
import com.tencent.qcloud.tuicore.ld.BusMsg
import com.tencent.qcloud.tuicore.api.apiIm
import com.tencent.qcloud.tuikit.tuicontact.TUIContactService
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean
import com.tencent.qcloud.tuikit.tuicontact.bean.FriendApplicationBean
import com.tencent.qcloud.tuikit.tuicontact.interfaces.ContactEventListener
import kotlinx.android.synthetic.main.fragment_friends.view.*

@Router("friends")
class FriendsFragment : BaseFragment() {

    // The same instance is given to recycler1 and refreshLayout1 in initView, and initData fills
    // it straight from cache1, so cached and refreshed friend groups appear in one list.
    private val adapter1 = FriendsGroupAdapter(base)
    private val adapter3 = GroupsAdapter()

    // Each cache holds the raw array of one tab's last successful reply: cache1 friend groups,
    // cache2 organizations, cache3 groups. They are written only in the refresh callbacks and read
    // in initData.
    private var cache1 by spJsonArray()
    private var cache2 by spJsonArray()
    private var cache3 by spJsonArray()


    override fun getLayout() = R.layout.fragment_friends

    // The page's views are read as view.x; the view is the one onCreateView inflated.
    override fun getView(): View = rootView


    // initView must run before loadData, because loadData starts the refreshes whose callbacks
    // initView installs. initData runs first so cached rows are visible while those requests are
    // pending.
    override fun onCreated(savedInstanceState: Bundle?) {
        initView()
        initData()
        initEvent()
        loadData()
    }

    // Runs on every resume, so the title and salesperson text always reflect the SpCache values at
    // that moment.
    override fun onResume() {
        super.onResume()
        view.titleView.textTitleView.text = SpCache.org
        view.textSalesMan.text = SpCache.salesName
        view.buttonSalesMan.setDelayClickListener {
            // With an empty salesperson IM name the button does nothing; otherwise the user info
            // is fetched first and navigation happens only in its callback.
            if (SpCache.salesImUserName.isNotEmpty()) {
                ImModel.getUserInfo(SpCache.salesImUserName) {
                    BaseRouter.toFriendsInfo(root, SpCache.salesImUserName)
                }
            }
        }
    }

    override fun initView() {
        view.recycler1.adapter = adapter1
        view.refreshLayout1.setAdapter(adapter1)
        view.refreshLayout1.setOnRefresh {
            // The array is cached before parsing, so the next initData shows exactly what this
            // reply contained.
            apiIm.friendsList().okRefreshSuccess(base, view.refreshLayout1, false) {
                cache1 = it.array
                view.refreshLayout1.setData(it.array.toList(FriendsGroupBean::class.java))
            }
        }
        view.refreshLayout2.setOnRefresh {
            apiIm.orgList().okRefreshSuccess(base, view.refreshLayout2, false) {
                cache2 = it.array
                val data = it.array.toList(OrgBean::class.java)
                // Only the first organization starts expanded; the size check keeps data[0] from
                // throwing on an empty reply. initData applies the same rule to the cached list.
                if (data.isNotEmpty()) {
                    data[0].isOpen = true
                }
                view.orgListView2.setData(data)
            }
        }
        view.recycler3.adapter = adapter3
        view.refreshLayout3.setAdapter(adapter3)
        view.refreshLayout3.setOnRefresh {
            apiIm.groupList().okRefreshSuccess(base, view.refreshLayout3, false) {
                cache3 = it.array
                view.refreshLayout3.setData(it.array.toList(GroupBean::class.java))
            }
        }
    }

    // Fills all three tabs from the caches without any network call; the orgs tab goes through
    // orgListView2 rather than an adapter field.
    override fun initData() {
        adapter1.setNewData(cache1.toList(FriendsGroupBean::class.java))
        val data = cache2.toList(OrgBean::class.java)
        if (data.isNotEmpty()) {
            data[0].isOpen = true
        }
        view.orgListView2.setData(data)
        adapter3.setNewData(cache3.toList(GroupBean::class.java))
    }

    // Each loadData call triggers the onRefresh callback set in initView for that layout, then the
    // badge count is refreshed separately.
    override fun loadData() {
        view.refreshLayout1.loadData()
        view.refreshLayout2.loadData()
        view.refreshLayout3.loadData()
        refreshPoint()
    }

    // The count arrives asynchronously. It is shown on the badge, stored in SpPoint, and the point
    // for this fragment's path is set only when the count is above zero, e.g. 3 sets it and 0
    // clears it. Exceptions in the callback are logged instead of thrown.
    fun refreshPoint() {
        ImModel.getNewFriendCount {
            try {
                view.pointNewFriend.count = it
                SpPoint.newFriendCount = it
                SpPoint.setPoint(path, it > 0)
            } catch (e: Exception) {
                Log.e("AndroidRuntime", "" + e)
            }
        }
    }


    // Handles friend-list events. Additions and info changes wait 1000 ms through delaySafe before
    // reloading tab one; deletions and remark changes reload at once inside try/catch. Application
    // changes only refresh the badge, and status events are only logged.
    private val friendListListener = object : ContactEventListener() {
        override fun onFriendListAdded(users: MutableList<out ContactItemBean>) {
            LoeLogger.d("onFriendListAdded()")
            delaySafe(1000) {
                refreshPoint()
                view.refreshLayout1.loadData()
            }
        }

        override fun onFriendListDeleted(userList: MutableList<String>) {
            LoeLogger.d("onFriendListDeleted()")
            try {
                view.refreshLayout1.loadData()
            } catch (e: Exception) {
                Log.e("AndroidRuntime", "" + e)
            }
            // Remove the conversation of every deleted friend
            userList.forEach {
                // A null result means the deleted friend has no conversation, so nothing is
                // removed for that user; otherwise the message page is refreshed after the
                // deletion completes.
                val message = ImModel.getMessage(it)
                if (message != null) {
                    ImModel.deleteMessage(message.conversationId) {
                        updatePage(MessageFragment::class)
                    }
                }
            }
        }

        override fun onFriendInfoChanged(infoList: MutableList<out ContactItemBean>) {
            LoeLogger.d("onFriendInfoChanged()")
            delaySafe(1000) {
                view.refreshLayout1.loadData()
            }
        }

        override fun onFriendRemarkChanged(id: String, remark: String) {
            LoeLogger.d("onFriendRemarkChanged()")
            try {
                view.refreshLayout1.loadData()
            } catch (e: Exception) {
                Log.e("AndroidRuntime", "" + e)
            }
        }

        override fun onFriendApplicationListAdded(applicationList: MutableList<out FriendApplicationBean>) {
            LoeLogger.d("onFriendApplicationListAdded()")
            try {
                refreshPoint()
            } catch (e: Exception) {
                Log.e("AndroidRuntime", "" + e)
            }
        }

        override fun onFriendApplicationListDeleted(userIDList: MutableList<String>) {
            LoeLogger.d("onFriendApplicationListDeleted()")
            try {
                refreshPoint()
            } catch (e: Exception) {
                Log.e("AndroidRuntime", "" + e)
            }
        }

        override fun onUserStatusChanged(userStatusList: MutableList<out V2TIMUserStatus>) {
            LoeLogger.d("onUserStatusChanged()")
        }

        override fun refreshUserStatusFragmentUI() {
            LoeLogger.d("refreshUserStatusFragmentUI()")
        }
    }

    // Every group event handled here does the same thing: it reloads the groups tab, logging
    // rather than throwing on failure. The group ID and member arguments are not used.
    private val groupListener = object : V2TIMGroupListener() {

        override fun onGroupCreated(groupID: String?) {
            LoeLogger.d("onGroupCreated()")
            try {
                view.refreshLayout3.loadData()
            } catch (e: Exception) {
                Log.e("AndroidRuntime", "" + e)
            }
        }

        override fun onGroupDismissed(groupID: String?, opUser: V2TIMGroupMemberInfo?) {
            LoeLogger.d("onGroupDismissed()")
            try {
                view.refreshLayout3.loadData()
            } catch (e: Exception) {
                Log.e("AndroidRuntime", "" + e)
            }
        }

        override fun onGroupRecycled(groupID: String?, opUser: V2TIMGroupMemberInfo?) {
            LoeLogger.d("onGroupRecycled()")
            try {
                view.refreshLayout3.loadData()
            } catch (e: Exception) {
                Log.e("AndroidRuntime", "" + e)
            }
        }

        override fun onQuitFromGroup(groupID: String?) {
            LoeLogger.d("onQuitFromGroup()")
            try {
                view.refreshLayout3.loadData()
            } catch (e: Exception) {
                Log.e("AndroidRuntime", "" + e)
            }
        }

        override fun onMemberInvited(
            groupID: String?,
            opUser: V2TIMGroupMemberInfo?,
            memberList: MutableList<V2TIMGroupMemberInfo>?
        ) {
            LoeLogger.d("onMemberInvited()")
            try {
                view.refreshLayout3.loadData()
            } catch (e: Exception) {
                Log.e("AndroidRuntime", "" + e)
            }
        }

        override fun onMemberKicked(
            groupID: String?,
            opUser: V2TIMGroupMemberInfo?,
            memberList: MutableList<V2TIMGroupMemberInfo>?
        ) {
            LoeLogger.d("onMemberKicked()")
            try {
                view.refreshLayout3.loadData()
            } catch (e: Exception) {
                Log.e("AndroidRuntime", "" + e)
            }
        }
    }

    // Title-bar clicks are forwarded through BusMsg instead of being handled here. The search
    // button reuses FriendsAddActivity with isSearch set to true.
    override fun initEvent() {
        view.titleView.setDelayLeftListener {
            BusMsg.startMainScan()
        }
        view.titleView.setRightListener {
            BusMsg.openMainMenu()
        }
        view.buttonSearch.setDelayClickListener {
            openIntent(FriendsAddActivity::class).putExtra("isSearch", true).start()
        }
        view.buttonNewFriend.setDelayClickListener {
            openIntent(FriendsNewActivity::class).start()
        }
        // Both listeners are added here, so they are registered once for each onCreated call; the
        // group listener is removed again with the view.
        TUIContactService.getInstance().addContactEventListener(friendListListener)
        V2TIMManager.getInstance().addGroupListener(groupListener)
    }

    // The group-listener removal matches the add in initEvent; the contact listener has no
    // matching removal here.
    override fun onDestroyView() {
        super.onDestroyView()
        V2TIMManager.getInstance().removeGroupListener(groupListener)
    }

}
