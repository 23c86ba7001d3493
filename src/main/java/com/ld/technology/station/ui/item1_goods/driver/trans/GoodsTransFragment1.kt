/*
 * Shows one freight trip's route map, its destination and a timeline of check-in and
 * abnormal-event records, and lets the driver navigate, report an abnormal event or check in on
 * arrival at the destination. All data comes from fields on the host GoodsTransActivity: loadData
 * turns its receipt, abnormal and confirm JSON into Bean rows, and the QuickAdapter binds each row
 * into an item view. The check-in path runs from the OK button to a confirmation dialog, then to
 * an order API call chosen by TransType.type, and on success refreshes GoodsTransActivity.
 */
package com.ld.technology.station.ui.item1_goods.driver.trans

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.ld.library.selectlocation.LocationUtil
import com.ld.library.selectlocation.MapGuideUtil
import com.ld.library.selectlocation.MapPositionActivity
import com.ld.library.selectlocation.RouteMapView
import com.ld.library.util.TransType
import com.ld.library.util.okSuccess
import com.ld.technology.station.R
import com.ld.technology.station.ui.pub.TransImageInfoListView
import com.lorsator.json_ext.gotArray
import com.lorsator.json_ext.gotDouble
import com.lorsator.json_ext.gotString
import com.lorsator.json_ext.isEmpty
import com.lorsator.json_ext.toList
import com.lorsator.ktui.GLIDE_OPTION
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.KtUi
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseFragment
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.list.QuickAdapter
import com.lorsator.mvp.util.SystemUtil
import com.lorsator.mvp.util.updatePage
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOrder
import org.json.JSONObject

/**
 * Registered under the route key "goodsTrans1"; it is only meaningful when hosted by
 * GoodsTransActivity, because goodsActivity casts root to that type.
 */
@Router("goodsTrans1")
class GoodsTransFragment1 : BaseFragment() {

    /**
     * Lazy so the cast runs on first use, after the fragment is attached; if the host is another
     * activity, that first access throws ClassCastException.
     */
    private val goodsActivity by lazy { root as GoodsTransActivity }

    override fun getLayout() = R.layout.fragment_goods_trans_1

    override fun onCreated(savedInstanceState: Bundle?) {
        initView()
        initEvent()
    }

    /**
     * Reads the host's current state each time it runs and replaces the whole adapter data, so
     * calling it again does not add duplicate rows.
     */
    override fun loadData() {
        requireView().findViewById<TextView>(R.id.textEndTitle).text = goodsActivity.endSite.title
        requireView().findViewById<TextView>(R.id.textEndPointAddress).text =
            goodsActivity.endSite.address
        requireView().findViewById<RouteMapView>(R.id.routeMapView)
            .search(goodsActivity.startSite.point, goodsActivity.endSite.point)
        // Rows keep a fixed order: the receipt record if present, then every abnormal record in
        // array order, and the confirm record last.
        val list = ArrayList<Bean>()
        // The receipt row is added only when orderReceiptData has content; an empty object adds
        // nothing.
        if (!goodsActivity.orderReceiptData.isEmpty()) {
            list.add(Bean(goodsActivity.orderReceiptData))
        }
        // A null abnormal array adds no rows; each element is cast to JSONObject, so a non-object
        // element throws.
        goodsActivity.orderAbnormalData?.let {
            for (i in 0 until it.length()) {
                list.add(Bean(it.get(i) as JSONObject))
            }
        }
        // The confirm record is always added, even when empty, so the list holds at least one row.
        list.add(Bean(goodsActivity.orderConfirmData))
        adapter.setNewData(list)
        // Once the host's step is above 2, the bottom bar is hidden; at 2 or below it stays
        // visible.
        if (goodsActivity.step > 2) {
            toInfo()
        }
    }

    override fun initView() {
        requireView().findViewById<KtRecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.emptyView = layoutInflater.inflate(R.layout.layout_list_empty, null)
        requireView().findViewById<RouteMapView>(R.id.routeMapView)
            .ignoreSlide(requireView().findViewById<ScrollView>(R.id.scrollView))
    }

