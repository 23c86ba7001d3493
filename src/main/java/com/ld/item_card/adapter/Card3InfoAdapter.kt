/*
 * Binds one Card3InfoBean into an item_card3info row: name, ID card, the crew certificate tile's
 * status text and colours, the head image, and the action buttons. A crewStatus of 5 is the only
 * value that lights up the certificate tile; any other value greys it out. The four action buttons
 * are hidden first, and then operatingState (0 to 3) makes some of them visible again. Click
 * handlers route to friend info, an edit screen, chat, a claim reminder, a confirmed delete that
 * drops the row, or the certificate's upload or info screen.
 */
package com.ld.item_card.adapter

import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.ld.item_card.R
import com.ld.item_card.bean.Card3InfoBean
import com.ld.item_card.ui.card3.Card3AddActivity
import com.ld.item_card.ui.card3.ShipCertifyInfoActivity
import com.ld.item_card.ui.card3.ShipCertifyUploadActivity
import com.ld.library.bean.CustomPickMessage
import com.ld.library.dialog.DoubleDialog
import com.ld.library.dialog.SingleDialog
import com.ld.library.util.BaseIm
import com.ld.library.util.okSuccess
import com.ld.library.util.headUrl
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtLinearLayout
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
 * `base` supplies the root used for dialogs and chat, and it is handed to okSuccess for the delete
 * call.
 */
class Card3InfoAdapter(val base: BaseView) : QuickAdapter<Card3InfoBean>(R.layout.item_card3info) {

