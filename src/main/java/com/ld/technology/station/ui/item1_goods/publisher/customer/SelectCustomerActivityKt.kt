/*
 * Opens the customer screen and, on an OK result, casts the "bean" extra to a Bean for the
 * callback.
 */
@file:JvmName("SelectCustomerActivityKt")

package com.ld.technology.station.ui.item1_goods.publisher.customer

import android.content.Context
import com.lorsator.mvp.ext_app.openIntent

fun Context.selectCustomer(onResult: (SelectCustomerActivity.Bean) -> Unit) {
    openIntent(SelectCustomerActivity::class)
        .onResultOk {
            val bean = it.getSerializable("bean") as SelectCustomerActivity.Bean
            onResult(bean)
        }.start()
}
