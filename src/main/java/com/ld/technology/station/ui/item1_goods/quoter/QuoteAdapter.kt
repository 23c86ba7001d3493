/*
 * Binds each quotation row: a vehicle-length picker, a price field chosen by activity.type, a
 * count stepper and a delete button. Picker options come from activity.originalList, leaving out
 * types already held by other rows. Every edit writes straight into the row's Bean in data, which
 * the activity serializes when the quote is submitted. Choosing a type or deleting a row rebinds
 * every row, so the other rows' options, stepper limits and numbered titles stay current.
 */
package com.ld.technology.station.ui.item1_goods.quoter

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.chad.library.adapter.base.BaseViewHolder
import com.ld.technology.station.R
import com.ld.technology.station.view.SubAddView
import com.lorsator.json_ext.Json
import com.lorsator.json_ext.JsonArray
import com.lorsator.json_ext.gotDouble
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.custom.KtFormEditView
import com.lorsator.ktui.custom.KtFormSelectView
import com.lorsator.mvp.list.QuickAdapter
import org.json.JSONArray

class QuoteAdapter(private val activity: QuoteActivity, layoutRes: Int) :
    QuickAdapter<QuoteActivity.Bean>(layoutRes) {
    /**
     * Holds the most recently built options; each call to getSelectArray replaces it.
     */
    var selectArray: JSONArray = JsonArray()

    /**
     * Collects the types held by all rows, then keeps each original type that is either unused or
     * belongs to this row. Example: the original types are A, B and C, and the rows hold A and B;
     * the row holding A is offered A and C.
     */
    fun getSelectArray(bean: QuoteActivity.Bean): JSONArray {
        val hashSet = HashSet<String>()
        data.forEach {
            hashSet.add(it.vehicleTypeID)
        }
        selectArray = JsonArray()
        activity.originalList.forEach {
            if (!hashSet.contains(it.vehicleTypeID) || bean.vehicleTypeID == it.vehicleTypeID) {
                selectArray.put(
                    Json()
                        .put("text", it.length)
                        .put("value", it.vehicleTypeID)
                        .put("money", it.money)
                )
            }
        }
        return selectArray
    }

    @SuppressLint("SetTextI18n")
    override fun View.convert(holder: BaseViewHolder, bean: QuoteActivity.Bean) {
        findViewById<KtFormEditView>(R.id.formFixedPrice).title = "每辆运费"
        // Rows are numbered from 1 by their current position.
        findViewById<TextView>(R.id.textTitle).text = "报价车辆${holder.layoutPosition + 1}"
        findViewById<KtFormSelectView>(R.id.formCarLen).text = bean.length
        findViewById<KtFormSelectView>(R.id.formCarLen).code = bean.vehicleTypeID
        findViewById<KtFormSelectView>(R.id.formCarLen).data.put("money",bean.money)//车长额外携带费用
        findViewById<KtFormSelectView>(R.id.formCarLen).setSinglePicker(getSelectArray(bean)) {
            // A count of 0 for the chosen type means nothing is left to quote, so the row's type
            // and the view are cleared.
            val size = activity.maxMap[it.code]

            if(size==0){
                activity.toast("该类型车辆已被报完，无法报价")
                bean.vehicleTypeID = ""
                bean.length = ""
                findViewById<KtFormSelectView>(R.id.formCarLen).text = ""
                findViewById<KtFormSelectView>(R.id.formCarLen).code = ""
                return@setSinglePicker
            }
            bean.vehicleTypeID = it.code
            bean.length = it.name
            // The count resets to 1 because the previous count could be above the new type's
            // maximum.
            bean.num = 1
            if (activity.type == 1) {
                // In fixed-price mode the row takes the preset price carried by the chosen option.
                bean.money = it.data.gotDouble("money")//匹配一口价
            }
            // Rebinds every row so the other pickers drop this type and this row's stepper maximum
            // updates.
            notifyDataSetChanged()
        }
        // Fixed-price mode shows formFixedPrice in bold at 18; bidding mode shows formPrice and
        // resets formFixedPrice to 15.
        if (activity.type == 1) {
            findViewById<KtFormEditView>(R.id.formPrice).visibility = View.GONE
            findViewById<KtFormEditView>(R.id.formFixedPrice).visibility = View.VISIBLE
            findViewById<KtFormEditView>(R.id.formFixedPrice).getEditTextView().setTextSize(18f)
            // Uses the same formatting as the bond: 0 gives "", 2000.0 gives "2000" and 2000.5
            // gives "2000.5".
            findViewById<KtFormEditView>(R.id.formFixedPrice)
                .setTextListener(HtmlCompat.fromHtml("<b>${bean.money.let {
                    if(it==0.0){
                        ""
                    }else if(it-it.toLong()==0.0){
                        it.toLong().toString()
                    }else{
                        it.toString()
                    }
                }}</b>",0)) {
                    // Text that cannot be parsed is stored as a price of 0.0.
                    bean.money = try { it.toDouble() } catch (e: Exception) { 0.0 }
                }
        }else{
            findViewById<KtFormEditView>(R.id.formPrice).visibility = View.VISIBLE
            findViewById<KtFormEditView>(R.id.formFixedPrice).visibility = View.GONE
            findViewById<KtFormEditView>(R.id.formFixedPrice).getEditTextView().setTextSize(15f)
            findViewById<KtFormEditView>(R.id.formPrice)
                .setTextListener(bean.money.let {
                    if(it==0.0){
                        ""
                    }else if(it-it.toLong()==0.0){
                        it.toLong().toString()
                    }else{
                        it.toString()
                    }
                }) {
                    // Same parsing rule as in fixed-price mode: text that cannot be parsed becomes
                    // 0.0.
                    bean.money = try { it.toDouble() } catch (e: Exception) { 0.0 }
                }
        }
        findViewById<SubAddView>(R.id.subAddAccount).minHint = "您至少需要选择一辆车"
        findViewById<SubAddView>(R.id.subAddAccount).maxHint = "您超出了该车辆最大需求数量了"
        // The maximum is the order's required count for this type, or 1 when the row has no type
        // or the type is not in maxMap.
        findViewById<SubAddView>(R.id.subAddAccount).max = activity.maxMap[bean.vehicleTypeID] ?: 1
        // Starts the stepper at the row's count and writes each change back into bean.num.
        findViewById<SubAddView>(R.id.subAddAccount).setOnChange(bean.num) {
            bean.num = it
        }
        findViewById<KtImageView>(R.id.buttonDelete).setOnClickListener {
            // Refuses to delete the last row, so at least one row always remains.
            if (data.size <= 1) {
                activity.toast("您至少需要添加一种类型车辆")
            } else {
                // Removing the row frees its type for the other pickers, and the full refresh
                // renumbers the remaining titles.
                remove(holder.layoutPosition)
                notifyDataSetChanged()
            }
        }
    }
}
