/*
 * Opens SelectUiDemoActivity and, on RESULT_OK, casts the returned "bean" extra to Bean and passes
 * it to onResult.
 */
@file:JvmName("SelectUiDemoActivityKt")

package com.ld.technology.station.ui.demo

import android.content.Context
import com.lorsator.mvp.ext_app.openIntent

/**
 * 测试方法-例子
 */
fun Context.selectDemo(onResult: (bean: SelectUiDemoActivity.Bean) -> Unit) {
    openIntent(SelectUiDemoActivity::class)
        .onResultOk {
            onResult(it.getSerializable("bean") as SelectUiDemoActivity.Bean)
        }
        .start()
}
