/*
 * Builds and submits a quote for the order whose id arrives in the intent. loadData fills
 * originalList and maxMap from the order's vehicle rows and hands any saved quotation rows to
 * QuoteAdapter. The adapter reads originalList, maxMap and type back from this activity while
 * binding rows. ok() checks every row and posts the rows as a JSON array together with the bond.
 * When the server asks for payment, the payment flow starts and the screen stays open until the
 * "PAY_COMPLETE" bus message closes it.
 */
package com.ld.technology.station.ui.item1_goods.quoter

import android.os.Bundle
import android.widget.Button
import com.ld.library.util.okSuccess
import com.ld.technology.station.R
import com.ld.technology.station.wxapi.pay
import com.lorsator.json_ext.Json
import com.lorsator.json_ext.toJsonArrayString
import com.lorsator.json_ext.toList
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.custom.KtFormEditView
import com.lorsator.ktui.custom.KtTitleView
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentIntExtra
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOrder

@Router("quote")
class QuoteActivity : BaseActivity() {
    private val id:String by intentStringExtra("id")
    /**
     * A type of 1 selects fixed-price mode, here and in the adapter; any other value selects
     * bidding mode.
     */
    var type by intentIntExtra("type")
        private set
    /**
     * The order's required vehicle rows. loadData replaces this list, and the adapter builds its
     * picker options from it.
     */
    var originalList = arrayListOf<Bean>()
    /**
     * Filled from each original row's num; the adapter uses it as the stepper maximum for each
     * vehicle type.
     */
    var maxMap=HashMap<String,Int>()//<车辆类型ID,车辆数量>
    private val adapter = QuoteAdapter(this, R.layout.item_quote)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quote)
        initView()
        initEvent()
        loadData()
    }

    /**
     * Posted once payment finishes, so the screen closes only after a paid quote.
     */
    override fun onBus(msg: String) {
        if(msg=="PAY_COMPLETE"){
            finish()
        }
    }

    override fun initView() {
        if (type == 1) {
            findViewById<KtTitleView>(R.id.titleView).textTitleView.text = "一口价报价"
        } else {
            findViewById<KtTitleView>(R.id.titleView).textTitleView.text = "竞价报价"
        }
        findViewById<KtRecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun initEvent() {
        findViewById<KtTextView>(R.id.buttonAddQuote).setOnClickListener {
            // The picker gives each vehicle type to only one row, so rows beyond the number of
            // types could never get a type.
            if(adapter.data.size<originalList.size) {
                adapter.addData(Bean())
                adapter.notifyDataSetChanged()
            }else{
                toast("您无法添加更多类型车辆了")
            }
        }
        findViewById<KtImageView>(R.id.buttonProblem).setDelayClickListener {
            toast("履约保证金由订单发布人缴纳，运输完成后自动退还")
        }
        findViewById<Button>(R.id.buttonOk).setDelayClickListener {
            ok()
        }
    }

    override fun loadData() {
        // The response holds the order's vehicle rows, any saved quotation rows and the bond
        // amount.
        apiOrder.quoteInfo(id).okSuccess(base){
            val array=it.gotArray("lOrderHighroadVeh")
            originalList= array.toList(Bean::class.java)
            originalList.forEach {bean ->
                maxMap[bean.vehicleTypeID] = bean.num
            }
            adapter.setNewData(it.gotArray("lOrderHighroadQuotationVeh").toList(Bean::class.java))
            // Adds one blank row when nothing was saved, so the form never starts empty.
            if(adapter.data.isEmpty()){
                adapter.setNewData(arrayListOf(Bean()))
            }
            val b = it.gotDouble("earnestMoney")
            // A bond of 0 shows as empty so the hint appears; a whole value such as 1500.0 shows
            // "1500", while 1500.5 stays "1500.5".
            findViewById<KtFormEditView>(R.id.formBond).text = if(b == 0.0) "" else if (b!! - b.toLong() == 0.0) {
                b.toLong().toString()
            } else {
                b.toString()
            }
        }
    }

    private fun ok() {
        val list = adapter.data
        // Every row must have a chosen vehicle length before anything is sent.
        if(list.any {
            it.length.isEmpty()
        }){
            toast("请选择车长")
            return
        }
        // Sends the rows as a JSON array, along with the bond field's text or, when it is empty,
        // its hint.
        apiOrder.quote(id,adapter.data.toJsonArrayString(),findViewById<KtFormEditView>(R.id.formBond).getStringOrHint()).okSuccess(base) {
            // When isPay is true, the pay flow starts for this order and closing waits for onBus;
            // otherwise the server message is shown and the screen closes after a delay.
            if(it.gotBoolean("isPay")){
                pay(1, Json("id", id))
            }else {
                toast(it.msg)
                finish(this, 1000)
            }
        }
    }

    /**
     * One quotation row. The same class also parses the order's vehicle rows and is serialized on
     * submit.
     */
    class Bean {
        var money = 0.0
        var vehicleTypeID = ""//车辆类型ID
        var length = ""//车长
        var num = 1//车辆数量
    }
}
