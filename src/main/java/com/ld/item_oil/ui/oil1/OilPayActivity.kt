/*
 * Shows a fuel-payment screen for one station and one oil card. It has a QR code to scan and a
 * manual form where the user picks a fuel and types an amount. `onCreate` wires the views, then
 * `load` gets a location, asks `apiOilStation.payInfo` for the data and hands the JSON to
 * `initData`. `lastUpdate` is shared with a repeating timer, which reloads quietly once the data
 * is a minute old. `toPay` checks the form, then calls `createPayOrder`. On success it opens a
 * confirm dialog; on code 301 it offers to set a pay password.
 */
package com.ld.item_oil.ui.oil1

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.king.zxing.util.CodeUtils
import com.ld.item_oil.R
import com.ld.item_oil.bean.PayBean
import com.ld.item_oil.view.OilPayTabView
import com.ld.item_oil.view.OilTypeSelectView
import com.ld.library.BaseApp
import com.ld.library.dialog.DoubleDialog
import com.ld.library.selectlocation.LocationUtil
import com.ld.library.util.ok
import com.ld.library.util.okSuccess
import com.lorsator.json_ext.create
import com.lorsator.json_ext.gotArray
import com.lorsator.json_ext.gotJson
import com.lorsator.json_ext.gotString
import com.lorsator.json_ext.toBean
import com.lorsator.ktui.KtEditText
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.KtViewPager
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.hideSoft
import com.lorsator.mvp.ext_app.intentIntExtra
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_java.AsyncTimer
import com.lorsator.mvp.ext_java.timer
import com.lorsator.mvp.ext_view.addOnPageStateListener
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOilStation
import com.tencent.qcloud.tuicore.ui.enter.ModifyPayPassActivity
import org.json.JSONObject

@Router("oilPay")
class OilPayActivity : BaseActivity() {

    /**
     * Mutable because both the server response and the station picker overwrite it. An empty value
     * means no nearby station, and `toPay` refuses to pay in that state.
     */
    var oilStationID: String by intentStringExtra("oilStationID")

    private val oilCardID: String by intentStringExtra("oilCardID")

    private val oilCardType: Int by intentIntExtra("oilCardType")

