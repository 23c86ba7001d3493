package com.lorsator.mvp.util

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast

import com.lorsator.mvp.R
import com.lorsator.mvp.ext_app.px

import kotlin.jvm.JvmStatic

/**
 * Shows a short custom-layout toast at the bottom of the screen, filling the width and offset by
 * px(90). It keeps a single Toast built on the application context and cancels it before showing a
 * new one, so rapid calls replace each other instead of queueing.
 */
object SystemToast {

    private var mToast: Toast? = null

    @JvmStatic
    fun toast(mContext: Context, text: CharSequence) {
        mToast?.cancel()
        mToast = Toast(mContext.applicationContext)
        val view = LayoutInflater.from(mContext.applicationContext).inflate(R.layout.default_sys_toast, null)
        val textView = view.findViewById<TextView>(R.id.textView)
        textView.text = text
        mToast?.view = view
        mToast?.duration = Toast.LENGTH_SHORT
        mToast?.setGravity(Gravity.BOTTOM or Gravity.FILL_HORIZONTAL, 0, px(90))
        mToast?.show()
    }

    @JvmStatic
    fun toast(mContext: Context, resId: Int) {
        // Resolves the string resource and then shows it through the text overload.
        val text = mContext.resources.getString(resId)
        toast(mContext, text)
    }

}
