/*
 * Runs testVerify on the bridge's activity and completes the handler, with no value, from its
 * callback.
 */
package com.ld.technology.station.dynamic

import com.tencent.qcloud.tuicore.ui.testVerify

internal class TestVerifyRunnable(
    private val jsApi: JsApi, private val handler: CompletionHandler<String>
) : Runnable {
    override fun run() {
        jsApi.activity.testVerify { handler.complete() }
    }
}
