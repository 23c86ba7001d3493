/*
 * A RecyclerView that shows a list of record items as a timeline, one row per Bean. Each
 * constructor calls initXML, which attaches uiAdapter and an empty-list view. Callers then fill
 * uiAdapter's data with Bean objects. For each row, convert draws the connecting lines and colors
 * the dot and title by itemStatus. It shows or hides the description, image, audit and address
 * blocks depending on whether the bean has that data, and a tap on the address opens
 * MapPositionActivity with the bean's coordinates.
 */
package com.ld.technology.station.ui.item4_trans_order.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.ld.library.selectlocation.MapPositionActivity
import com.ld.technology.station.R
import com.ld.technology.station.ui.pub.TransImageInfoListView
import com.lorsator.json_ext.gotDouble
import com.lorsator.json_ext.gotInt
import com.lorsator.json_ext.gotString
import com.lorsator.json_ext.isEmpty
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.list.QuickAdapter

import java.util.ArrayList

import org.json.JSONObject

class TransOrderRecordView : KtRecyclerView {
    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initXML()
    }

    /**
     * The cast runs only on first access, so a context that is not a BaseActivity throws
     * ClassCastException only at that point, not at construction.
     */
    private val activity: BaseActivity by lazy {
        context as BaseActivity
    }

    ///item 实体类
    class Bean {
        var itemStatus: Int = 0
        var title: String = ""
        var time: String = ""
        var message: ArrayList<String> = arrayListOf()
        var imgUrls: ArrayList<String> = arrayListOf()
        var latitude: Double = 0.0              //纬度
        var longitude: Double = 0.0             //经度
        var address: JSONObject = JSONObject()
        var btns: ArrayList<JSONObject> = arrayListOf()
        var auditData: JSONObject = JSONObject()
        var otherData: String = ""

        var messageString: String = ""      //文字描述（根据多行文字拼接出来的）
        var addressString: String = ""      //地址名称
        var auditUser: String = ""          //审核人姓名
        var auditStatus: Int = 0      //审核状态 status
        var auditStatusColor: String = ""   //审核状态颜色
        var auditStatusText: String = ""    //审核状态文字
        var auditRemark: String = ""        //审核意见
        var auditTime: String = ""          //审核时间

        /**
         * Fills the derived display fields from message, address and auditData, so it must run
         * after those raw fields are set; until then the derived strings stay empty and the
         * coordinates stay 0.0.
         */
        private fun init(data: JSONObject) {
            // For example, message ["Loaded", "Sealed"] becomes "Loaded\nSealed", which textDesc
            // shows as two lines.
            messageString = message.joinToString(separator = "\n")
            latitude = address.gotDouble("latitude")
            longitude = address.gotDouble("longitude")
            addressString = address.gotString("address")

            auditUser = auditData.gotString("auditUser")
            auditStatus = auditData.gotInt("auditStatus")
            auditStatusColor = auditData.gotString("auditStatusColor")
            auditStatusText = auditData.gotString("auditStatusText")
            auditRemark = auditData.gotString("auditRemark")
            // The audit time is read from the key "time" in auditData, not from "auditTime".
            auditTime = auditData.gotString("time")
        }
    }

    val uiAdapter = object : QuickAdapter<Bean>(R.layout.item_trans_order_record) {
        override fun View.convert(holder: BaseViewHolder, bean: Bean) {
            // The top line is hidden on the first row and the bottom line on the last row. With 3
            // items, row 0 shows only the bottom line, row 1 shows both and row 2 shows only the
            // top line; a single row shows neither.
            findViewById<View>(R.id.viewLineTop).visibility =
                if (holder.layoutPosition > 0) View.VISIBLE else View.GONE
            findViewById<View>(R.id.viewLineBottom).visibility =
                if (holder.layoutPosition < data.size - 1) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.textTitle).text = bean.title
            findViewById<TextView>(R.id.textTime).text = bean.time

            // itemStatus 2 uses the main color and 3 uses red; any other value, including the
            // default 0, gets a light gray dot and a black title. Every branch sets both colors
            // because recycled rows would otherwise keep the previous item's colors.
            if (bean.itemStatus == 2) {
                findViewById<KtFrameLayout>(R.id.viewPoint).setBackgroundColor(KtColor.main)
                findViewById<TextView>(R.id.textTitle).setTextColor(KtColor.main)
            } else if (bean.itemStatus == 3) {
                findViewById<KtFrameLayout>(R.id.viewPoint).setBackgroundColor(KtColor.red)
                findViewById<TextView>(R.id.textTitle).setTextColor(KtColor.red)
            } else {
                findViewById<KtFrameLayout>(R.id.viewPoint).setBackgroundColor(KtColor.grayLight)
                findViewById<TextView>(R.id.textTitle).setTextColor(KtColor.black)
            }

            // Visibility is decided by the raw message list, but the text comes from
            // messageString, which is only filled by init.
            findViewById<LinearLayout>(R.id.viewDesc).visibility =
                if (bean.message.isEmpty()) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.textDesc).text = bean.messageString
            findViewById<TransImageInfoListView>(R.id.imageListView).visibility =
                if (bean.imgUrls.isEmpty()) View.GONE else View.VISIBLE
            findViewById<TransImageInfoListView>(R.id.imageListView).data = bean.imgUrls

            findViewById<FrameLayout>(R.id.viewAudit).visibility =
                if (bean.auditData.isEmpty()) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.textAuditName).text = bean.auditUser
            findViewById<TextView>(R.id.textAuditStatus).text = bean.auditStatusText
            findViewById<TextView>(R.id.textAuditStatus).setTextColor(
                try {
                    // parseColor throws on a malformed color string; the fallback 0 is the ARGB
                    // value for fully transparent, so the status text is then not visible.
                    Color.parseColor(bean.auditStatusColor)
                } catch (e: Exception) {
                    0
                }
            )
            findViewById<TextView>(R.id.textAuditTime).text = bean.auditTime
            findViewById<KtTextView>(R.id.textAuditDesc).autoText = bean.auditRemark

            findViewById<KtFrameLayout>(R.id.viewAddress).visibility =
                if (bean.address.isEmpty()) View.GONE else View.VISIBLE
            // The address text is prefixed with three full-width spaces, which indent it within
            // the row.
            findViewById<KtTextView>(R.id.textAddress).text = "　　　" + bean.addressString
            // The listener is set again on every bind, so it always captures the bean currently
            // shown in this recycled row.
            findViewById<KtFrameLayout>(R.id.viewAddress).setDelayClickListener {
                this.openIntent(MapPositionActivity::class)
                    .putExtra("latitude", bean.latitude)
                    .putExtra("longitude", bean.longitude)
                    .putExtra("desc", bean.addressString)
                    .start()
            }
        }
    }

    private fun initXML() {
        adapter = uiAdapter
        // The empty view is inflated with no parent and is shown by the adapter whenever its data
        // list is empty.
        uiAdapter.emptyView = inflate(context, R.layout.layout_list_empty, null)
    }

}
