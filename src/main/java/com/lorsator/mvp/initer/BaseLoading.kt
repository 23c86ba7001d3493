/*
 * A page's loading dialog, built on the first show and reused for every later one. show refreshes
 * the message each time, and cancel only hides the dialog.
 */
package com.lorsator.mvp.initer

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.lorsator.mvp.ext_app.px

/**
 * The loading dialog of a page (BaseView.showLoading / cancelLoading): a spinner with an optional message.
 */
class BaseLoading(private val activity: Activity) {
    private var dialog: Dialog? = null
    private var textView: TextView? = null

    fun show(msg: String?) {
        // Showing a dialog on a finishing activity can fail because its window is going away, so
        // the call is skipped.
        if (activity.isFinishing) return
        val dialog = dialog ?: create().also { dialog = it }
        textView?.text = msg ?: ""
        // A null or empty message hides the text, leaving only the spinner.
        textView?.visibility = if (msg.isNullOrEmpty()) android.view.View.GONE else android.view.View.VISIBLE
        if (!dialog.isShowing) dialog.show()
    }

    fun cancel() {
        // Calling this before any show, or while the dialog is hidden, does nothing.
        dialog?.takeIf { it.isShowing }?.dismiss()
    }


    private fun create(): Dialog {
        val text = TextView(activity).apply {
            setTextColor(Color.WHITE)
            textSize = 13f
            setPadding(0, px(8), 0, 0)
        }
        // create stores the field so that every later show can update the same TextView.
        textView = text
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(px(20), px(20), px(20), px(20))
            background = ColorDrawable(Color.parseColor("#B3000000"))
            addView(ProgressBar(activity))
            addView(text)
        }
        return Dialog(activity).apply {
            setContentView(content)
            // The back key cannot close it; only cancel can.
            setCancelable(false)
            // The window background is transparent, so only the content box's own background
            // shows.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }
}
