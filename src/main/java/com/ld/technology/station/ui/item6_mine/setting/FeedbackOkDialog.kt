/*
 * Confirms that feedback was sent; its button cancels the dialog, and the cancel listener then
 * dismisses it and calls finish(100).
 */
package com.ld.technology.station.ui.item6_mine.setting

import android.app.Activity
import android.view.ViewGroup
import com.ld.technology.station.R
import com.lorsator.ktui.KtButton
import com.lorsator.mvp.BaseDialog
import com.lorsator.mvp.ext_view.setDelayClickListener

class FeedbackOkDialog(activity: Activity) : BaseDialog(
    activity, R.layout.dialog_report_ok
) {

    override fun ViewGroup.onView() {
        setAnimation()
        setCancelAfterDismiss()
        setCanceledOnTouchOutside(false)
        setOnCancelListener {
            dismiss()
            this@FeedbackOkDialog.finish(100)
        }

        // Calling cancel() instead of dismiss() sends the button through the cancel listener, so
        // the finish(100) step runs as well.
        findViewById<KtButton>(R.id.buttonOk).setDelayClickListener {
            cancel()
        }

    }

}
