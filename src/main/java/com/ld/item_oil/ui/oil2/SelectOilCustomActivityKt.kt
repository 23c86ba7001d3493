/*
 * Opens the selection screen and, on an OK result, casts the "bean" extra back to Bean for
 * onResult.
 */
@file:JvmName("SelectOilCustomActivityKt")

package com.ld.item_oil.ui.oil2

import android.content.Context
import com.lorsator.mvp.ext_app.openIntent

fun Context.selectDemo(onResult: (SelectOilCustomActivity.Bean) -> Unit) {
    this.openIntent(SelectOilCustomActivity::class)
            .onResultOk {
                onResult(it.getSerializable("bean") as SelectOilCustomActivity.Bean)
            }.start()
}
