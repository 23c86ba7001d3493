/*
 * Bottom sheet offering two ways to share one CarBean: sending a custom car message to chosen
 * contacts, or showing the car's QR code in ShareCarQrDialog. Each share button closes the sheet
 * right after starting its action, and the cancel button only closes it.
 */
package com.ld.item_car.ui

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView

import com.google.gson.Gson
import com.ld.item_car.R
import com.ld.library.bean.CarBean
import com.ld.library.bean.CustomCarMessage
import com.ld.library.util.BaseIm
import com.ld.library.util.okSuccess
import com.lorsator.json_ext.toJsonArray
import com.lorsator.logger.LoeLogger
import com.lorsator.mvp.BaseBottomDialog
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.tencent.qcloud.tuicore.api.apiIm
import com.tencent.qcloud.tuicore.selectLinkList

class ShareCarDialog(activity: Activity, private val carBean: CarBean) :
    BaseBottomDialog(activity, R.layout.dialog_share_car) {

    override fun ViewGroup.onView() {
        val root = this
        setCancelAfterDismiss()

        root.findViewById<TextView>(R.id.buttonShareFriend)
            .setDelayClickListener {
                // The picker's callback builds a type 1 CustomCarMessage carrying the car's id,
                // plate and vehicle type, then routes it by how many contacts were picked.
                activity.selectLinkList { friends ->
                    val message = CustomCarMessage()
                    message.id = carBean.id
                    message.plateNo = carBean.plateNo
                    message.plateColor = carBean.plateColor
                    message.vehicleTypeID = carBean.vehicleTypeID
                    message.type = 1
                    message.message = "好友向您分享了车辆"
                    if (friends.size == 1) {
                        val friend = friends[0]
                        // A single pick with a non-empty groupId goes to that group. Otherwise the
                        // contact is force-added as a friend first, and the message is sent only
                        // after that call succeeds.
                        if (friend.groupId.isNotEmpty()) {
                            BaseIm.sendGroupMessage(friend.groupId, message, "分享")
                        } else {
                            apiIm.forceAddFriend(friend.id)
                                .okSuccess {
                                    BaseIm.sendMessage(friend.id, message, "分享")
                                }
                        }
                    } else {
                        // Any count other than one, including zero, serializes the message with
                        // Gson and sends it once to the whole id list through sendMultiMsg.
                        val messageText = Gson().toJson(message)
                        LoeLogger.d("多发送", messageText)
                        apiIm.sendMultiMsg(friends.map { it.id }.toJsonArray(), messageText)
                            .okSuccess(base) {
                                toast(it.msg)
                            }
                    }
                }
                // Runs as soon as selectLinkList returns, without waiting for the picker's
                // callback.
                dismiss()
            }

        root.findViewById<TextView>(R.id.buttonShareQr)
            .setDelayClickListener {
                ShareCarQrDialog(activity, carBean.id)
                    .show()
                dismiss()
            }
        root.findViewById<TextView>(R.id.buttonCancel)
            .setOnClickListener {
                dismiss()
            }
    }
}
