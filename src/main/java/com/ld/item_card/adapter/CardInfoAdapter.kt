/*
 * Defines cardStatusColor, a top-level status-to-colour mapping that this adapter and
 * Card3InfoAdapter both use, and CardInfoAdapter, which binds a CardInfoBean into an item_cardinfo
 * row. Each row has two certificate tiles, driver's licence (viewItem2) and qualification
 * (viewItem3). Each tile takes its status text and colour and its claim suffix from its own
 * fields, and it is dimmed unless its status is 5. isHistory chooses whether the row offers remove
 * or restore, and either action drops the row from the adapter once the server confirms it. The
 * avatar, the operatingState buttons, the chat, reminder and claim checks follow the same scheme
 * as Card3InfoAdapter.
 */
package com.ld.item_card.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import com.chad.library.adapter.base.BaseViewHolder
import com.ld.item_card.R
import com.ld.item_card.bean.CardInfoBean
import com.ld.item_card.ui.card.CardAddActivity
import com.ld.item_card.ui.card.info.DrivingCardInfoActivity
import com.ld.item_card.ui.card.info.ProfessionalCardInfoActivity
import com.ld.item_card.ui.card.upload.DrivingCardUploadActivity
import com.ld.item_card.ui.card.upload.ProfessionalCardUploadActivity
import com.ld.library.bean.CustomPickMessage
import com.ld.library.dialog.DoubleDialog
import com.ld.library.dialog.SingleDialog
import com.ld.library.util.BaseIm
import com.ld.library.util.headUrl
import com.ld.library.util.okSuccess
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseView
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.list.QuickAdapter
import com.tencent.qcloud.tuicore.BaseRouter
import com.tencent.qcloud.tuicore.api.apiIm
import com.tencent.qcloud.tuicore.api.apiUpload
import com.tencent.qcloud.tuicore.dao.SpCache
import com.tencent.qcloud.tuicore.ld.Const

/**
 * Maps a status code to a colour int. 1 and 4 give orange, 2 and 3 give red, 5 gives white, and 0
 * or any unknown code gives the default text colour.
 */
@ColorInt
fun cardStatusColor(status: Int): Int {
    return when (status) {
        0 -> KtColor.text
        1 -> KtColor.orange
        2 -> KtColor.red
        3 -> KtColor.red
        4 -> KtColor.orange
        5 -> KtColor.white
        else -> KtColor.text
    }
}

/**
 * isHistory is mutable and is read on each bind, so changing it affects only rows bound
 * afterwards.
 */
