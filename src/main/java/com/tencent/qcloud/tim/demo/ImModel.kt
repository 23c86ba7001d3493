/*
 * ImModel wraps the Tencent IM SDK's friendship, message, conversation and group managers in
 * callback-style functions for the UI. Each function starts an asynchronous SDK request and
 * reports back through the Kotlin lambdas it was given. On failure, many of them only show a toast
 * with the SDK's description, and the success lambda then never runs. The only shared state is
 * messageList: messageList(...) refills it on each successful load, and getMessage reads it.
 * toChat and toGroupChat may first look up a user or group name before they open the chat screen.
 */
package com.tencent.qcloud.tim.demo

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.lorsator.logger.LoeLogger
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.util.SystemToast
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMConversationOperationResult
import com.tencent.imsdk.v2.V2TIMConversationResult
import com.tencent.imsdk.v2.V2TIMFriendApplicationResult
import com.tencent.imsdk.v2.V2TIMFriendInfo
import com.tencent.imsdk.v2.V2TIMFriendOperationResult
import com.tencent.imsdk.v2.V2TIMGroupInfo
import com.tencent.imsdk.v2.V2TIMGroupInfoResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMReceiveMessageOptInfo
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIC2CChatActivity
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIGroupChatActivity
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean
import com.tencent.qcloud.tuikit.tuicontact.bean.FriendApplicationBean
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo
import com.tencent.qcloud.tuikit.tuiconversation.util.ConversationUtils

/**
 * As a Kotlin object, there is one instance, so every caller shares the same messageList cache.
 */
object ImModel {

    /**
     * Holds the conversations from the last successful messageList(...) call and stays empty until
     * that call succeeds. getMessage searches it, and setMessageTop changes its items only through
     * the references callers pass in.
     */
    val messageList = arrayListOf<ConversationInfo>()

    /**
     * 新的好友数量
     */
    fun getNewFriendCount(on: (Int) -> Unit) {
        // Reports the result's unreadCount rather than the size of the application list. On error,
        // `on` is never invoked and only a toast appears.
        V2TIMManager.getFriendshipManager()
            .getFriendApplicationList(object :
                V2TIMValueCallback<V2TIMFriendApplicationResult> {
                override fun onError(code: Int, desc: String) {
                    SystemToast.toast(ImApp.getApp(), desc)
                }

                override fun onSuccess(result: V2TIMFriendApplicationResult) {
                    on.invoke(result.unreadCount)
                }

            })
    }

    fun searchFriend(on: (Int) -> Unit) {
        V2TIMManager.getFriendshipManager().getFriendList(object :
            V2TIMValueCallback<List<V2TIMFriendInfo>> {
            override fun onSuccess(friendInfos: List<V2TIMFriendInfo>?) {
            }

            override fun onError(code: Int, desc: String) {
            }
        })
    }

    fun newFriendsList(onResult: (List<FriendApplicationBean>) -> Unit) {
        V2TIMManager.getFriendshipManager()
            .getFriendApplicationList(object :
                V2TIMValueCallback<V2TIMFriendApplicationResult> {
                override fun onSuccess(result: V2TIMFriendApplicationResult) {
                    // Each SDK application is converted in the order the SDK returns it. An empty
                    // application list still reaches onResult, as an empty list.
                    val beans = ArrayList<FriendApplicationBean>()
                    for (application in result.friendApplicationList) {
                        val bean = FriendApplicationBean()
                        bean.convertFromTimFriendApplication(application)
                        beans.add(bean)
                    }
                    onResult.invoke(beans)
                }

                override fun onError(code: Int, desc: String) {
                    SystemToast.toast(ImApp.getApp(), desc)
                }
            })
    }


    fun acceptNewFriends(bean: FriendApplicationBean, onOk: () -> Unit) {
        // Without an underlying SDK application there is nothing to accept, so the function
        // returns silently and onOk is never called.
        if (bean.friendApplication == null) {
            return
        }

        // 1：同意并添加为好友
        V2TIMManager.getFriendshipManager()
            .acceptFriendApplication(
                bean.friendApplication, 1,
                object : V2TIMValueCallback<V2TIMFriendOperationResult> {
                    override fun onSuccess(result: V2TIMFriendOperationResult?) {
                        onOk.invoke()
                    }

                    override fun onError(code: Int, desc: String) {
                        SystemToast.toast(ImApp.getApp(), desc)
                    }
                }
            )
    }

