package com.ld.item_oil.ui.oil1

import android.content.Context
import com.lorsator.mvp.ext_app.openIntent

fun Context.selectOilStation(onResult: (OilStationActivity.Bean) -> Unit) {
    openIntent(OilStationActivity::class)
        .onResultOk {
            // The result extras must hold a Bean under "bean"; a missing or different value makes
            // this cast throw.
            onResult(it.getSerializable("bean") as OilStationActivity.Bean)
        }.start()
}
