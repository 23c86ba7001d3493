/*
 * Binds fleet-join rows in two modes chosen by the constructor's type. With type 1, a row shows a
 * fixed invitation text, and an agree button appears for state 1 that opens
 * MotorcadeMessageActivity with the row's id. Any other type shows the phone number and hides that
 * button, using a gray placeholder head when status is 3. Both modes map state values 1 to 3 to a
 * label and color, and send every other value to one fallback label. In both modes, tapping the
 * row opens MotorcadeInfoActivity with fleetID.
 */
package com.ld.item_car.adapter

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.ld.item_car.R
import com.ld.item_car.bean.MotorcadeJoinBean
import com.ld.item_car.ui.car.motorcade.MotorcadeInfoActivity
import com.ld.item_car.ui.car.motorcade.MotorcadeMessageActivity
import com.ld.library.util.headUrl
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseView
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.list.QuickAdapter
import com.lorsator.mvp.util.SystemUtil
import kotlinx.android.synthetic.main.item_motorcade_join.view.*

class MotorcadeJoinAdapter(private val base: BaseView, private val type: Int) : QuickAdapter<MotorcadeJoinBean>(R.layout.item_motorcade_join) {

    override fun View.convert(holder: BaseViewHolder, bean: MotorcadeJoinBean) { val itemView = this
        itemView.viewLine.visibility = if (holder.layoutPosition > 0) View.VISIBLE else View.GONE


        if (type == 1) {
            itemView.imageHead.headUrl = bean.profilePhotoUrl
            itemView.textPhone.text = "邀请您加入车队"
            // The click handler checks state 1 again, so the navigation runs only for rows in that
            // state, matching the visibility rule.
            itemView.buttonAgree.visibility = if (bean.state == 1) View.VISIBLE else View.GONE
            itemView.buttonAgree.setDelayClickListener {
                if (bean.state == 1) {
                    itemView
                        .openIntent(MotorcadeMessageActivity::class)
                        .putExtra("id", bean.id)
                        .start()
                }
            }
        } else {
            // This branch tests status, not state. A value of 3 loads the gray resource and
            // anything else loads profilePhotoUrl, so every bind replaces the previous image.
            if (bean.status == 3) {
                itemView.imageHead.setImageResource(R.mipmap.icon_mine_head_gray)
            } else {
                itemView.imageHead.headUrl = bean.profilePhotoUrl
            }
            itemView.textPhone.text = bean.mobilePhone
            itemView.buttonAgree.visibility = View.GONE
        }
        itemView.textName.text = bean.title
        // Only 1, 2 and 3 have their own labels. For example, 0 or 4 falls to the else branch and
        // shows the fallback text in grayLight.
        when (bean.state) {
            1 -> {
                itemView.textState.text = "待同意"
                itemView.textState.setTextColor(KtColor.main)
            }
            2 -> {
                itemView.textState.text = "已同意"
                itemView.textState.setTextColor(KtColor.text)
            }
            3 -> {
                itemView.textState.text = "已拒绝"
                itemView.textState.setTextColor(KtColor.red)
            }
            else -> {
                itemView.textState.text = "已失效"
                itemView.textState.setTextColor(KtColor.grayLight)
            }
        }
        itemView.buttonPhone.setDelayClickListener {
            SystemUtil.callPhone(base.root, bean.mobilePhone)
        }
        itemView.viewItem.setDelayClickListener {
            itemView
                .openIntent(MotorcadeInfoActivity::class)
                .putExtra("id", bean.fleetID)
                .start()
        }
    }
}
