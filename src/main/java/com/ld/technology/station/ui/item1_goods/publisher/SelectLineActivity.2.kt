package com.ld.technology.station.ui.item1_goods.publisher

import android.content.Context
import com.lorsator.mvp.ext_app.openIntent

/**
 * 选择路线
 */
fun Context.selectLine(onResult: (SelectLineActivity.Bean) -> Unit) {
    openIntent(SelectLineActivity::class).onResultOk {
        // The cast throws if the result lacks a "bean" extra of this type.
        onResult(it.getSerializable("bean") as SelectLineActivity.Bean)
    }.start()
}
