/*
 * Binds each fleet record row: a header view filled from the CarBean, a verified-count label, and
 * a message strip whose text and tap action depend on the bean's type and state. Rows with type 1
 * track invitations the fleet sent and can re-send them through apiIm. Other rows are applications
 * and open MotorcadeMessageActivity with the record's joinID. The BaseView passed in receives
 * request feedback and toasts.
 */
package com.ld.item_car.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.ld.item_car.R
import com.ld.item_car.ui.car.motorcade.MotorcadeMessageActivity
import com.ld.item_car.view.CarItemHeadView
import com.ld.library.bean.CarBean
import com.ld.library.util.okSuccess
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.KtTextView
import com.lorsator.mvp.BaseView
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.list.QuickAdapter
import com.tencent.qcloud.tuicore.api.apiIm

class MotorcadeRecordAdapter(private val base: BaseView) :
    QuickAdapter<CarBean>(R.layout.item_motorcade_record) {

    override fun View.convert(holder: BaseViewHolder, bean: CarBean) {
        val convertView = this
        bean.run {
            convertView.findViewById<CarItemHeadView>(R.id.headView)
                .setData(this)

            // Shows passNum over totalNum after the verified label, so 2 of 5 gives 已认证2/5.
            convertView.findViewById<KtTextView>(R.id.textStatus)
                .setText("已认证${passNum}/${totalNum}")

            // Type 1 rows are invitations. State 1 means the owner has not yet replied and state 3
            // means the owner declined; both states offer the re-invite action.
            if (type == 1) {
                if (state == 1) {
                    convertView.findViewById<TextView>(R.id.textMessage)
                        .setText("已邀请车主加盟，等待车主同意")
                    convertView.findViewById<TextView>(R.id.textAction)
                        .setText("再次邀请")
                } else if (state == 3) {
                    convertView.findViewById<TextView>(R.id.textMessage)
                        .setText("该车主已拒绝加盟")
                    convertView.findViewById<TextView>(R.id.textAction)
                        .setText("再次邀请")
                } else {
                    // Other states show no message and no action.
                    convertView.findViewById<TextView>(R.id.textMessage)
                        .setText("")
                    convertView.findViewById<TextView>(R.id.textAction)
                        .setText("")
                }
                convertView.findViewById<KtLinearLayout>(R.id.viewMessage)
                    .setDelayClickListener {
                        // Only the two states that display 再次邀请 react to taps, so a row whose text
                        // was cleared ignores clicks.
                        if (bean.state != 1 && bean.state != 3) return@setDelayClickListener
                        apiIm.inviteJoinMotorcade(bean.id)
                            .okSuccess(base) {
                                base.toast(it.msg)
                                // Setting state to 1 before notifyItemChanged makes the rebinding
                                // show the waiting text. holder.layoutPosition is read when the
                                // request succeeds, not when the row was bound.
                                bean.state = 1
                                notifyItemChanged(holder.layoutPosition)
                            }
                    }
            } else {
                convertView.findViewById<TextView>(R.id.textMessage)
                    .setText("车主申请加盟您的车队")
                convertView.findViewById<TextView>(R.id.textAction)
                    .setText("去处理")
                convertView.findViewById<KtLinearLayout>(R.id.viewMessage)
                    .setDelayClickListener {
                        // Passes joinID, not id, to the message screen under the extra key id.
                        convertView.openIntent(MotorcadeMessageActivity::class)
                            .putExtra("id", joinID)
                            .start()
                    }
            }
        }
    }
}
