/*
 * Success dialog shown after face verification. Tapping outside does not close it, and any cancel,
 * from the button or otherwise, dismisses it and calls finish(100).
 */
package com.ld.technology.station.ui.item6_mine.verify

import android.app.Activity
import android.view.ViewGroup
import com.lorsator.ktui.KtButton
import com.lorsator.mvp.BaseDialog
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.ld.technology.station.R

class VerifyOkDialog(activity: Activity) : BaseDialog(activity, R.layout.dialog_verify_ok) {
    override fun ViewGroup.onView() {
        setAnimation()
        setCancelAfterDismiss()
        setCanceledOnTouchOutside(false)
        setOnCancelListener {
            dismiss()
            finish(100)
        }
        findViewById<KtButton>(R.id.buttonOk).setDelayClickListener {
            cancel()
        }
    }
}
