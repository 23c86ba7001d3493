/*
 * Customizes a chat screen. It moves the configured notice view into the chat view's custom area
 * and adds items to the input "more" panel. The location and person-card items ask another screen
 * for a choice, serialize it to JSON with Gson, wrap it in a custom message and send it through
 * the ChatView. Two further items are added only when the context is a TUIC2CChatActivity: one
 * opens a vehicle web page for the current conversation, and one sends a request and shows the
 * reply.
 */
package com.tencent.qcloud.tuikit.tuichat.setting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.lorsator.http.callback.CallBack
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.util.PermissionUtil
import com.lorsator.mvp.util.ResultUtil
import com.lorsator.mvp.util.SystemToast
import com.tencent.qcloud.tuicore.ServiceInitializer
import com.tencent.qcloud.tuicore.api.apiUpload
import com.tencent.qcloud.tuicore.dao.SpCache
import com.tencent.qcloud.tuicore.selectFriend
import com.tencent.qcloud.tuicore.ui.SelectLocationActivity
import com.tencent.qcloud.tuikit.tuichat.R
import com.tencent.qcloud.tuikit.tuichat.bean.CustomLocationMessage
import com.tencent.qcloud.tuikit.tuichat.bean.CustomPersonCardMessage
import com.tencent.qcloud.tuikit.tuichat.bean.InputMoreActionUnit
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean
import com.tencent.qcloud.tuikit.tuichat.config.TUIChatConfigs
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIC2CChatActivity
import com.tencent.qcloud.tuikit.tuichat.ui.view.ChatView
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageRecyclerView
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageBuilder

/**
 * The location item casts mContext to Activity, so that action needs an Activity context.
 */
class ChatLayoutSetting(private val mContext: Context) {
    companion object {
        private val TAG = ChatLayoutSetting::class.java.simpleName
    }

    /**
     * Stores the value as given, including null.
     */
    fun setGroupId(groupId: String?) {
        this.groupId = groupId
    }

    fun customizeChatLayout(layout: ChatView) {
        val configs = TUIChatConfigs.getConfigs()
        val customNoticeLayout = configs.noticeLayoutConfig.customNoticeLayout
        val customView = layout.customView
        if (customNoticeLayout != null) {
            // The GONE check keeps repeated calls from adding the notice view again once it is
            // shown.
            if (customView.visibility == View.GONE) {
                val parent = customNoticeLayout.parent
                // A View can have only one parent, so addView would throw if the notice view were
                // still attached elsewhere. Note that removeAllViews clears every child of that
                // former parent, not just the notice view.
                if (parent is ViewGroup) {
                    parent.removeAllViews()
                }
                customView.addView(customNoticeLayout)
                customView.visibility = View.VISIBLE
            }
        }

        layout.messageLayout
        val inputLayout = layout.inputLayout

        val chatInputMenu = InputMoreActionUnit().apply {
            iconResId = R.drawable.ic_more_location
            titleId = R.string.location
            actionId = 3
            priority = 10
            onClick = CallBack {
                // Location sharing is disabled for this one account
                if (SpCache.phone == "13800000000") {
                    SystemToast.toast(ServiceInitializer.getAppContext(), "\u6682\u4e0d\u652f\u6301\u8be5\u529f\u80fd")
                } else {
                    // The location picker is launched only after the location permission callback
                    // runs.
                    PermissionUtil.requestLocation(mContext as Activity) {
                        ResultUtil.startResult(mContext as Activity, Intent(mContext, SelectLocationActivity::class.java)) {
                            // Nothing is sent when the picker is cancelled. Extras that are
                            // missing fall back to 0.0 and "", so a result without coordinates
                            // sends latitude 0 and longitude 0 with an empty description.
                            if (it.isOk()) {
                                val gson = Gson()
                                val customLocationMessage = CustomLocationMessage().apply {
                                    latitude = it.getDouble("latitude", 0.0)
                                    longitude = it.getDouble("longitude", 0.0)
                                    desc = it.getString("desc", "")
                                }
                                val data = gson.toJson(customLocationMessage)
                                // Passes the JSON payload, the description text, and that text's
                                // UTF-8 bytes, which is Kotlin's default charset for toByteArray.
                                val v2TIMMessage: TUIMessageBean = ChatMessageBuilder.buildCustomMessage(
                                    data,
                                    customLocationMessage.desc,
                                    customLocationMessage.desc.toByteArray()
                                )
                                layout.sendMessage(v2TIMMessage, false)
                            }
                        }
                    }
                }
            }
        }
        inputLayout.addAction(chatInputMenu)

        val sendPerson = InputMoreActionUnit().apply {
            iconResId = R.drawable.ic_more_person_card
            titleId = R.string.person_card
            actionId = 4
            priority = 11
            onClick = CallBack {
                // The callback receives the chosen user, whose name, header and id fill the card.
                mContext.selectFriend { users ->
                    val gson = Gson()
                    val persionCard = CustomPersonCardMessage().apply {
                        name = users.name
                        header = users.header
                        // The user's id travels as IMUserName, so the card identifies that account
                        // and not just a display name.
                        IMUserName = users.id
                    }
                    val data = gson.toJson(persionCard)
                    Log.d("runtime", "" + data)
                    val v2TIMMessage: TUIMessageBean = ChatMessageBuilder.buildCustomMessage(
                        data,
                        persionCard.name,
                        persionCard.name.toByteArray()
                    )
                    layout.sendMessage(v2TIMMessage, false)
                }
            }
        }
        inputLayout.addAction(sendPerson)

        // Only a one-to-one chat activity gets the vehicle and pick items. Each is added under its
        // own identical check.
        if (mContext is TUIC2CChatActivity) {
            val sendCar = InputMoreActionUnit().apply {
                iconResId = R.drawable.ic_more_car
                titleId = R.string.ld_car
                actionId = 5
                priority = 12
                onClick = CallBack {
                    // The page URL joins the cached host with the conversation's chatInfo.id as
                    // the IMUserName query value.
                    mContext.openIntent("${SpCache.host}/page/vehicle/selectVehicle.html?IMUserName=${layout.chatInfo.id}").start()
                }
            }
            inputLayout.addAction(sendCar)
        }

        if (mContext is TUIC2CChatActivity) {
            val hasPick = InputMoreActionUnit().apply {
                iconResId = R.drawable.ic_more_pick
                titleId = R.string.ld_pick
                actionId = 6
                priority = 13
                onClick = CallBack {
                    // Sends the conversation id to hasPick. The reply's msg field is shown as a
                    // toast inside the ok callback.
                    apiUpload.hasPick(layout.chatInfo.id).ok {
                        SystemToast.toast(mContext, it.msg)
                    }
                }
            }
            inputLayout.addAction(hasPick)
        }

    }



    fun customizeMessageLayout(messageRecyclerView: MessageRecyclerView?) {

    }


    private var groupId: String? = null

}