    fun clearMessage(id: String, onOk: () -> Unit) {
        // `id` is the peer user's ID for a one-to-one chat, because clearC2CHistoryMessage takes a
        // user ID rather than a conversation ID.
        V2TIMManager.getMessageManager()
            .clearC2CHistoryMessage(id, object : V2TIMCallback {
                override fun onSuccess() {
                    onOk.invoke()
                }

                override fun onError(code: Int, desc: String) {
                    SystemToast.toast(ImApp.getApp(), desc)
                }
            })
    }

    fun refuseNewFriends(bean: FriendApplicationBean, onOk: () -> Unit) {
        // Same guard as acceptNewFriends: with no SDK application, nothing is sent and onOk does
        // not run.
        if (bean.friendApplication == null) {
            return
        }

        // Refusing works by deleting the application, and onOk runs once that deletion succeeds.
        V2TIMManager.getFriendshipManager()
            .deleteFriendApplication(
                bean.friendApplication,
                object : V2TIMCallback {
                    override fun onSuccess() {
                        onOk.invoke()
                    }

                    override fun onError(code: Int, desc: String) {
                        SystemToast.toast(ImApp.getApp(), desc)
                    }
                }
            )
    }

    fun toChat(context: Context, chatID: String, chatName: String = "", unRead: Int = 0) {
        // A blank name triggers a user lookup, so the chat opens only after both getUserInfo
        // requests succeed, using the nickname as chatName. If either request fails, the user sees
        // a toast and no screen opens. Both branches put the same four extras, so only the source
        // of the name differs.
        if (chatName.isBlank()) {
            getUserInfo(chatID, null) {
                openIntent(context, TUIC2CChatActivity::class)
                    .putExtra("chatId", chatID)
                    .putExtra("chatName", it.nickName)
                    .putExtra("chatType", V2TIMConversation.V2TIM_C2C)
                    .putExtra("unRead", unRead)
                    .start()
            }
        } else {
            openIntent(context, TUIC2CChatActivity::class)
                .putExtra("chatId", chatID)
                .putExtra("chatName", chatName)
                .putExtra("chatType", V2TIMConversation.V2TIM_C2C)
                .putExtra("unRead", unRead)
                .start()
        }
    }

    /**
     * 跳转群聊
     */
    fun toGroupChat(context: Context, chatID: String, chatName: String = "", unRead: Int = 0) {
        // The group variant looks the name up with getGroupInfo. That function's error callback is
        // empty, so a failed lookup opens nothing and shows nothing.
        if (chatName.isBlank()) {
            getGroupInfo(chatID) {
                openIntent(context, TUIGroupChatActivity::class)
                    .putExtra("chatId", chatID)
                    .putExtra("chatName", it.groupName)
                    .putExtra("chatType", V2TIMConversation.V2TIM_GROUP)
                    .putExtra("unRead", unRead)
                    .start()
            }
        } else {
            openIntent(context, TUIGroupChatActivity::class)
                .putExtra("chatId", chatID)
                .putExtra("chatName", chatName)
                .putExtra("chatType", V2TIMConversation.V2TIM_GROUP)
                .putExtra("unRead", unRead)
                .start()
        }
    }

    fun toChatSelectLocation(context: Context, chatID: String) {
        // Opens a one-to-one chat with a fixed title and isSelect set to true. The onResultOk
        // handler is empty, so any result the screen returns is not used here.
        openIntent(context, TUIC2CChatActivity::class)
            .putExtra("chatId", chatID)
            .putExtra("chatName", "选择位置")
            .putExtra("chatType", V2TIMConversation.V2TIM_C2C)
            .putExtra("isSelect", true)
            .onResultOk { }
            .start()
    }

