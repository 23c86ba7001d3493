package com.ld.technology.station.ui.item1_goods.quoter.trans_car.select

import android.content.Context
import com.lorsator.mvp.ext_app.openIntent

/**
 * Opens the bank card picker for id; onResult runs only on an OK result.
 */
fun Context.selectTransBankcard(id: String, onResult: (bean: SelectTransBankcardActivity.Bean) -> Unit) {
    openIntent(SelectTransBankcardActivity::class)
            .putExtra("id", id)
            .onResultOk {
                // The result must carry a "bean" of this type, or the cast throws.
                val bean = it.getSerializable("bean") as SelectTransBankcardActivity.Bean
                onResult.invoke(bean)
            }
            .start()
}
