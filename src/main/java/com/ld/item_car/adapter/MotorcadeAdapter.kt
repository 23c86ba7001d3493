/*
 * Binds one car row per CarBean in a fleet list: a header view, the verified count as
 * passNum/totalNum, the ETC and oil figures, and a button strip. The strip is given this adapter,
 * the row position, the shared openMap and the bean before its single red button list is set.
 * Tapping the row opens CarInfoActivity with the car's id under "id".
 */
package com.ld.item_car.adapter

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.ld.item_car.R
import com.ld.item_car.bean.CarButtonBean
import com.ld.item_car.ui.car.CarInfoActivity
import com.ld.library.bean.CarBean
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseView
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.list.QuickAdapter
import kotlinx.android.synthetic.main.item_car.view.*
import java.util.HashMap
import kotlin.collections.listOf

class MotorcadeAdapter(
    private val base: BaseView,
) : QuickAdapter<CarBean>(R.layout.item_car) {

    /**
     * One map is created per adapter and passed to every row's button strip, so all rows read and
     * write the same instance.
     */
    private val openMap: HashMap<String, Boolean> = HashMap()

    override fun View.convert(holder: BaseViewHolder, bean: CarBean) { val itemView = this
        itemView.headView.setData(bean)
        itemView.textStatus.text = "已认证${bean.passNum}/${bean.totalNum}"
        itemView.textEtcAmount.text = bean.etcAmount
        itemView.textOilCount.text = bean.oilCount
        itemView.textOilAmount.text = bean.oilAmount

        itemView.carButtonsView2.init(this@MotorcadeAdapter, holder.layoutPosition, openMap, bean)
        itemView.carButtonsView2.setData(listOf(CarButtonBean("移出车队", KtColor.red)))

        itemView.viewItem.setDelayClickListener {
            itemView
                .openIntent(CarInfoActivity::class)
                .putExtra("id", bean.id)
                .start()
        }
    }
}
