package com.ld.technology.station.ui.item1_goods3.quoter.trans_car.select

import android.content.Context
import com.ld.library.bean.TransCar3Bean
import com.lorsator.mvp.ext_app.openIntent

fun Context.selectTransCar3(onResult: (TransCar3Bean) -> Unit) {
    openIntent(SelectTransCar3Activity::class)
        .onResultOk {
            // The result must carry a TransCar3Bean under "bean", or this cast throws.
            onResult(it.getSerializable("bean") as TransCar3Bean)
        }.start()
}
