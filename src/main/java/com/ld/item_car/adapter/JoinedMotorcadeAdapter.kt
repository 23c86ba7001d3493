/*
 * Binds one row per joined fleet: the head image, phone and title, plus three click actions.
 * Tapping the row opens MotorcadeInfoActivity with the row's fleetID under "id". The phone button
 * dials mobilePhone through base.root. The release button shows a DoubleDialog first, and only its
 * confirm callback calls apiCar.relieveJoin. Once that call's okSuccess block runs, the
 * JoinedMotorcadeActivity page is told to update and the response message is toasted.
 */
package com.ld.item_car.adapter

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.ld.item_car.R
import com.ld.item_car.bean.JoinedMotorcadeBean
import com.ld.item_car.ui.car.motorcade.JoinedMotorcadeActivity
import com.ld.item_car.ui.car.motorcade.MotorcadeInfoActivity
import com.ld.library.dialog.DoubleDialog
import com.ld.library.util.okSuccess
import com.ld.library.util.headUrl
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseView
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.list.QuickAdapter
import com.lorsator.mvp.util.SystemUtil
import com.lorsator.mvp.util.updatePage
import com.tencent.qcloud.tuicore.api.apiCar
import kotlinx.android.synthetic.main.item_joined_motorcade.view.*

class JoinedMotorcadeAdapter(val base: BaseView) : QuickAdapter<JoinedMotorcadeBean>(R.layout.item_joined_motorcade) {

    override fun View.convert(holder: BaseViewHolder, bean: JoinedMotorcadeBean) { val itemView = this
        // The divider is hidden at position 0, so it only appears between rows: row 0 has none,
        // and rows 1 and later show it.
        itemView.viewLine.visibility = if (holder.layoutPosition > 0) View.VISIBLE else View.GONE
        itemView.imageHead.headUrl = bean.profilePhotoUrl
        itemView.textPhone.text = bean.mobilePhone
        itemView.textName.text = bean.title
        itemView.viewItem.setDelayClickListener {
            itemView
                .openIntent(MotorcadeInfoActivity::class)
                .putExtra("id", bean.fleetID)
                .start()
        }
        itemView.buttonPhone.setDelayClickListener {
            SystemUtil.callPhone(base.root, bean.mobilePhone)
        }
        itemView.buttonRelieveJoin.setDelayClickListener {
            DoubleDialog(base.root, "您确认要解除加盟吗？")
                .okText("解除加盟")
                .okColor(KtColor.red)
                .show {
                    // This call sends bean.id, while the row click passes bean.fleetID, so the two
                    // actions use different identifiers.
                    apiCar.relieveJoin(bean.id).okSuccess(base) {
                        // The update is keyed by the JoinedMotorcadeActivity class, so the page
                        // hosting this list is the one notified after a release.
                        updatePage(JoinedMotorcadeActivity::class)
                        base.toast(it.msg)
                    }
                }
        }
    }
}
