/*
 * Shows the transport vehicles quoted for one order. The order id comes from the launching
 * intent's "id" extra. onCreate sets the layout before loadData, because the response callback
 * looks up the list view in that layout. The callback turns each element of the response array
 * into a TransCarBean and hands the whole list to the list view at once.
 */
package com.ld.technology.station.ui.item1_goods.quoter.trans_car

import android.os.Bundle
import com.ld.library.bean.TransCarBean
import com.ld.library.util.okSuccess
import com.ld.technology.station.R
import com.lorsator.json_ext.create
import com.lorsator.json_ext.gotJson
import com.lorsator.json_ext.gotString
import com.lorsator.json_ext.toBean
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOrder
import org.json.JSONObject

@Router("transCar")
class TransCarActivity : BaseActivity() {

    /**
     * The order id is read from the intent when first accessed. It is sent with the request and
     * copied into every bean.
     */
    private val orderID: String by intentStringExtra("id")

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trans_car)
        loadData()
    }

    override fun loadData() {
        apiOrder.transCarList(orderID).okSuccess(base) {json ->
            val list = ArrayList<TransCarBean>()
            // If the response has no array, the list stays empty and the view is still given an
            // empty list.
            json.array?.run {
                (0 until length()).forEach {
                    val item = get(it) as JSONObject
                    // The nested vehicle object is parsed into the bean first. Fields from the
                    // outer element are then assigned over it, so they win on any shared names.
                    val bean = item.gotJson("mOrderHighroadVehice").toBean<TransCarBean>()
                    bean.orderID = orderID
                    bean.quotationId = item.gotString("id")
                    bean.index = item.gotString("index")
                    bean.vehicleTypeID = item.gotString("vehicleTypeID")
                    bean.title = item.gotString("title")
                    bean.inOffer = item.gotString("inOffer")
                    bean.price = item.gotString("price")
                    bean.unit = item.gotString("unit")
                    list += bean
                }
            }
            // Replaces the view's data with the full list in one call.
            findViewById<TransCarListView>(R.id.transCarListView).setNewData(list)
        }
    }
}
