package com.ld.item_oil.ui.oilcard

import android.content.Context
import com.lorsator.mvp.ext_app.openIntent

/**
 * The result must carry an OilCardBean under "bean", or the cast throws.
 */
fun Context.selectOilCard(onResult: (OilCardBean) -> Unit) {
    this.openIntent(SelectOilCardActivity::class)
        .onResultOk {
            onResult(it.getSerializable("bean") as OilCardBean)
        }
        .start()
}
