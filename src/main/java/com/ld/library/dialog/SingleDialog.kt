/*
 * Shows a one-button message dialog from a layout, rendering its title, message and button text as
 * HTML. The chained setters store text, color and callbacks, and onView reads these fields when it
 * builds the view.
 */
package com.ld.library.dialog

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.ld.library.R
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseDialog
import com.lorsator.mvp.ext_view.setDelayClickListener

class SingleDialog(activity: Activity, private var msg: String = "") : BaseDialog(activity, R.layout.dialog_single) {
    /**
     * When the title is empty, onView hides the title view.
     */
    private var title = "温馨提示"
    private var okText = "确定"
    private var okColor = KtColor.main
    private var okListener: (() -> Unit)? = null
    private var cancelListener: (() -> Unit)? = null

    override fun ViewGroup.onView() {
        setAnimation()
        findViewById<TextView>(R.id.textTitle)?.visibility = if (title.isNotEmpty()) View.VISIBLE else View.GONE
        // FROM_HTML_MODE_LEGACY interprets tags, so markup in title, msg or okText is shown
        // formatted rather than as literal text.
        findViewById<TextView>(R.id.textTitle).text = HtmlCompat.fromHtml(title, HtmlCompat.FROM_HTML_MODE_LEGACY)
        findViewById<TextView>(R.id.textMsg).text = HtmlCompat.fromHtml(msg, HtmlCompat.FROM_HTML_MODE_LEGACY)
        findViewById<KtTextView>(R.id.buttonOk).text = HtmlCompat.fromHtml(okText, HtmlCompat.FROM_HTML_MODE_LEGACY)
        findViewById<KtTextView>(R.id.buttonOk).setTextColor(okColor)
        // The ok callback runs before the dialog is dismissed, and the click goes through the
        // delayed click listener.
        findViewById<KtTextView>(R.id.buttonOk).setDelayClickListener {
            okListener?.invoke()
            dismiss()
        }
        // Fires when the dialog is cancelled, for example by the back key or by an outside touch
        // enabled through cancelOutside. The ok button dismisses without cancelling, so it does
        // not trigger this.
        dialog.setOnCancelListener {
            cancelListener?.invoke()
            dismiss()
        }
    }

    fun title(s: String): SingleDialog {
        this.title = s
        return this
    }

    fun msg(s: String): SingleDialog {
        this.msg = s
        return this
    }

    fun okColor(color:Int): SingleDialog {
        this.okColor = color
        return this
    }

    fun okText(s: String): SingleDialog {
        this.okText = s
        return this
    }

    fun ok(on: () -> Unit): SingleDialog {
        this.okListener = on
        return this
    }

    fun cancel(on: () -> Unit): SingleDialog {
        this.cancelListener = on
        return this
    }

    fun cancelOutside(enable: Boolean): SingleDialog {
        this.setCanceledOnTouchOutside(enable)
        return this
    }
}