class CardInfoAdapter(private val base: BaseView, var isHistory: Boolean = false) :
    QuickAdapter<CardInfoBean>(R.layout.item_cardinfo) {
    override fun View.convert(holder: BaseViewHolder, bean: CardInfoBean) {
        // Exactly one of remove or restore is visible, depending on isHistory.
        findViewById<KtTextView>(R.id.buttonRemove).visibility = if (!isHistory) View.VISIBLE else View.GONE
        findViewById<KtTextView>(R.id.buttonRestore).visibility = if (isHistory) View.VISIBLE else View.GONE

        findViewById<TextView>(R.id.textName).text = bean.name

        //驾驶证
        findViewById<TextView>(R.id.textStatus2).text =
            Const.statusName(bean.driverLicenseStatus, "替他上传")
        findViewById<TextView>(R.id.textStatus2)
            .setTextColor(cardStatusColor(bean.driverLicenseStatus))

        // dl5 is true when the licence is NOT in status 5. For example, status 5 gives alpha 1.0,
        // a white title and arrow, and background 0xFF3B79EB. Status 3 gives alpha 0.5, textLight
        // and bgDeep.
        val dl5 = bean.driverLicenseStatus != 5
        findViewById<ImageView>(R.id.imageIcon2).alpha = if (dl5) 0.5f else 1.0f
        //title
        findViewById<TextView>(R.id.textTitle2).text =
            if (bean.isRemindDriverLicense) "驾驶证（待认领）" else "驾驶证"
        findViewById<TextView>(R.id.textTitle2)
            .setTextColor(if (dl5) KtColor.textLight else KtColor.white)
        findViewById<ImageView>(R.id.imageArrow2)
            .setColorFilter(if (dl5) KtColor.textLight else KtColor.white)
        findViewById<KtFrameLayout>(R.id.viewItem2)
            .setBackgroundColor(if (dl5) KtColor.bgDeep else 0xFF3B79EB.toInt())

        //从业资格证
        findViewById<TextView>(R.id.textStatus3).text =
            Const.statusName(bean.qualificationsStatus, "替他上传")
        findViewById<TextView>(R.id.textStatus3)
            .setTextColor(cardStatusColor(bean.qualificationsStatus))

        // Same rule for the qualification tile, whose highlighted background is 0xFF3397AC.
        val ql5 = bean.qualificationsStatus != 5
        findViewById<ImageView>(R.id.imageIcon3).alpha = if (ql5) 0.5f else 1.0f
        //title
        findViewById<TextView>(R.id.textTitle3).text =
            if (bean.isRemindQualifications) "从业资格证（待认领）" else "从业资格证"
        findViewById<TextView>(R.id.textTitle3)
            .setTextColor(if (ql5) KtColor.textLight else KtColor.white)
        findViewById<KtImageView>(R.id.imageArrow3)
            .setColorFilter(if (ql5) KtColor.textLight else KtColor.white)
        findViewById<KtFrameLayout>(R.id.viewItem3)
            .setBackgroundColor(if (ql5) KtColor.bgDeep else 0xFF3397AC.toInt())

        //操作按钮
        findViewById<KtTextView>(R.id.buttonEditFriend).visibility = View.GONE
        // With the edit button above, all four action buttons are reset to hidden on each bind, so
        // a recycled row never keeps a button from a previous item's state.
        findViewById<KtTextView>(R.id.buttonAddFriend).visibility = View.GONE
        findViewById<KtTextView>(R.id.buttonSendMessage).visibility = View.GONE
        findViewById<KtTextView>(R.id.buttonPickCard).visibility = View.GONE

        //头像
        when {
            // A state below 1 shows the grey placeholder head; a state of 1 or more loads
            // profilePhotoUrl.
            bean.operatingState < 1 -> {
                findViewById<KtImageView>(R.id.imageHead)
                    .setImageResource(R.mipmap.icon_mine_head_gray)
            }
            else -> {
                findViewById<KtImageView>(R.id.imageHead)
                    .headUrl = bean.profilePhotoUrl
            }
        }
        // States 0 to 3 each reveal their buttons, and state 3 shows both message and reminder.
        // Any other value leaves all four hidden.
        when (bean.operatingState) {
            0 -> {
                findViewById<KtTextView>(R.id.buttonEditFriend).visibility = View.VISIBLE
            }
            1 -> {
                findViewById<KtTextView>(R.id.buttonAddFriend).visibility = View.VISIBLE
            }
            2 -> {
                findViewById<KtTextView>(R.id.buttonSendMessage).visibility = View.VISIBLE
            }
            3 -> {
                findViewById<KtTextView>(R.id.buttonSendMessage).visibility = View.VISIBLE
                findViewById<KtTextView>(R.id.buttonPickCard).visibility = View.VISIBLE
            }
        }

        findViewById<KtTextView>(R.id.buttonAddFriend).setDelayClickListener {
            //添加好友
            BaseRouter.toFriendsInfo(context, bean.IMUserName)
        }
        // The edit screen gets documentType, imgUrlName, the name, the full ID personalCardAll and
        // claimIDStr.
        findViewById<KtTextView>(R.id.buttonEditFriend).setDelayClickListener {
            //添加资料
            openIntent(this, CardAddActivity::class)
                .putExtra("type", bean.documentType)
                .putExtra("imgUrlName", bean.imgUrlName)
                .putExtra("name", bean.name)
                .putExtra("idCard", bean.personalCardAll)
                .putExtra("claimIDStr", bean.claimIDStr)
                .start()
        }
        findViewById<KtTextView>(R.id.buttonSendMessage).setDelayClickListener {
            //发消息
            apiIm.forceAddFriend(bean.IMUserName).okSuccess {
                // The chat opens only when the forceAddFriend response says isMyFriend is true.
                if (it.gotBoolean("isMyFriend")) BaseIm.toChat(
                    base.root,
                    bean.IMUserName,
                    bean.name
                )
            }
        }
        findViewById<KtTextView>(R.id.buttonPickCard).setDelayClickListener {
            //提醒认领
            val customMessage = CustomPickMessage()
            // The reminder carries the current user's name from SpCache and goes to this row's IM
            // user.
            customMessage.userName = SpCache.name
            BaseIm.sendMessage(bean.IMUserName, customMessage, "提醒")
        }

        //移除
        findViewById<KtTextView>(R.id.buttonRemove).setDelayClickListener {
            DoubleDialog(
                base.root,
                "您确定要移除该用户吗？"
            ).okText("确定移除").okColor(KtColor.red)
                .show {
                    // Runs only after confirmation. On success the row is removed at its
                    // layoutPosition, read at that moment so earlier removals don't shift the
                    // target.
                    apiUpload.cardRemove(bean.claimIDStr).okSuccess(base) {
                        remove(holder.layoutPosition)
                    }
                }
        }
        //还原
        findViewById<KtTextView>(R.id.buttonRestore).setDelayClickListener {
            DoubleDialog(
                base.root,
                "您确定要还原该用户吗？"
            ).okText("确定还原").okColor(KtColor.main)
                .show {
                    // Restore, like remove, drops the row from this adapter once the server call
                    // succeeds.
                    apiUpload.cardRestore(bean.claimIDStr).okSuccess(base) {
                        remove(holder.layoutPosition)
                    }
                }
        }

        //驾驶证
        findViewById<KtFrameLayout>(R.id.viewItem2).setDelayClickListener {
            // A licence uploaded by someone else is blocked with a dialog and nothing is opened.
            if (bean.isClaimDriverLicense) {
                SingleDialog(base.root, "该证件为他人上传，您无法查看").show()
                return@setDelayClickListener
            }
            // Licence status 0 leads to the upload screen and any other status leads to the info
            // screen, keyed by claimIDStr.
            if (bean.driverLicenseStatus == 0) {
                openIntent(this, DrivingCardUploadActivity::class)
                    .putExtra("claimIDStr", bean.claimIDStr)
                    .start()
            } else {
                openIntent(this, DrivingCardInfoActivity::class)
                    .putExtra("claimIDStr", bean.claimIDStr)
                    .start()
            }
        }
        //从业资格证
        findViewById<KtFrameLayout>(R.id.viewItem3).setDelayClickListener {
            // Same claim check for the qualification certificate.
            if (bean.isClaimQualifications) {
                SingleDialog(base.root, "该证件为他人上传，您无法查看").show()
                return@setDelayClickListener
            }
            // Qualification status 0 opens the upload screen; any other status opens the info
            // screen.
            if (bean.qualificationsStatus == 0) {
                openIntent(this, ProfessionalCardUploadActivity::class)
                    .putExtra("claimIDStr", bean.claimIDStr)
                    .start()
            } else {
                openIntent(this, ProfessionalCardInfoActivity::class)
                    .putExtra("claimIDStr", bean.claimIDStr)
                    .start()
            }
        }

    }
}
