package com.lorsator.mvp.initer

import android.app.Activity
import com.lorsator.mvp.util.SystemToast

/**
 * The toast of a page (BaseView.toast).
 */
class BaseToast(private val activity: Activity) {
    fun show(msg: String?) {
        if (!msg.isNullOrEmpty()) SystemToast.toast(activity, msg)
    }
}
