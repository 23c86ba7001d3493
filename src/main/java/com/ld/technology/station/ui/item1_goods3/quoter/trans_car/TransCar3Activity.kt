/*
 * Shows the entries returned by apiOrder.transCar3List for the order whose ID arrives in the "id"
 * intent extra. onCreate sets the layout and calls loadData. loadData turns each array element
 * into a TransCar3Bean and hands the finished list to TransCar3ListView in a single setNewData
 * call.
 */
package com.ld.technology.station.ui.item1_goods3.quoter.trans_car

import android.os.Bundle
import com.ld.library.bean.TransCar3Bean
import com.ld.library.util.okSuccess
import com.ld.technology.station.R
import com.lorsator.json_ext.gotJson
import com.lorsator.json_ext.gotString
import com.lorsator.json_ext.toBean
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOrder
import org.json.JSONObject

@Router("transCar3")
class TransCar3Activity : BaseActivity() {
    /**
     * Read from the "id" intent extra and passed both to the API call and into every bean built
     * below.
     */
    private val orderID by intentStringExtra("id")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trans_car3)
        loadData()
    }

    override fun loadData() {
        apiOrder.transCar3List(orderID).okSuccess(base) {
            val list = ArrayList<TransCar3Bean>()
            // A null array skips the loop, so the view still receives setNewData with an empty
            // list.
            it.array?.let {
                for (i in 0 until it.length()) {
                    // Each element is cast to JSONObject, so an element of any other type throws
                    // here.
                    val json = it[i] as JSONObject
                    // The bean starts from the nested "mOrderWaterShip" object, and apply then
                    // overwrites fields with values from the outer element; "id" goes into
                    // quotationId, not orderID.
                    list.add(json.gotJson("mOrderWaterShip").toBean<TransCar3Bean>().apply {
                        // The qualified this is needed because the bean's own orderID shadows the
                        // activity property inside apply.
                        orderID = this@TransCar3Activity.orderID
                        quotationId = json.gotString("id")
                        index = json.gotString("index")
                        shipTypeID = json.gotString("shipTypeID")
                        shipType = json.gotString("shipType")
                        title = json.gotString("title")
                        inOffer = json.gotString("inOffer")
                        price = json.gotString("price")
                        unit = json.gotString("unit")
                    })
                }
            }
            findViewById<TransCar3ListView>(R.id.transCarListView).setNewData(list)
        }
    }
}
