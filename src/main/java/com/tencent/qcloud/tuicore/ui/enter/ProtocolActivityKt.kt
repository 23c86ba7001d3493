/*
 * Opens the agreement screen and runs a callback when the user confirms; it also provides the
 * animated scroll that screen uses when its button is tapped while disabled.
 */
@file:JvmName("ProtocolActivityKt")

package com.tencent.qcloud.tuicore.ui.enter

import android.animation.ValueAnimator
import android.content.Context
import android.view.animation.AccelerateDecelerateInterpolator
import android.webkit.WebView
import com.lorsator.mvp.ext_app.openIntent

/**
 * The extra keys must match those ProtocolActivity reads; onOk runs only when that activity
 * finishes with RESULT_OK.
 */
fun Context.readProtocol(
    name: String,
    url: String,
    hint1: String = "我要签署",
    hint2: String = "同意协议",
    onOk: () -> Unit = {}
) {
    openIntent(ProtocolActivity::class)
        .putExtra("name", name)
        .putExtra("url", url)
        .putExtra("hint1", hint1)
        .putExtra("hint2", hint2)
        .onResultOk {
            onOk()
        }
        .start()
}

fun WebView.scrollToBottom() {
    val webView = this
    webView.post {
        val contentHeight = webView.contentHeight * 4
        val scrollY = webView.scrollY
        val visibleHeight = webView.height
        if (contentHeight <= visibleHeight) {
            // 如果内容高度小于或等于视图高度，则不需要滚动
            return@post
        }
        // This equals contentHeight minus visibleHeight: with a WebView contentHeight of 500
        // (scaled to 2000), a height of 800 and a scrollY of 300, endY is 300 + (2000 - 800 - 300)
        // = 1200.
        val endY = scrollY + (contentHeight - visibleHeight - scrollY)
        val anim = ValueAnimator.ofInt(scrollY, endY)
        anim.addUpdateListener { valueAnimator ->
            val y = (valueAnimator.animatedValue as Int)
            webView.scrollTo(0, y)
        }
        anim.interpolator = AccelerateDecelerateInterpolator()
        anim.duration = 1000 // 动画时长
        anim.start()
    }
}
