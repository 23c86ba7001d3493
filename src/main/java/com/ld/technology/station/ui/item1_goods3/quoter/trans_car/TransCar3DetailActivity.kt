/*
 * A screen that shows a transport quote's vehicle, lets the user pick a vehicle, driver and bank
 * account, fill in six cash and oil amounts (advance, arrival and balance) and submit them.
 * onCreate fills the header from the intent bean, wires the click handlers, then calls loadData,
 * whose server reply initData writes into the form. shipID is shared state: while it is empty,
 * loadData sends bean.id and initData takes the server's shipID, and picking another vehicle sets
 * it and reloads. ok checks the driver, the account and that the amounts stay within maxFee before
 * posting.
 */
package com.ld.technology.station.ui.item1_goods3.quoter.trans_car

import android.os.Bundle
import android.widget.TextView

import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible

import com.ld.library.bean.TransCar3Bean
import com.ld.library.util.okSuccess
import com.ld.technology.station.R
import com.lorsator.json_ext.create
import com.lorsator.json_ext.gotBoolean
import com.lorsator.json_ext.gotDouble
import com.lorsator.json_ext.gotString
import com.lorsator.json_ext.toBean
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.hideSoft
import com.lorsator.mvp.ext_app.intentSerializableSafeExtra
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_java.c
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.updatePage
import com.lorsator.router.Router
import com.ld.technology.station.ui.item1_goods.quoter.trans_car.select.selectTransBankcard
import com.ld.technology.station.ui.item1_goods.quoter.trans_car.select.selectTransDriver
import com.ld.technology.station.ui.item1_goods3.quoter.trans_car.select.selectTransCar3
import com.tencent.qcloud.tuicore.api.apiOrder

import kotlinx.android.synthetic.main.activity_trans_car3_detail.*

import org.json.JSONObject

@Router("transCar3Detail")
class TransCar3DetailActivity : BaseActivity() {

    /**
     * Set from the server's advancePayment, arrivePayment and balancePayment flags; each one shows
     * or hides its cash and oil row pair.
     */
    private var show1 = false
    private var show2 = false
    private var show3 = false
    /**
     * Comes from freightLimit and stays 0.0 until loadData succeeds, so before that ok rejects any
     * positive total.
     */
    private var maxFee:Double = 0.0 //运费上限