    /**
     * Runs on every bind with the row view as receiver, so each findViewById searches only inside
     * this item.
     */
    override fun View.convert(holder: BaseViewHolder, bean: Card3InfoBean) {

        findViewById<TextView>(R.id.textName).let { textName ->
            textName.text = bean.name
        }

        findViewById<KtTextView>(R.id.textIdCard).run {
            labelText = bean.personalCard
        }

        // The label comes from Const.statusName, with a fallback label as the second argument. The
        // colour comes from cardStatusColor in CardInfoAdapter.kt; for example, status 2 gives red
        // and status 5 gives white.
        findViewById<TextView>(R.id.textStatus2).let { textName ->
            textName.text = Const.statusName(bean.crewStatus, "替他上传")
            textName.setTextColor(cardStatusColor(bean.crewStatus))
        }

        // Example: crewStatus 5 gives icon_card_logo2, a white title and arrow, and the
        // shape_card_item2 background. Status 4 gives the gray icon, textLight and the kt_line
        // colour.
        val isYES = bean.crewStatus == 5
        findViewById<KtImageView>(R.id.imageIcon2).let { icon ->
            icon.setImageResource(if (isYES) R.mipmap.icon_card_logo2 else R.mipmap.icon_card_logo2_gray)
        }

        // isRemindCrew adds the pending-claim suffix to the title.
        findViewById<TextView>(R.id.textTitle2).let { textName ->
            textName.text = if (bean.isRemindCrew) "船员适任证书（待认领）" else "船员适任证书"
            textName.setTextColor(if (isYES) KtColor.white else KtColor.textLight)
        }

        findViewById<ImageView>(R.id.imageArrow2).let { icon ->
            icon.setColorFilter(if (isYES) KtColor.white else KtColor.textLight)
        }

        findViewById<KtLinearLayout>(R.id.viewItem2).let { view ->
            view.setBackgroundResource(if (isYES) R.drawable.shape_card_item2 else R.color.kt_line)
        }

        // Every bind hides all four buttons first, because rows are reused; otherwise a button
        // shown for an earlier item's state would stay visible.
        findViewById<KtTextView>(R.id.buttonEditFriend).visibility = GONE
        findViewById<KtTextView>(R.id.buttonAddFriend).visibility = GONE
        findViewById<KtTextView>(R.id.buttonSendMessage).visibility = GONE
        findViewById<KtTextView>(R.id.buttonPickCard).visibility = GONE

        // An operatingState below 1 shows the grey placeholder head. A state of 1 or more loads
        // profilePhotoUrl through headUrl.
        if (bean.operatingState < 1) {
            findViewById<KtImageView>(R.id.imageHead).setImageResource(R.mipmap.icon_mine_head_gray)
        } else {
            findViewById<KtImageView>(R.id.imageHead).run {
                headUrl = bean.profilePhotoUrl
            }
        }
        val state = bean.operatingState
        // Values outside 0..3 leave all four buttons hidden. State 3 shows both the message and
        // the reminder buttons.
        when (state) {
            0 -> findViewById<KtTextView>(R.id.buttonEditFriend).visibility = VISIBLE
            1 -> findViewById<KtTextView>(R.id.buttonAddFriend).visibility = VISIBLE
            2 -> findViewById<KtTextView>(R.id.buttonSendMessage).visibility = VISIBLE
            3 -> {
                findViewById<KtTextView>(R.id.buttonSendMessage).visibility = VISIBLE
                findViewById<KtTextView>(R.id.buttonPickCard).visibility = VISIBLE
            }
        }

        //加好友
        findViewById<KtTextView>(R.id.buttonAddFriend).setDelayClickListener {
            BaseRouter.toFriendsInfo(context, bean.IMUserName)
        }
        findViewById<KtTextView>(R.id.buttonEditFriend).setDelayClickListener {
            // Passes personalCardAll, not the personalCard shown in the row.
            openIntent(Card3AddActivity::class)
                .putExtra("name", bean.name)
                .putExtra("idCard", bean.personalCardAll)
                .putExtra("claimIDStr", bean.claimIDStr)
                .start()
        }
        findViewById<KtTextView>(R.id.buttonSendMessage).setDelayClickListener {
            //找到聊天 或者发消息
            apiIm.forceAddFriend(bean.IMUserName).okSuccess() {
                // Opens the chat only when the forceAddFriend response reports isMyFriend as true;
                // otherwise the click does nothing more.
                if (it.gotBoolean("isMyFriend")) {
                    BaseIm.toChat(base.root, bean.IMUserName, bean.name)
                }
            }
        }
        findViewById<KtTextView>(R.id.buttonPickCard).setDelayClickListener {
            // The reminder carries the current user's name from SpCache and is sent to this row's
            // IM user.
            val msg = CustomPickMessage()
            msg.userName = SpCache.name
            BaseIm.sendMessage(bean.IMUserName, msg, "提醒")
        }
        findViewById<KtTextView>(R.id.buttonDelete).setDelayClickListener {
            DoubleDialog(base.root, "您确定要删除该用户吗？").run {
                okText("确定删除")
                okColor(KtColor.red)
                show {
                    // The delete runs only after the user confirms. layoutPosition is read when
                    // the call succeeds, not at bind time, so the row removed is the one at its
                    // current position.
                    apiUpload.cardDelete(bean.claimIDStr).okSuccess(base) {
                        remove(holder.layoutPosition)
                    }
                }
            }
        }

        findViewById<KtLinearLayout>(R.id.viewItem2).setDelayClickListener {
            // Certificates uploaded by someone else are blocked with a dialog before any
            // navigation.
            if (bean.isClaimCrew) {
                SingleDialog(base.root, "该证件为他人上传，您无法查看").show()
                return@setDelayClickListener
            }
            // Status 0 opens the upload screen and any other status opens the info screen; both
            // are keyed by claimIDStr.
            if (bean.crewStatus == 0) {
                openIntent(ShipCertifyUploadActivity::class)
                    .putExtra("claimIDStr", bean.claimIDStr)
                    .start()
            } else {
                openIntent(ShipCertifyInfoActivity::class)
                    .putExtra("claimIDStr", bean.claimIDStr)
                    .start()
            }
        }

    }
}