    override fun initView() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oil_pay)
        // `initView` and `initEvent` use `findViewById`, so they must run after `setContentView`.
        initView()
        initEvent()
        LocationUtil.clearCache()
        loadData()

        // Refresh silently while in foreground once the data is older than a minute
        timer = timer(3000, 3000) {
            // The timer ticks every 3 seconds. If the last load started at 0 ms, a tick at 61 000
            // ms passes the check and reloads, while a tick at 60 000 ms does not.
            if (BaseApp.isForeground && System.currentTimeMillis() - lastUpdate > 60 * 1000) {
                load(false)
            }
        }
    }

    fun initData(data: JSONObject) {
        // The station ID comes back from the server, so a reply with no station clears any ID the
        // user picked. It also disables swiping between pages and tab changes.
        oilStationID = data.gotString("oilStationID")
        if (oilStationID.isEmpty()) {
            findViewById<KtTextView>(R.id.textStation).text = "附近暂无站点"
            findViewById<TextView>(R.id.textStationInfo).visibility = View.GONE
            findViewById<KtViewPager>(R.id.viewPager).setCanMove(false)
            findViewById<OilPayTabView>(R.id.tabView).isCanChange = false
        } else {
            findViewById<KtTextView>(R.id.textStation).text = data.gotString("stationName")
            findViewById<TextView>(R.id.textStationInfo).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textStationInfo).text = "距我" + data.gotString("distance") + "公里丨" + data.gotString("address")
            findViewById<KtViewPager>(R.id.viewPager).setCanMove(true)
            findViewById<OilPayTabView>(R.id.tabView).isCanChange = true
        }

        findViewById<TextView>(R.id.textCompanyName1).text = data.gotString("oilCardTypeStr")
        // Both pages show the same company and card lines, so the second view copies the first
        // view's text.
        findViewById<TextView>(R.id.textCompanyName2).text = findViewById<TextView>(R.id.textCompanyName1).text
        findViewById<TextView>(R.id.textCardInfo1).text =
            ("尾号" + data.gotString("oilCardEndno") + "丨账户余额" + data.gotString("oilCardAmount") + "元")
        findViewById<TextView>(R.id.textCardInfo2).text = findViewById<TextView>(R.id.textCardInfo1).text
        // The QR bitmap is rebuilt from `paymentCodeDetails.code` on every load, including the
        // silent timer reloads.
        val qr = data.gotJson("paymentCodeDetails").gotString("code")
        val fuelList = data.gotJson("proactivePaymentDetails").gotArray("fuelList")
        findViewById<ImageView>(R.id.imageQr).setImageBitmap(CodeUtils.createQRCode(qr, 600))
        findViewById<OilTypeSelectView>(R.id.oilTypeSelectView).setData(fuelList)
    }

    /**
     * Set when a load starts, not when it finishes, so a failed request still holds off the next
     * automatic reload for a minute.
     */
    private var lastUpdate: Long = 0
    override fun initEvent() {
        findViewById<KtTextView>(R.id.buttonChangeStation).setDelayClickListener {
            selectOilStation {
                // A picked station replaces the current ID before the reload, so the request uses
                // the new station.
                oilStationID = it.id
                loadData()
            }
        }

        findViewById<KtViewPager>(R.id.viewPager).addOnPageStateListener({
            hideSoft()
        })

        findViewById<KtTextView>(R.id.buttonRefresh).setDelayClickListener {
            loadData()
        }

        findViewById<KtEditText>(R.id.editMoney).setOnEditorActionListener { _, i, event ->
            //完成按钮监听
            if (i == EditorInfo.IME_ACTION_DONE || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                // A hardware Enter pays on its key down only; returning true consumes its key up.
                if (event?.action != KeyEvent.ACTION_UP) toPay()
                true
            } else {
                false
            }
        }

        findViewById<Button>(R.id.buttonToPay).setDelayClickListener {
            toPay()
        }
    }

    override fun loadData() {
        load(true)
    }

    private fun load(isLoading: Boolean) {
        lastUpdate = System.currentTimeMillis()
        LocationUtil.locationOrCache(this) {
            apiOilStation.payInfo(oilStationID, oilCardID, it.latitude, it.longitude)
                .okSuccess(if (isLoading) base else null) { initData(it.data) }
        }
    }

    private fun toPay() {
        // The checks run in order, and the first failure shows its toast and stops: station, then
        // fuel, then an empty amount, then a non-positive amount.
        if (oilStationID.isEmpty()) {
            toast("请选择油站站点")
            return
        }
        if (findViewById<OilTypeSelectView>(R.id.oilTypeSelectView).isEmpty()) {
            toast("请选择油品")
            return
        }
        if (findViewById<KtEditText>(R.id.editMoney).text.trim().toString().isEmpty()) {
            toast("请输入加油金额")
            return
        }
        // Text that does not parse, such as ".", becomes 0.0, so it fails the positive-amount
        // check below.
        val money = try {
            findViewById<KtEditText>(R.id.editMoney).text.trim().toString().toDouble()
        } catch (e: Exception) {
            0.0
        }
        if (money <= 0.0) {
            toast("加油金额必须大于0")
            return
        }
        apiOilStation.createPayOrder(
            oilStationID,
            oilCardID,
            findViewById<OilTypeSelectView>(R.id.oilTypeSelectView).getFuelID(),
            findViewById<KtEditText>(R.id.editMoney).text.trim().toString()
        ).ok(base) {
            if (it.success) {
                toBean(it.data, create(PayBean::class.java) as PayBean).run {
                    OilPayConfirmDialog(this@OilPayActivity, this).show()
                }
            } else if (it.code == 301) {
                DoubleDialog(root, "您未设置支付密码").okText("去设置").ok {
                    openIntent(ModifyPayPassActivity::class)
                        .putExtra("title", "设置")
                        .start()
                }.show()
            } else {
                toast(it.msg)
            }
        }
    }

    /**
     * Set in `onCreate`; it is stopped in `onDestroy` before `super`, so no more ticks call
     * `load`.
     */
    private var timer: AsyncTimer? = null
    override fun onDestroy() {
        timer?.stop()
        super.onDestroy()
    }
}
