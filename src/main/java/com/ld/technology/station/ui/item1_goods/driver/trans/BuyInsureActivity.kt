/*
 * Shows an insurance page in a web view and lets the user buy insurance for the order given by the
 * "id" intent extra. The confirm button calls buyInsurance when TransType.type is 1, or
 * buyInsurance3 when it is 3. On success it shows the response message, calls updatePage for
 * GoodsTransActivity and finishes this screen with a 1000 delay.
 */
package com.ld.technology.station.ui.item1_goods.driver.trans

import android.os.Bundle
import android.widget.Button
import com.ld.library.util.TransType
import com.ld.library.util.okSuccess
import com.ld.technology.station.R
import com.ld.technology.station.dynamic.X5WebView
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.updatePage
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOrder

//保险
@Router("buyInsure")
class BuyInsureActivity : BaseActivity() {
    /**
     * This id is read from the launching intent and passed unchanged to whichever purchase call
     * runs.
     */
    private val id by intentStringExtra("id")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_insure)
        findViewById<X5WebView>(R.id.webView).loadUrl("http://insurance.example/appPage/AppInsurance.html")
        initEvent()
    }

    override fun initEvent() {
        findViewById<Button>(R.id.buttonOk).setDelayClickListener {
            // For a type other than 1 or 3 the tap sends no request and the screen stays open.
            when (TransType.type) {
                1 -> {
                    apiOrder
                        .buyInsurance(id)
                        .okSuccess(base) {
                            toast(it.msg)
                            updatePage(GoodsTransActivity::class)
                            finish(1000)
                        }
                }

                3 -> {
                    apiOrder
                        .buyInsurance3(id)
                        .okSuccess(base) {
                            toast(it.msg)
                            updatePage(GoodsTransActivity::class)
                            finish(1000)
                        }
                }
            }
        }
    }
}