    override fun initEvent() {
        requireView().findViewById<KtTextView>(R.id.buttonEndNav).setDelayClickListener {
            MapGuideUtil.gotoGuide(
                goodsActivity,
                goodsActivity.endSite.point.latitude,
                goodsActivity.endSite.point.longitude
            )
        }
        requireView().findViewById<Button>(R.id.buttonError).setDelayClickListener {
            openIntent(GoodsTransErrorActivity::class)
                .putExtra("id", goodsActivity.id)
                .start()
        }
        requireView().findViewById<Button>(R.id.buttonOk).setDelayClickListener {
            ok()
        }
    }

    private val adapter = object : QuickAdapter<Bean>(R.layout.item_goods_record) {
        override fun View.convert(holder: BaseViewHolder, bean: Bean) { val itemView = this
            // The connecting line shows on every row but the last, e.g. with 3 rows, positions 0
            // and 1 show it and position 2 hides it.
            itemView.findViewById<View>(R.id.viewLine).visibility =
                if (holder.layoutPosition < data.size - 1) View.VISIBLE
                else View.GONE
            itemView.findViewById<TextView>(R.id.textTitle).apply {
                text = bean.title
                // Only rows built from an abnormal record get this title, so only those are drawn
                // in red.
                if (bean.title == "异常")
                    setTextColor(KtColor.red)
                else
                    setTextColor(KtColor.text)
            }
            itemView.findViewById<TextView>(R.id.textTime).text = bean.insertTime
            // The icon string picks a load path by prefix: http or file is loaded as given, a
            // leading slash is joined to KtUi.baseUrl, a leading # is a colour, and anything else
            // is a mipmap resource name.
            itemView.findViewById<ImageView>(R.id.imageIcon).apply {
                if (bean.icon.startsWith("http") || bean.icon.startsWith("file:")) {
                    if (this is KtImageView) {
                        if (bean.icon.startsWith("file:")) this.setPathString(bean.icon)
                        else this.setUrlString(bean.icon)
                    }
                    Glide.with(this).setDefaultRequestOptions(GLIDE_OPTION)
                        .load(bean.icon)
                        .dontAnimate()
                        .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                        .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                        .into(this)
                } else if (bean.icon.startsWith("/")) {
                    // For example, "/img/a.png" becomes KtUi.baseUrl followed by "/img/a.png"
                    // before loading.
                    val url = KtUi.baseUrl + bean.icon
                    if (this is KtImageView) {
                        if (url.startsWith("file:")) this.setPathString(url)
                        else this.setUrlString(url)
                    }
                    Glide.with(this).setDefaultRequestOptions(GLIDE_OPTION)
                        .load(url)
                        .dontAnimate()
                        .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                        .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                        .into(this)
                } else if (bean.icon.startsWith("#")) {
                    // An unparsable colour falls back to 0, which as an ARGB int is fully
                    // transparent.
                    var colors: Int = try {
                        Color.parseColor(bean.icon)
                    } catch (e: Exception) {
                        0
                    }
                    setImageDrawable(ColorDrawable(colors))
                } else {
                    // Beans built from JSON always set icon to a resource name, so they reach this
                    // branch; errors from the lookup or load are swallowed and the image is left
                    // as it was.
                    try {
                        setImageResource(
                            context.resources.getIdentifier(
                                bean.icon, "mipmap",
                                context.packageName
                            )
                        )
                    } catch (e: Exception) {

                    }
                }
            }
            // The waybill section is hidden when tranNum is empty, while its text and copy
            // listener are still bound.
            itemView.findViewById<LinearLayout>(R.id.viewTranNum).visibility =
                if (bean.tranNum.isNotEmpty()) View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.textTranNum).text = "运单号：${bean.tranNum}"
            itemView.findViewById<KtTextView>(R.id.buttonCopyTranNum).setOnClickListener {
                SystemUtil.copyToClipboard(goodsActivity, bean.tranNum)
            }
            itemView.findViewById<TextView>(R.id.textRemark).apply {
                visibility = if (bean.remark.isNotEmpty()) View.VISIBLE else View.GONE
                text = bean.remark
            }
            itemView.findViewById<TransImageInfoListView>(R.id.imageListView).apply {
                // The image list is hidden when empty but still receives the empty list, so a
                // recycled view does not show an earlier row's images.
                visibility = if (bean.images.isEmpty()) View.GONE else View.VISIBLE
                setData(bean.images)
            }
            // The address is indented with full-width spaces.
            itemView.findViewById<KtTextView>(R.id.textAddress).text =
                "${"　　　"}${bean.address}"
            // Opens the map position screen with this row's coordinates and address; for rows
            // without coordinates in their JSON, latitude and longitude are whatever gotDouble
            // returned.
            itemView.findViewById<KtFrameLayout>(R.id.viewAddress)
                .setDelayClickListener {
                    itemView.openIntent(MapPositionActivity::class)
                        .putExtra("latitude", bean.latitude)
                        .putExtra("longitude", bean.longitude)
                        .putExtra("desc", bean.address)
                        .start()
                }
        }
    }


    /**
     * One timeline row; the no-argument constructor gives an empty row with coordinates of 0.0.
     */
    class Bean {
        var icon = ""
        var title = ""
        var tranNum = ""
        var remark = ""
        var images = arrayListOf<String>()
        var address = ""
        var insertTime = ""
        var latitude = 0.0
        var longitude = 0.0

        constructor() {
            icon = ""
            title = ""
            tranNum = ""
            remark = ""
            images = arrayListOf()
            address = ""
            insertTime = ""
        }

        /**
         * The row kind is decided by which key is present, checked in order: receiptImg first,
         * then abnormalType, otherwise a start-site arrival.
         */
        @Suppress("UNCHECKED_CAST")
        constructor(json: JSONObject) {
            icon = ""
            title = ""
            tranNum = ""
            remark = ""
            images = arrayListOf()
            address = ""
            insertTime = ""
            // A receipt record shows two images, receiptImg then emptyImg, in that order.
            if (json.has("receiptImg")) {
                icon = "icon_goods_trans_icon_end"
                title = "抵达目的地"
                images = arrayListOf(
                    json.gotString("receiptImg"),
                    json.gotString("emptyImg")
                )
            } else if (json.has("abnormalType")) {
                // The remark joins the abnormal type and the note on two lines, e.g. abnormalType
                // "A" and remark "B" give the type label with A, a newline, then the note label
                // with B.
                icon = "icon_goods_trans_icon_error"
                title = "异常"
                images = json.gotArray("imgUrl").toList(String::class.java)
                remark = "异常类型：${json.gotString("abnormalType")}" +
                        "\n" +
                        "备注说明：${json.gotString("remark")}"
            } else {
                // A start-site record shows a single image taken from imgUrl.
                icon = "icon_goods_trans_icon_start"
                title = "抵达始发地"
                images = arrayListOf(json.gotString("imgUrl"))
            }
            // These fields are read for every kind of record after the kind-specific ones.
            tranNum = json.gotString("tranNum")
            latitude = json.gotDouble("latitude")
            longitude = json.gotDouble("longitude")
            address = json.gotString("address")
            insertTime = json.gotString("insertTime")
        }
    }

    /**
     * Hides only the bottom bar; the list and map stay visible.
     */
    private fun toInfo() {
        requireView().findViewById<LinearLayout>(R.id.viewBottom).visibility = View.GONE
    }

    /**
     * The dialog gets the start and end points; the sign-in request runs only from its show
     * callback, so nothing is sent unless the dialog calls it.
     */
    private fun ok() {
        GoodsTransDialog(
            goodsActivity,
            "抵达目的地签到",
            goodsActivity.startSite.point,
            goodsActivity.endSite.point
        ).show {
            // The request uses LocationUtil.now at the moment the callback runs, not at the moment
            // the button was pressed; a type other than 1 or 3 sends nothing.
            when (TransType.type) {
                3 -> {
                    apiOrder.sign3End(
                        goodsActivity.id,
                        LocationUtil.now.address, LocationUtil.now.latitude, LocationUtil.now.longitude
                    )
                        .okSuccess(base) {
                            // On success the server message is shown and GoodsTransActivity is
                            // asked to refresh, which is how the new check-in record reaches this
                            // list.
                            toast(it.msg)
                            updatePage(GoodsTransActivity::class)
                        }
                }
                1 -> {
                    apiOrder.signEnd(
                        goodsActivity.id,
                        LocationUtil.now.address, LocationUtil.now.latitude, LocationUtil.now.longitude
                    )
                        .okSuccess(base) {
                            toast(it.msg)
                            updatePage(GoodsTransActivity::class)
                        }
                }
            }
        }
    }
}
