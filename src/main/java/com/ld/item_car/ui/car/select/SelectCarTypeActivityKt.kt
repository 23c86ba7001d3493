/*
 * Opens SelectCarTypeActivity and, on RESULT_OK, passes the "name" extra it returns to onResult.
 */
@file:JvmName("SelectCarTypeActivityKt")

package com.ld.item_car.ui.car.select

import android.content.Context
import com.lorsator.mvp.ext_app.openIntent

fun Context.selectCarType(onResult: (String) -> Unit) {
    openIntent(SelectCarTypeActivity::class)
        .onResultOk {
            onResult.invoke(it.getString("name"))
        }.start()
}
