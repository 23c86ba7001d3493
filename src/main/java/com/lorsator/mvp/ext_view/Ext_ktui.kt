package com.lorsator.mvp.ext_view

import android.view.View
import android.widget.TextView
import com.lorsator.ktui.addKtTextAfterListener
import com.lorsator.ktui.setKtDelayClickListener

/** The ktui helpers under the names the pages use. */
fun View?.setDelayClickListener(delay: Long = 0, interval: Long = 1200, action: (View) -> Unit) =
    setKtDelayClickListener(delay, interval, action)

fun TextView?.addTextAfterListener(after: (String) -> Unit) = addKtTextAfterListener(after)
