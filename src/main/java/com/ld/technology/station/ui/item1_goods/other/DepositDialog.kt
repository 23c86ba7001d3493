/*
 * Shows the deposit dialog, whose cancel and OK buttons both just cancel it without reading any
 * input.
 */
package com.ld.technology.station.ui.item1_goods.other

import android.app.Activity
import android.view.ViewGroup
import com.ld.technology.station.R
import com.lorsator.mvp.BaseDialog
import com.lorsator.mvp.ext_view.setDelayClickListener
import kotlinx.android.synthetic.main.dialog_deposit.view.*

class DepositDialog(activity: Activity) : BaseDialog(activity, R.layout.dialog_deposit) {

    override fun ViewGroup.onView() {
        setAnimation()
        setCancelAfterDismiss()
        // Outside taps are ignored, so only the two buttons close it.
        setCanceledOnTouchOutside(false)
        buttonCancel.setOnClickListener { cancel() }
        buttonOk.setDelayClickListener { cancel() }
    }
}