    fun getUserInfo(
        id: String,
        onError: (() -> Unit)? = null,
        onOk: (ContactItemBean) -> Unit,
    ) {
        // Works in two steps: first it fetches the user's profile, then it fetches the whole
        // friend list to fill in isFriend and remark. onOk receives the bean only after the second
        // request finishes.
        V2TIMManager.getInstance().getUsersInfo(listOf(id),
            object : V2TIMValueCallback<List<V2TIMUserFullInfo>> {
                override fun onSuccess(userInfos: List<V2TIMUserFullInfo>) {
                    // If the SDK returns no user, neither onOk nor onError is called.
                    if (userInfos.isNotEmpty()) {
                        val userInfo = userInfos[0]
                        val bean = ContactItemBean()
                        bean.nickName = userInfo.nickName
                        bean.id = userInfo.userID
                        bean.avatarUrl = userInfo.faceUrl
                        bean.signature = userInfo.selfSignature
                        //查询该用户是否为好友
                        V2TIMManager.getFriendshipManager()
                            .getFriendList(object : V2TIMValueCallback<List<V2TIMFriendInfo>> {
                                override fun onSuccess(friendInfos: List<V2TIMFriendInfo>?) {
                                    // Linear scan that stops at the first friend whose userID
                                    // matches `id`. If nothing matches, or the list is null or
                                    // empty, isFriend and remark keep whatever defaults
                                    // ContactItemBean gives them.
                                    if (!friendInfos.isNullOrEmpty()) {
                                        for (friendInfo in friendInfos) {
                                            if (TextUtils.equals(friendInfo.userID, id)) {
                                                bean.isFriend = true
                                                bean.remark = friendInfo.friendRemark
                                                break
                                            }
                                        }
                                    }
                                    onOk.invoke(bean)
                                }

                                // A failed friend-list request gets the same toast as a failed
                                // profile lookup. The bean built so far is then discarded, and
                                // onError runs.
                                override fun onError(code: Int, desc: String) {
                                    SystemToast.toast(ImApp.getApp(), "该用户未绑定手机端，无法聊天")
                                    onError?.invoke()
                                }

                            })
                    }
                }

                override fun onError(code: Int, desc: String) {
                    SystemToast.toast(ImApp.getApp(), "该用户未绑定手机端，无法聊天")
                    onError?.invoke()
                }
            })
    }

    fun messageList(
        onError: (() -> Unit)? = null,
        onOk: (List<ConversationInfo>) -> Unit,
    ) {
        // Starts at sequence 0 and asks for up to Int.MAX_VALUE conversations, so that a single
        // page returns everything. The result's next-sequence and finished flags are not read.
        V2TIMManager.getConversationManager()
            .getConversationList(0, Int.MAX_VALUE, object :
                V2TIMValueCallback<V2TIMConversationResult> {
                override fun onSuccess(result: V2TIMConversationResult) {
                    val infos = ConversationUtils.convertV2TIMConversationList(result.conversationList)
                    // The cache is cleared before the new list is added, so it mirrors only the
                    // latest result. onOk receives the same converted list. On error no toast
                    // appears, the cache is left as it was, and the optional onError runs.
                    messageList.clear()
                    messageList.addAll(infos)
                    onOk.invoke(infos)
                }

                override fun onError(code: Int, desc: String) {
                    onError?.invoke()
                }
            })
    }

    fun hideMessage(conversationId: String, onOk: () -> Unit) {
        val conversationIDList = ArrayList<String>()
        // An empty conversationId leaves the ID list empty, and the SDK is still called with it.
        // onOk runs on any success callback; the per-conversation results are not checked.
        if (!TextUtils.isEmpty(conversationId)) {
            conversationIDList.add(conversationId)
        }
        V2TIMManager.getConversationManager()
            .markConversation(
                conversationIDList,
                V2TIMConversation.V2TIM_CONVERSATION_MARK_TYPE_HIDE,
                true,
                object : V2TIMValueCallback<List<V2TIMConversationOperationResult>> {
                    override fun onSuccess(results: List<V2TIMConversationOperationResult>?) {
                        onOk.invoke()
                    }

                    override fun onError(code: Int, desc: String) {
                        SystemToast.toast(ImApp.getApp(), desc)
                    }
                }
            )
    }

    fun deleteMessage(conversationId: String, onOk: (() -> Unit)? = null) {
        // onOk is optional, so callers can delete a conversation without being notified. Failures
        // show the SDK's description as a toast.
        V2TIMManager.getConversationManager()
            .deleteConversation(conversationId, object : V2TIMCallback {
                override fun onSuccess() {
                    onOk?.invoke()
                }

                override fun onError(code: Int, desc: String) {
                    SystemToast.toast(ImApp.getApp(), desc)
                }
            })
    }

    fun getNoTip(id: String, onOk: (Boolean) -> Unit) {
        // Asks for the receive option of a single user. It reports true only when the first entry
        // equals 2, which is the value setNoTip writes for true. An empty result or an error means
        // onOk is never called.
        V2TIMManager.getMessageManager().getC2CReceiveMessageOpt(listOf(id), object :
            V2TIMValueCallback<List<V2TIMReceiveMessageOptInfo>> {
            override fun onSuccess(optInfos: List<V2TIMReceiveMessageOptInfo>?) {
                if (!optInfos.isNullOrEmpty()) {
                    onOk.invoke(optInfos[0].getC2CReceiveMessageOpt() == 2)
                }
            }

            override fun onError(code: Int, desc: String) {
            }
        })
    }

