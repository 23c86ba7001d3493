package com.lorsator.mvp.util

import android.app.Activity
import android.app.AlertDialog

/** A confirm dialog: the message, 取消 and 确定 (which hands the dialog to onOk). */
class UIDialog(private val activity: Activity) {
    private var msg = ""
    private var dialog: AlertDialog? = null

    fun msg(text: String): UIDialog {
        msg = text
        return this
    }

    fun show(onOk: (UIDialog) -> Unit) {
        dialog = AlertDialog.Builder(activity)
            .setMessage(msg)
            .setNegativeButton("取消") { d, _ -> d.dismiss() }
            .setPositiveButton("确定") { _, _ -> onOk(this) }
            .show()
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
