/*
 * Lets the user quote ships against an order, one list row per ship type. loadData fetches the
 * order's ship types into originalList, their counts into maxMap and any saved quote rows into the
 * adapter. Each row's picker offers only the types that no other row holds. When type is 1 the row
 * shows a fixed price that is copied from the chosen type; otherwise the user enters a bid price.
 * ok() checks that every row has a type, then submits all rows with the bond and either starts
 * payment or shows the result and finishes.
 */
package com.ld.technology.station.ui.item1_goods3.quoter

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.chad.library.adapter.base.BaseViewHolder
import com.ld.library.util.okSuccess
import com.ld.technology.station.R
import com.ld.technology.station.view.SubAddView
import com.ld.technology.station.wxapi.pay
import com.lorsator.json_ext.Json
import com.lorsator.json_ext.JsonArray
import com.lorsator.json_ext.gotDouble
import com.lorsator.json_ext.toJsonArrayString
import com.lorsator.json_ext.toList
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.custom.KtFormEditView
import com.lorsator.ktui.custom.KtFormSelectView
import com.lorsator.ktui.custom.KtTitleView
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentIntExtra
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.list.QuickAdapter
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOrder
import org.json.JSONArray

@Router("quote3")
class Quote3Activity : BaseActivity() {

    /**
     * Order id from the route, sent in both the load call and the submit call.
     */
    private val id by intentStringExtra("id")
    /**
     * 1 selects fixed-price mode; any other value selects bidding. Read by initView and by every
     * row binding.
     */
    var type by intentIntExtra("type")
        private set
    /**
     * The order's ship types with their count and money. Replaced by loadData; its size caps how
     * many rows can be added.
     */
    var originalList = arrayListOf<Bean>()

    /**
     * Maps shipTypeID to the order's count for that type. A 0 blocks selection in the picker, and
     * the value becomes the row's count limit.
     */
    var maxMap = hashMapOf<String, Int>()

