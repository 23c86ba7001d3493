/*
 * Handles the order publishing form, where the customer field and the line button each hide the
 * keyboard and open a picker screen.
 */
package com.ld.technology.station.ui.item1_goods.publisher

import android.os.Bundle
import com.ld.technology.station.R
import com.ld.technology.station.ui.item1_goods.publisher.customer.selectCustomer
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.hideSoft
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import kotlinx.android.synthetic.main.activity_order_pub.*

@Router("orderPub")
class OrderPubActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_pub)
        initEvent()
    }

    override fun initEvent() {
        formCustomer1.setDelayClickListener {
            // The keyboard is hidden first so it does not stay over the picker screen that opens
            // next.
            hideSoft()
            selectCustomer { }
        }
        buttonLine.setDelayClickListener {
            hideSoft()
            selectLine { }
        }
    }
}
