package com.ld.technology.station.ui.item1_goods.quoter.trans_car.select

import android.content.Context
import com.lorsator.mvp.ext_app.openIntent

/**
 * Opens the car picker; onResult runs only when it finishes OK.
 */
fun Context.selectTransCar(onResult: (bean: SelectTransCarActivity.Bean) -> Unit) {
    openIntent(SelectTransCarActivity::class)
            .onResultOk {
                val bean = it.getSerializable("bean") as SelectTransCarActivity.Bean
                onResult.invoke(bean)
            }
            .start()
}
