/*
 * Fills the same row layout from an Oil2TransferApplyBean, showing the paying organisation and the
 * insert time, and makes a tap open Oil2TransferApplyInfoActivity with the bean's id.
 */
package com.ld.item_oil.adapter

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.ld.item_oil.R
import com.ld.item_oil.ui.oil2.Oil2TransferApplyInfoActivity
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.list.QuickAdapter
import kotlinx.android.synthetic.main.item_oil2_transfer_apply.view.*

/**
 * 划拨申请记录
 */
class Oil2TransferApplyAdapter :
    QuickAdapter<Oil2TransferApplyBean>(R.layout.item_oil2_transfer_apply) {

    override fun View.convert(holder: BaseViewHolder, bean: Oil2TransferApplyBean) {
        textTitle.text = "申请划拨  ${bean.amount}元"
        textCompany.text = "代付企业：${bean.orgTitle}"
        textTime.text = "时间：${bean.insertTime}"
        textStatus.text = bean.auditResultTxt
        // auditResult 1 (passed) gets the success colour and 2 (not passed) gets red. 0 (pending)
        // or any unknown value falls to the progress colour.
        when(bean.auditResult) {
            1 -> textStatus.setTextColor(KtColor.success)
            2 -> textStatus.setTextColor(KtColor.red)
            else -> textStatus.setTextColor(KtColor.progress)
        }
        // The listener is reset on each bind, so the captured id always belongs to the bean
        // currently shown.
        viewItem.setDelayClickListener {
            openIntent(Oil2TransferApplyInfoActivity::class)
                .putExtra("id",bean.id)
                .start()
        }
    }
}
