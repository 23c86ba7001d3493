/*
 * Binds each CarBean row of the item_car layout: the head view, a passed/total status line, the
 * ETC amount and the oil count and amount texts, then the row's button strip, whose label list
 * depends on the adapter's type. The strip is first initialized with the adapter, the row's layout
 * position, a map shared by all rows and the bean, and then filled. A tap on the row opens
 * CarInfoActivity with the bean's id.
 */
package com.ld.item_car.adapter

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.ld.item_car.R
import com.ld.item_car.bean.CarButtonBean
import com.ld.item_car.ui.car.CarInfoActivity
import com.ld.item_car.view.CarButtonsView2
import com.ld.item_car.view.CarItemHeadView
import com.ld.library.bean.CarBean
import com.lorsator.ktui.KtRelativeLayout
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseView
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.list.QuickAdapter

class CarAdapter(private val base: BaseView, private val type: Int) :
    QuickAdapter<CarBean>(R.layout.item_car) {
    /**
     * One instance per adapter, handed to every row's CarButtonsView2 in init, so all rows share
     * it; this class never reads or clears it.
     */
    private val openMap = HashMap<String, Boolean>()

    override fun View.convert(holder: BaseViewHolder, bean: CarBean) {
        findViewById<CarItemHeadView>(R.id.headView).setData(bean)
        findViewById<KtTextView>(R.id.textStatus).text = "已认证${bean.passNum}/${bean.totalNum}"
        findViewById<KtTextView>(R.id.textEtcAmount).text = bean.etcAmount
        findViewById<KtTextView>(R.id.textOilCount).text = bean.oilCount
        findViewById<KtTextView>(R.id.textOilAmount).text = bean.oilAmount
        findViewById<CarButtonsView2>(R.id.carButtonsView2).init(this@CarAdapter, holder.layoutPosition, openMap, bean)
        // Type 1 yields fourteen buttons and any other type yields seven. Both lists open with the
        // share, owner-certification, appeal, create-fleet and join-fleet entries and end with the
        // same two red entries.
        if (type == 1) {
            findViewById<CarButtonsView2>(R.id.carButtonsView2)
                .setData(
                    listOf(
                        CarButtonBean("分享车辆"),
                        CarButtonBean(when (bean.carOwnerAuditStatus) {
                            // Only carOwnerAuditStatus 3 or 5 labels this button 已认证; any other
                            // value, such as 0 or 4, shows 车主认证.
                            3, 5 -> "已认证"
                            else -> "车主认证"
                        }),
                        CarButtonBean("车主申诉"),
                        CarButtonBean("创建车队"),
                        CarButtonBean("加盟车队"),
                        CarButtonBean("收款设置"),
                        CarButtonBean("司机管理"),
                        CarButtonBean("加盟管理"),
                        CarButtonBean("油卡管理"),
                        CarButtonBean("维修维保"),
                        CarButtonBean("日常报销"),
                        CarButtonBean("车辆轨迹"),
                        CarButtonBean("解除加盟", KtColor.red),
                        CarButtonBean("删除车辆", KtColor.red)
                    )
                )
        }else{
            // Same first five and last two entries as the type 1 list, without the seven
            // management and record buttons between them.
            findViewById<CarButtonsView2>(R.id.carButtonsView2)
                .setData(
                    listOf(
                        CarButtonBean("分享车辆"),
                        CarButtonBean(when (bean.carOwnerAuditStatus) {
                            3, 5 -> "已认证"
                            else -> "车主认证"
                        }),
                        CarButtonBean("车主申诉"),
                        CarButtonBean("创建车队"),
                        CarButtonBean("加盟车队"),
                        CarButtonBean("解除加盟", KtColor.red),
                        CarButtonBean("删除车辆", KtColor.red)
                    )
                )
        }

        findViewById<KtRelativeLayout>(R.id.viewItem).setDelayClickListener {
            openIntent(this, CarInfoActivity::class)
                .putExtra("id", bean.id)
                .start()
        }
    }
}