    private val adapter = object : QuickAdapter<Bean>(R.layout.item_quote) {

        // Rebuilt from scratch on each getSelectArray call.
        var selectArray = JsonArray()

        // Ship types that are not yet chosen by another row, plus this row's own type
        fun getSelectArray(bean: Bean): JSONArray {
            // Holds every type used by any row, including "" for rows with no type chosen yet.
            val hash = HashSet<String>()
            data.forEach {
                hash.add(it.shipTypeID)
            }
            selectArray = JsonArray()
            originalList.forEach {
                // Example: rows hold A and B. Binding the A row offers A and any unused type, but
                // not B.
                if (!(hash.contains(it.shipTypeID) && bean.shipTypeID != it.shipTypeID)) {
                    selectArray.put(Json().put("text", it.shipType).put("value", it.shipTypeID).put("money", it.money))
                }
            }
            return selectArray
        }

        override fun View.convert(holder: BaseViewHolder, bean: Bean) { val itemView = this
            itemView.findViewById<KtFormEditView>(R.id.formFixedPrice).title = "每艘运费"
            itemView.findViewById<TextView>(R.id.textTitle).text = "报价船舶${holder.layoutPosition + 1}"
            itemView.findViewById<KtFormSelectView>(R.id.formCarLen).title = "船舶类型"
            itemView.findViewById<KtFormSelectView>(R.id.formCarLen).text = bean.shipType
            itemView.findViewById<KtFormSelectView>(R.id.formCarLen).code = bean.shipTypeID
            itemView.findViewById<KtFormSelectView>(R.id.formCarLen).data.put("money", bean.money)
            itemView.findViewById<KtFormSelectView>(R.id.formCarLen).setSinglePicker(getSelectArray(bean)) {
                // A type missing from maxMap gives null, which is not 0, so it is allowed.
                if (maxMap[it.code] != 0) {
                    bean.shipTypeID = it.code
                    bean.shipType = it.name
                    // The count resets to 1 because the new type has its own limit.
                    bean.num = 1
                    if (type == 1) {
                        bean.money = it.data.gotDouble("money")
                    }
                    // Rebinds every row, so other pickers drop the newly taken type and the count
                    // limits refresh.
                    notifyDataSetChanged()
                } else {
                    toast("该类型船舶已被报完，无法报价")
                    // Clearing the type makes ok() refuse to submit until another type is picked.
                    bean.shipTypeID = ""
                    bean.shipType = ""
                    itemView.findViewById<KtFormSelectView>(R.id.formCarLen).text = ""
                    itemView.findViewById<KtFormSelectView>(R.id.formCarLen).code = ""
                }
            }
            if (type == 1) {
                itemView.findViewById<KtFormEditView>(R.id.formPrice).visibility = View.GONE
                itemView.findViewById<KtFormEditView>(R.id.formFixedPrice).visibility = View.VISIBLE
                itemView.findViewById<KtFormEditView>(R.id.formFixedPrice).getEditTextView().textSize = 18f
                itemView.findViewById<KtFormEditView>(R.id.formFixedPrice).setTextListener(HtmlCompat.fromHtml(
                    "<b>" + (if (bean.money != 0.0) {
                        // Whole values are shown without a fraction, e.g. 250.0 shows as "250",
                        // while 250.5 stays as it is.
                        if (bean.money - bean.money.toLong() == 0.0) bean.money.toLong().toString() else bean.money.toString()
                    } else "") + "</b>", HtmlCompat.FROM_HTML_MODE_LEGACY)) {
                    // Empty or unparseable input is stored as 0.0, which shows as a blank field on
                    // the next bind.
                    bean.money = try {
                        it.toDouble()
                    } catch (e: Exception) {
                        0.0
                    }
                }
            } else {
                itemView.findViewById<KtFormEditView>(R.id.formPrice).visibility = View.VISIBLE
                itemView.findViewById<KtFormEditView>(R.id.formFixedPrice).visibility = View.GONE
                itemView.findViewById<KtFormEditView>(R.id.formFixedPrice).getEditTextView().textSize = 15f
                itemView.findViewById<KtFormEditView>(R.id.formPrice).setTextListener(if (bean.money != 0.0) {
                    if (bean.money - bean.money.toLong() == 0.0) bean.money.toLong().toString() else bean.money.toString()
                } else "") {
                    bean.money = try {
                        it.toDouble()
                    } catch (e: Exception) {
                        0.0
                    }
                }
            }
            itemView.findViewById<SubAddView>(R.id.subAddAccount).minHint = "您至少需要选择一艘船"
            itemView.findViewById<SubAddView>(R.id.subAddAccount).maxHint = "您超出了该船舶最大需求数量了"
            // A row with no type, or a type missing from maxMap, gets a limit of 1.
            itemView.findViewById<SubAddView>(R.id.subAddAccount).max = maxMap[bean.shipTypeID] ?: 1
            itemView.findViewById<SubAddView>(R.id.subAddAccount).setOnChange(bean.num) {
                bean.num = it
            }
            itemView.findViewById<KtImageView>(R.id.buttonDelete).setOnClickListener {
                // At least one row is always kept.
                if (data.size <= 1) {
                    toast("您至少需要添加一种类型船舶")
                } else {
                    remove(holder.layoutPosition)
                    // Rebinding renumbers the row titles and gives the removed row's type back to
                    // the other pickers.
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quote)
        initView()
        initEvent()
        loadData()
    }

    /**
     * The "PAY_COMPLETE" bus message closes this screen.
     */
    override fun onBus(msg: String) {
        when (msg) {
            "PAY_COMPLETE" -> {
                finish()
            }
        }
    }

    override fun initView() {
        findViewById<KtFormEditView>(R.id.formBond).unit = "元/船"
        if (type == 1) findViewById<KtTitleView>(R.id.titleView).textTitleView.text = "一口价报价"
        else findViewById<KtTitleView>(R.id.titleView).textTitleView.text = "竞价报价"
        findViewById<KtRecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun initEvent() {
        findViewById<KtTextView>(R.id.buttonAddQuote).setOnClickListener {
            // Each type can be used by only one row, so there can be no more rows than types.
            if (adapter.data.size < originalList.size) {
                // Adds a blank row whose type is picked later in its picker.
                adapter.addData(Bean())
                adapter.notifyDataSetChanged()
            } else toast("您无法添加更多类型船舶了")
        }
        findViewById<KtImageView>(R.id.buttonProblem).setDelayClickListener {
            toast("履约保证金由订单发布人缴纳，运输完成后自动退还")
        }
        findViewById<Button>(R.id.buttonOk).setDelayClickListener {
            ok()
        }
    }

    override fun loadData() {
        apiOrder.quote3Info(id).okSuccess(base) {
            // originalList and maxMap are filled before setNewData so the first bindings can see
            // them.
            originalList = it.gotArray("lOrderWaterShip").toList()
            originalList.forEach {
                // If a shipTypeID appears twice, the later entry's count overwrites the earlier
                // one.
                maxMap[it.shipTypeID] = it.num
            }
            adapter.setNewData(it.gotArray("lOrderWaterQuotationShip").toList())
            // With no saved rows, one blank row is shown.
            if (adapter.data.isEmpty()) {
                adapter.setNewData(arrayListOf(Bean()))
            }
            findViewById<KtFormEditView>(R.id.formBond).text = it.gotDouble("earnestMoney").let {
                if (it != 0.0) {
                    if (it - it.toLong() == 0.0) it.toLong().toString() else it.toString()
                } else ""
            }
        }
    }

    private fun ok() {
        // Only the type is checked; a price of 0 passes this check.
        if (adapter.data.any { it.shipType.isEmpty() }) {
            toast("请选择船舶类型")
            return
        }
        // All rows are serialized with their money, shipTypeID, shipType and num fields.
        apiOrder.quote3(id, adapter.data.toJsonArrayString(), findViewById<KtFormEditView>(R.id.formBond).getStringOrHint()).okSuccess(base) {
            // When isPay is true, payment starts with kind 2 and the order id. Otherwise the
            // server message is shown and the screen closes after a delay.
            if (it.gotBoolean("isPay")) {
                pay(2, Json("id", id))
            } else {
                toast(it.msg)
                finish(1000)
            }
        }
    }

    /**
     * One quote row; the same shape parses the order's ship entries, where num is the available
     * count and money is the fixed price.
     */
    class Bean {
        var money = 0.0
        var shipTypeID = ""
        var shipType = ""
        var num = 1
    }

}
