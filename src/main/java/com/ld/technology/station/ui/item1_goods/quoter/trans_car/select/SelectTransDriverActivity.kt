package com.ld.technology.station.ui.item1_goods.quoter.trans_car.select

import android.content.Context
import com.lorsator.mvp.ext_app.openIntent

/**
 * Opens the driver picker and hands back the returned "bean" on an OK result only.
 */
fun Context.selectTransDriver(onResult: (bean: SelectTransDriverActivity.Bean) -> Unit) {
    openIntent(SelectTransDriverActivity::class)
            .onResultOk {
                val bean = it.getSerializable("bean") as SelectTransDriverActivity.Bean
                onResult.invoke(bean)
            }
            .start()
}
