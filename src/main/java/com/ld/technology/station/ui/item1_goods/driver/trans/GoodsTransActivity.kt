/*
 * Loads one transport order by the intent id and shows it across three fragment pages in a
 * tab-linked view pager. The order API is chosen by TransType.type, and the response fills the
 * order, site, confirmation, abnormal and receipt properties, which other classes can read but not
 * set. Once every field is assigned, the three fragment pages are refreshed and the tab bar's
 * reachable range is set from the transport step. Whenever the step is past 1 and insurance is
 * required, a non-dismissable prompt forces the user either to buy insurance or to leave. The
 * check runs after each load and on each resume.
 */
package com.ld.technology.station.ui.item1_goods.driver.trans

import android.os.Bundle

import com.ld.library.dialog.DoubleDialog
import com.ld.library.util.okSuccess
import com.ld.library.util.TransType
import com.ld.technology.station.R
import com.ld.technology.station.bean.SiteBean
import com.lorsator.ktui.util.KtFragItem
import com.lorsator.json_ext.Json
import com.lorsator.json_ext.JsonArray
import com.lorsator.json_ext.create
import com.lorsator.json_ext.gotArray
import com.lorsator.json_ext.gotBoolean
import com.lorsator.json_ext.gotInt
import com.lorsator.json_ext.gotJson
import com.lorsator.json_ext.gotString
import com.lorsator.json_ext.toBean
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.util.updatePage
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOrder
import kotlinx.android.synthetic.main.activity_goods_trans.*

import org.json.JSONArray
import org.json.JSONObject

@Router("goodsTrans")
class GoodsTransActivity : BaseActivity() {
    /**
     * Order id from the intent extra "id". It is passed to the info API and forwarded to
     * BuyInsureActivity.
     */
    val id: String by intentStringExtra("id")

    /**
     * Transport stage read from "transportSetup". It drives both the insurance prompt and the tab
     * limit, and it starts at 0 so nothing is prompted before the first load.
     */
    var step = 0

    var receiptText = ""

    //订单信息
    var orderInfo = Json()
        private set

    var orderConfirmData = Json()
        private set
    /**
     * Nullable because it is reassigned from gotArray, whose result type allows null.
     */
    var orderAbnormalData: JSONArray? = JsonArray()
        private set
    var orderReceiptData = Json()
        private set

    //是否需要保险
    private var needInsure = false

    //始发地站点信息
    var startSite: SiteBean = SiteBean()
        private set

    //目的站站点信息
    var endSite: SiteBean = SiteBean()
        private set

    /**
     * Built lazily on first use. Outside touches are disabled, so the only ways out are buying
     * insurance or closing the activity through cancel.
     */
    private val insureDialog by lazy {
        DoubleDialog(this)
                .title("该运单需要购买保险")
                .msg("是否购买保险？")
                .cancelOutside(false)
                .cancel {
                    finish()
                }
                .ok {
                    // Forwards the same order id. When the user returns, onResume runs buyInsure
                    // again with the values from the last load.
                    openIntent(BuyInsureActivity::class)
                            .putExtra("id", id)
                            .start()
                    it.dismiss()
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_trans)
        initView()
        loadData()
    }

    override fun initView() {
        tabView.viewPager = viewPager
        viewPager.setFragItems(KtFragItem(GoodsTransFragment0()), KtFragItem(GoodsTransFragment1()), KtFragItem(GoodsTransFragment2()))
    }

    /**
     * Before the first response arrives, step is 0, so this call shows nothing.
     */
    override fun onResume() {
        super.onResume()
        buyInsure()
    }

    override fun loadData() {
        (if (TransType.type != 3) apiOrder.transInfo(id) else apiOrder.trans3Info(id)).okSuccess(base) {
            //订单基本信息
            orderInfo = it.gotJson("orderInfo")
            // Name and mobile go on the first line, separated by a space, and the address goes on
            // the second.
            receiptText = "${orderInfo.gotString("receiptName")} ${orderInfo.gotString("receiptMobile")}\n${orderInfo.gotString("receiptAddress")}"

            //运单信息
            val transportData = it.gotJson("transportData")

            step = transportData.gotInt("transportSetup")

            needInsure = transportData.gotBoolean("needInsure")
            // Called here because onResume has already run before this asynchronous response
            // arrives.
            buyInsure()

            orderInfo.gotArray("lSite")?.let { array ->
                for (i in 0 until array.length()) {
                    val item = array.get(i) as JSONObject
                    val bean = item.toBean(create(SiteBean::class.java) as SiteBean)
                    // Elements whose type matches neither pair are ignored. If several elements
                    // match the same pair, the last one wins.
                    when (bean.type) {
                        "LD_ZDLX001", "LD_GKLX_01" -> {
                            startSite = bean
                        }
                        "LD_ZDLX005", "LD_GKLX_99" -> {
                            endSite = bean
                        }
                    }
                }
            }

            orderConfirmData = transportData.gotJson("orderConfirmData")
            orderAbnormalData = transportData.gotArray("orderAbnormalData")
            orderReceiptData = transportData.gotJson("orderReceiptData")

            // Refreshed only after all fields above are assigned, so the pages see a complete set
            // of data.
            updatePage(GoodsTransFragment0::class)
            updatePage(GoodsTransFragment1::class)
            updatePage(GoodsTransFragment2::class)

            // Example: step 0 or 1 gives maxIndex 0, step 2 gives 1, and any other value, such as
            // 3, gives 2.
            when (step) {
                0, 1 -> {
                    tabView.maxIndex = 0
                }
                2 -> {
                    tabView.maxIndex = 1
                }
                else -> {
                    tabView.maxIndex = 2
                }
            }
        }
    }

    private fun buyInsure() {
        // The isShowing guard keeps repeated resumes from calling show on a dialog that is already
        // visible.
        if (step > 1 && needInsure && !insureDialog.isShowing()) {
            insureDialog.show()
        }
    }

    override fun onDestroy() {
        // Dismissed before super.onDestroy so the dialog window does not outlive the activity.
        insureDialog.dismiss()
        super.onDestroy()
    }
}
