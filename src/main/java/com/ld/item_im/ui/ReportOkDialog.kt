/*
 * Confirmation dialog shown after a report is sent. Every way of closing it goes through cancel,
 * whose listener dismisses the dialog and calls finish(100) on the host activity.
 */
package com.ld.item_im.ui

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import com.ld.item_im.R
import com.lorsator.ktui.KtButton
import com.lorsator.mvp.BaseDialog
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.ext_view.setDelayClickListener

class ReportOkDialog(activity: Activity) :
    BaseDialog(activity, R.layout.dialog_report_ok) {

    override fun ViewGroup.onView() {
        setAnimation()
        setCancelAfterDismiss()
        // Outside touches are ignored, so the dialog can't close without running the cancel
        // listener.
        setCanceledOnTouchOutside(false)
        this.findViewById<TextView>(R.id.textTitle).text = "举报成功"
        this.findViewById<TextView>(R.id.textContent).text = "感谢您的关注与支持，我们会认真处理您的举报，尽快优化网络环境。"
        setOnCancelListener {
            dismiss()
            activity.finish(100)
        }
        this.findViewById<KtButton>(R.id.buttonOk).setDelayClickListener {
            // Calls cancel() rather than dismiss() so the cancel listener runs and the activity is
            // finished.
            cancel()
        }
    }
}
