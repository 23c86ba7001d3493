/*
 * Shows a dialog for entering a reason for the action named by title, prefilled with remark.
 * Confirming passes the trimmed text to on and closes the dialog, while empty text only shows a
 * toast and leaves the dialog open.
 */
package com.ld.technology.station.ui.pub

import android.app.Activity
import android.view.ViewGroup
import com.ld.technology.station.R
import com.lorsator.mvp.BaseDialog
import com.lorsator.mvp.ext_app.showSoft
import com.lorsator.mvp.ext_java.delay
import com.lorsator.mvp.ext_view.setDelayClickListener
import kotlinx.android.synthetic.main.dialog_business_reason.view.*

class ReasonDialog(
    activity: Activity,
    private val title: String,
    private val remark: String = "",
    private val on: (String) -> Unit
) : BaseDialog(activity, R.layout.dialog_business_reason) {

    override fun ViewGroup.onView() {
        setAnimation()
        setCancelAfterDismiss()
        setCanceledOnTouchOutside(false)

        buttonCancel.setOnClickListener { cancel() }
        buttonOk.setDelayClickListener {
            val text = editText.text.toString().trim()
            // A blank or whitespace-only entry shows the hint, minus its "（必填）" marker, as a toast
            // and keeps the dialog open.
            if (text.isEmpty()) {
                toast(editText.hint.toString().replace("（必填）", ""))
                return@setDelayClickListener
            }
            on.invoke(editText.text.toString().trim())
            cancel()
        }
        textTitle.text = "${title}原因"
        editText.hint = "请输入${title}原因"
        buttonOk.text = "确认${title}"
        editText.setText(remark)
        // Opens the soft keyboard on editText after a delay of 200.
        delay(200) {
            activity.showSoft(editText)
        }
    }

}
