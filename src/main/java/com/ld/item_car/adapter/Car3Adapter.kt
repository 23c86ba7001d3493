/*
 * Binds each Car3Bean row of the item_car3 layout: it fills the head view and a passed/total
 * status line, and initializes the row's button strip with the adapter, the row's position, a
 * shared map and the bean. It then gives the strip one red delete button, and a tap on the row
 * opens Car3InfoActivity with the bean's id.
 */
package com.ld.item_car.adapter

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.ld.item_car.R
import com.ld.item_car.bean.CarButtonBean
import com.ld.item_car.ui.car3.Car3InfoActivity
import com.ld.item_car.view.Car3ItemHeadView
import com.ld.item_car.view.ShipButtonsView2
import com.ld.library.bean.Car3Bean
import com.lorsator.ktui.KtRelativeLayout
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseView
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.list.QuickAdapter

class Car3Adapter(private val base: BaseView, private val type: Int) :
    QuickAdapter<Car3Bean>(R.layout.item_car3) {
    /**
     * One map is created per adapter and handed to every row's button view in init, so all rows
     * share it; this class never reads or clears it.
     */
    private val openMap = HashMap<String, Boolean>()

    override fun View.convert(holder: BaseViewHolder, bean: Car3Bean) {
        findViewById<Car3ItemHeadView>(R.id.headView).setData(bean)
        // For example, passNum 2 and totalNum 5 give 已认证2/5.
        findViewById<KtTextView>(R.id.textStatus).text = "已认证${bean.passNum}/${bean.totalNum}"
        findViewById<ShipButtonsView2>(R.id.carButtonsView2).init(this@Car3Adapter, holder.layoutPosition, openMap, bean)
        if (type == 1) {
            findViewById<ShipButtonsView2>(R.id.carButtonsView2)
                .setData(
                    listOf(
                        CarButtonBean("删除船舶", KtColor.red)
                    )
                )
        } else {
            findViewById<ShipButtonsView2>(R.id.carButtonsView2)
                .setData(listOf(
                    CarButtonBean("删除船舶", KtColor.red)))
        }
        findViewById<KtRelativeLayout>(R.id.viewItem).setDelayClickListener {
            openIntent(this, Car3InfoActivity::class)
                .putExtra("id", bean.id)
                .start()
        }
    }
}