    private val bean:TransCar3Bean by intentSerializableSafeExtra("bean")
    /**
     * Starts as the intent extra and is later replaced by the server reply or by the vehicle
     * selector.
     */
    private var shipID:String by intentStringExtra("shipID")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trans_car3_detail)

        initView()
        initEvent()

        loadData()
    }

    /**
     * 初始化界面
     */
    override fun initView() {
        titleView.textTitleView.text = "选择${bean.shipType}"
        textTitle.text = bean.title
        // Builds an HTML string from the offer text, the price passed through c, and the unit,
        // then renders it.
        textPrice.text = HtmlCompat.fromHtml("${bean.inOffer} ${bean.price.c("#ff0000")}${bean.unit}", HtmlCompat.FROM_HTML_MODE_LEGACY)

        carHeaderView.setData(bean)
    }

    private fun initData(data: JSONObject) {
        // Replaces the header filled from the intent bean with the server's data.
        carHeaderView.setData(data.toBean(create(TransCar3Bean::class.java) as TransCar3Bean))

        // The server's shipID is taken only when none was passed in or selected, so an explicit
        // choice is kept.
        if (shipID.isEmpty()) {
            shipID = data.gotString("shipID")
        }

        //司机
        formDriver.text = data.gotString("userName")
        formDriver.code = data.gotString("userID")
        formLinkPhone.text = data.gotString("mobilePhone")

        //收款户名，账号
        formAccount.text = data.gotString("account")
        formAccount.code = data.gotString("accountID")

        maxFee = data.gotDouble("freightLimit") //运费上限
        // 整数金额不显示小数部分
        val maxFeeText = if (maxFee - maxFee.toLong() == 0.0) maxFee.toLong().toString() else maxFee.toString()
        formMaxFee.text = HtmlCompat.fromHtml("<b>$maxFeeText</b>元", HtmlCompat.FROM_HTML_MODE_LEGACY)

        //收款管理
        show1 = data.gotBoolean("advancePayment")
        show2 = data.gotBoolean("arrivePayment")
        show3 = data.gotBoolean("balancePayment")

        // Hiding a row does not clear its fields, and ok still adds up all six amounts.
        view11.isVisible = show1
        view12.isVisible = show1
        view21.isVisible = show2
        view22.isVisible = show2
        view31.isVisible = show3
        view32.isVisible = show3

        //初始值填服务端查询的数据
        editCash11.setText(data.gotDouble("advancePaymentCash").let {
            // Zero leaves the field empty so the hint shows; for example, 200.0 becomes "200".
            if (it == 0.0) "" else if (it - it.toLong() == 0.0) it.toLong().toString() else it.toString()
        })
        editCash12.setText(data.gotDouble("advancePaymentOil").let {
            if (it == 0.0) "" else if (it - it.toLong() == 0.0) it.toLong().toString() else it.toString()
        })
        editCash21.setText(data.gotDouble("arrivePaymentCash").let {
            if (it == 0.0) "" else if (it - it.toLong() == 0.0) it.toLong().toString() else it.toString()
        })
        editCash22.setText(data.gotDouble("arrivePaymentOil").let {
            if (it == 0.0) "" else if (it - it.toLong() == 0.0) it.toLong().toString() else it.toString()
        })
        editCash31.setText(data.gotDouble("balancePaymentCash").let {
            if (it == 0.0) "" else if (it - it.toLong() == 0.0) it.toLong().toString() else it.toString()
        })
        editCash32.setText(data.gotDouble("balancePaymentOil").let {
            if (it == 0.0) "" else if (it - it.toLong() == 0.0) it.toLong().toString() else it.toString()
        })
    }

    override fun initEvent() {
        //选择车辆
        buttonSelectCar.setDelayClickListener {
            this.hideSoft()
            // Picking a vehicle reloads everything, so amounts typed before are overwritten by the
            // server's values.
            selectTransCar3 {
                shipID = it.id
                loadData()
            }
        }

        //司机
        formDriver.setDelayClickListener {
            this.hideSoft()
            selectTransDriver {
                formDriver.text = it.userName
                formDriver.code = it.userID
                formLinkPhone.text = it.mobilePhone
            }
        }

        //银行卡
        formAccount.setDelayClickListener {
            this.hideSoft()
            // The bank card list is requested for the current shipID, which may still be empty
            // before the first load.
            selectTransBankcard(shipID) {
                formAccount.text = it.accountNumber
                formAccount.code = it.id
            }
        }

        buttonOk.setDelayClickListener {
            ok()
        }
    }

    override fun loadData() {
        // bean.id is sent only while no shipID is known; once one is known the first argument is
        // "" and the query is keyed by shipID.
        val link = apiOrder.transCar3Info(if (shipID.isEmpty()) bean.id else "",bean.orderID,bean.shipTypeID,shipID)
            .param("quotationShipNumID", bean.quotationId)
            .param("index",bean.index)

        link.okSuccess(base) {
            initData(it.data)
        }
    }

    /**
     * 提交
     */
    private fun ok() {
        // Checks run in order and stop at the first failure: driver, then account, then the total
        // amount.
        if (formDriver.isEmpty()) {
            toast(formDriver.hint.toString())
            return
        }
        if (formAccount.isEmpty()) {
            toast(formAccount.hint.toString() + formAccount.title)
            return
        }
        val editCash11a = editCash11.trimText
        val editCash11b = editCash11a.toDouble0()
        val editCash12a = editCash12.trimText
        val editCash12b = editCash12a.toDouble0()
        val editCash21a = editCash21.trimText
        val editCash21b = editCash21a.toDouble0()
        val editCash22a = editCash22.trimText
        val editCash22b = editCash22a.toDouble0()
        val editCash31a = editCash31.trimText
        val editCash31b = editCash31a.toDouble0()
        val editCash32a = editCash32.trimText
        val editCash32b = editCash32a.toDouble0()
        // For example, 300 cash plus 200 oil with a maxFee of 400 gives 500 and is rejected, while
        // a total equal to maxFee passes.
        if (editCash11b + editCash12b + editCash21b + editCash22b + editCash31b + editCash32b > maxFee) {
            toast("填写总金额大于运费上限，请重新填写")
            return
        }
        // The amounts are parsed again from the fields, so blank or unparseable inputs are sent as
        // 0.0. Unlike loadData, bean.id is always sent here.
        apiOrder.transCar3(bean.id,bean.orderID,bean.shipTypeID,shipID)
            .param("quotationShipNumID", bean.quotationId)
            .param("index",bean.index)
            .param("userID", formDriver.code)
            .param("mobilePhone", formLinkPhone.getString())
            .param("accountID", formAccount.code)
            .param("advancePaymentCash", editCash11.trimText.toDouble0())
            .param("advancePaymentOil", editCash12.trimText.toDouble0())
            .param("arrivePaymentCash", editCash21.trimText.toDouble0())
            .param("arrivePaymentOil", editCash22.trimText.toDouble0())
            .param("balancePaymentCash", editCash31.trimText.toDouble0())
            .param("balancePaymentOil", editCash32.trimText.toDouble0())
            .okSuccess(base) {
                toast(it.msg)
                // Calls updatePage for TransCar3Activity, then passes 1000L to finish.
                updatePage(TransCar3Activity::class)

                finish(1000L)
            }
    }

    /**
     * 输入框去掉首尾空白后的文本
     */
    private val TextView.trimText: String
        get() = text.trim().toString()

    /**
     * 解析金额，无法解析时按0处理
     */
    private fun String.toDouble0(): Double = try {
        // Any parse exception gives 0.0; for example, "" or "abc" become 0.0, while "12.5" becomes
        // 12.5.
        toDouble()
    } catch (e: Exception) {
        0.0
    }
}
