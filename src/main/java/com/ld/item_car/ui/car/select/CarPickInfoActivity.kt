/*
 * Shows the pickup details for the vehicle whose id comes from the launching intent, and lets the
 * user claim it. onCreate wires the claim button first and then calls loadData. loadData fetches
 * the record, parses it into info and calls initData to fill the header, the form and the bottom
 * buttons. A successful claim shows a toast and closes the screen.
 */
package com.ld.item_car.ui.car.select

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import com.ld.item_car.R
import com.ld.item_car.view.CarHeadView
import com.ld.library.bean.FormBean
import com.ld.library.util.okSuccess
import com.ld.library.view.FormInfoListView
import com.lorsator.json_ext.create
import com.lorsator.json_ext.toBean
import com.lorsator.json_ext.toJson
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiCar

@Router("carPickInfo")
class CarPickInfoActivity : BaseActivity() {

    private val id by intentStringExtra("id")

    private var info: CarPickInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_pick_info)

        initEvent()

        loadData()
    }

    override fun initData() {
        // Nothing happens until loadData has set info, so an earlier call leaves the views
        // untouched.
        info?.apply {
            // The header view is given the whole record as a JSON string, not the object.
            findViewById<CarHeadView>(R.id.carHeadView).setData(this.toJson())

            findViewById<FormInfoListView>(R.id.formInfoListView).setData(
                arrayOf(
                    listOf(
                        FormBean("车牌号码", plateNo),
                        FormBean("车牌颜色", colorName),
                        FormBean("所有人", owner)
                    )
                )
            )

            findViewById<FrameLayout>(R.id.viewBottom).visibility = View.VISIBLE

            // Exactly one of the claim and already-claimed buttons is visible, chosen by canClaim.
            findViewById<Button>(R.id.buttonPick).visibility = if (canClaim) View.VISIBLE else View.GONE
            findViewById<Button>(R.id.buttonHasPick).visibility = if (canClaim) View.GONE else View.VISIBLE
        }
    }

    override fun loadData() {
        apiCar.carPickInfo(id).okSuccess(base) {
            info = it.data.toBean(CarPickInfo::class.java.create() as CarPickInfo)
            initData()
        }
    }

    override fun initEvent() {
        findViewById<Button>(R.id.buttonPick).setDelayClickListener {
            // Uses the same intent id as the details request, so the claim targets the vehicle
            // being shown.
            apiCar.pickCar(id).okSuccess(base) {
                toast("认领成功")
                finish(this@CarPickInfoActivity, 1000)
            }
        }
    }

}