    /**
     * @param isNoTip true 免打扰
     */
    fun setNoTip(id: String, isNoTip: Boolean) {
        // Writes 2 for true and 0 for false, mirroring how getNoTip reads the option back. Success
        // is silent, and failure shows a toast.
        V2TIMManager.getMessageManager()
            .setC2CReceiveMessageOpt(listOf(id), if (isNoTip) 2 else 0, object : V2TIMCallback {
                override fun onSuccess() {
                }

                override fun onError(code: Int, desc: String) {
                    SystemToast.toast(ImApp.getApp(), desc)
                }
            })
    }

    /**
     * 标记已读
     */
    fun readMessage(userId: String) {
        // Marks the one-to-one chat with this user as read. Both outcomes are ignored, so the
        // caller gets no confirmation.
        V2TIMManager.getMessageManager().markC2CMessageAsRead(userId, object : V2TIMCallback {
            override fun onSuccess() {
            }

            override fun onError(code: Int, desc: String) {
            }
        })
    }

    fun getMessage(id: String): ConversationInfo? {
        // Linear search of the cache by ConversationInfo.id. It returns null before
        // messageList(...) has succeeded, or when the ID is not in the last loaded list.
        for (info in messageList) {
            if (info.id == id) {
                return info
            }
        }
        return null
    }

    fun setMessageTop(conversation: ConversationInfo?, isTop: Boolean) {
        // With no conversation, the user gets a toast and no pin request is sent.
        if (conversation == null) {
            SystemToast.toast(ImApp.getApp(), "暂无该用户会话")
            return
        }
        V2TIMManager.getConversationManager()
            .pinConversation(
                conversation.conversationId,
                isTop,
                object : V2TIMCallback {
                    override fun onSuccess() {
                        // The local isTop flag changes only after the server confirms the pin. On
                        // failure the flag stays as it was, and no message is shown.
                        conversation.isTop = isTop
                    }

                    override fun onError(code: Int, desc: String) {
                    }
                }
            )
    }

    fun isMessageTop(conversation: ConversationInfo?): Boolean {
        // Reads the local flag, so it reflects the cached state and any successful setMessageTop
        // calls. A null conversation counts as not pinned.
        return conversation?.isTop ?: false
    }

    fun sendMessage(id: String, message: Any, job: String = "发送") {
        // The payload is any object serialised to JSON by a fresh Gson instance. Its bytes, from
        // Kotlin's toByteArray in UTF-8, become the custom message data.
        val json = Gson().toJson(message)
        LoeLogger.d("发送", json)
        V2TIMManager.getInstance().sendC2CCustomMessage(json.toByteArray(), id,
            object : V2TIMValueCallback<V2TIMMessage> {
                override fun onSuccess(sentMessage: V2TIMMessage?) {
                    // `job` is put into both the success and the failure toast texts, so callers
                    // can name the action being performed.
                    SystemToast.toast(ImApp.getApp(), "${job}成功")

                }

                override fun onError(code: Int, desc: String) {
                    SystemToast.toast(ImApp.getApp(), "${job}失败，请重试")

                }
            })
    }

    /**
     * 发送群自定义消息
     */
    fun sendGroupMessage(id: String, message: Any, job: String = "发送") {
        // Same serialisation and toasts as sendMessage, but sent to a group at high priority.
        val json = Gson().toJson(message)
        LoeLogger.d("群发送", json)
        V2TIMManager.getInstance()
            .sendGroupCustomMessage(json.toByteArray(), id,
                V2TIMMessage.V2TIM_PRIORITY_HIGH, object : V2TIMValueCallback<V2TIMMessage> {
                    override fun onSuccess(sentMessage: V2TIMMessage?) {
                        SystemToast.toast(ImApp.getApp(), "${job}成功")
                    }

                    override fun onError(code: Int, desc: String) {
                        SystemToast.toast(ImApp.getApp(), "${job}失败，请重试")
                    }
                })
    }

    fun getGroupInfo(id: String, onResult: (V2TIMGroupInfo) -> Unit) {
        V2TIMManager.getGroupManager()
            .getGroupsInfo(listOf(id), object : V2TIMValueCallback<List<V2TIMGroupInfoResult>> {
                override fun onSuccess(results: List<V2TIMGroupInfoResult>?) {
                    if (results != null) {
                        // Only one ID is requested, so only the first result's groupInfo is passed
                        // on. A null list results in no call, and errors are ignored.
                        results[0]?.let { onResult.invoke(it.groupInfo) }
                    }
                }

                override fun onError(code: Int, desc: String) {

                }
            })
    }


}
