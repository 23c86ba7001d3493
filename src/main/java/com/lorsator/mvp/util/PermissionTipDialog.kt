/*
 * Builder setters store the tip text and the two optional callbacks, and each returns the dialog
 * so calls can be chained. onView reads those fields once when it builds the view, so values set
 * after it runs are not shown. The agree button, the cancel button and cancelling the dialog each
 * run their callback, if one is set, and then dismiss.
 */
package com.lorsator.mvp.util

import android.app.Activity
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.lorsator.mvp.BaseDialog
import com.lorsator.mvp.R
import com.lorsator.mvp.ext_view.setDelayClickListener

class PermissionTipDialog(activity: Activity) : BaseDialog(activity, R.layout.permission_tip_dialog) {

    private var okCallback: (() -> Unit)? = null
    private var cancelCallback: (() -> Unit)? = null
    private var tip: String = ""

    fun okCallback(callback: () -> Unit): PermissionTipDialog {
        this.okCallback = callback
        return this
    }

    fun cancelCallback(callback: () -> Unit): PermissionTipDialog {
        this.cancelCallback = callback
        return this
    }

    fun tip(text: String): PermissionTipDialog {
        this.tip = text
        return this
    }

    override fun ViewGroup.onView() {
        setAnimation()
        val textTip = this.findViewById<TextView>(R.id.textTip)
        textTip.text = tip
        this.findViewById<Button>(R.id.buttonAgree).setDelayClickListener {
            okCallback?.invoke()
            dismiss()
        }
        this.findViewById<Button>(R.id.buttonCancel).setDelayClickListener {
            cancelCallback?.invoke()
            dismiss()
        }
        // Cancelling the dialog without either button still reaches the same cancel callback, so
        // callers see one outcome for both paths.
        dialog.setOnCancelListener {
            cancelCallback?.invoke()
            dismiss()
        }
    }

}
