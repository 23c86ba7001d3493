/*
 * Shows an order's route details: it inflates a fixed layout, sets the section titles, and fills
 * in the order number, loading and unloading windows, route stops and mileage from a JSON order.
 * setData passes the route array to LineInfoListView. That list is then the shared source of start
 * and end sites for getStartSite, getEndSite, the distance callback and both buttons. The distance
 * from the device's current position to the start site is filled in later, once LocationUtil
 * reports a location, and that same callback sets isLocation. The sites therefore reflect whatever
 * route setData last passed in.
 */
package com.ld.technology.station.ui.item1_goods.quoter.info_view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.ld.library.selectlocation.LocationUtil
import com.ld.library.selectlocation.MapGuideUtil
import com.ld.library.selectlocation.MapRouteActivity
import com.ld.library.util.TransType
import com.ld.technology.station.R
import com.ld.technology.station.bean.SiteBean
import com.ld.technology.station.view.LineInfoListView
import com.lorsator.json_ext.gotArray
import com.lorsator.json_ext.gotDoubleString
import com.lorsator.json_ext.gotString
import com.lorsator.json_ext.toList
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_view.setDelayClickListener

import org.json.JSONObject

class OrderLinesView : FrameLayout {
    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initXML()
    }

    /**
     * Every constructor calls this, so the layout is inflated before any findViewById lookup. Each
     * title is set to one of two wordings picked by TransType.text.
     */
    private fun initXML() {
        inflate(context, R.layout.view_order_lines, this)
        findViewById<TextView>(R.id.textTitle1).setText(TransType.text("线路信息", "", "航线信息"))
        findViewById<TextView>(R.id.textTitle2).setText(TransType.text("距始发地约", "", "距始发港约"))
        findViewById<TextView>(R.id.textTitle3).setText(TransType.text("去始发地", "", "去始发港"))
        findViewById<TextView>(R.id.textTitle4).setText(TransType.text("预估里程", "", "预估海里"))
    }

    fun getStartSite(): SiteBean {
        return findViewById<LineInfoListView>(R.id.lineInfoListView).startSite
    }

    fun getEndSite(): SiteBean {
        return findViewById<LineInfoListView>(R.id.lineInfoListView).endSite
    }

    /**
     * Only this class can set it, and only inside the location callback in setData. So false means
     * no position has arrived since the view was created.
     */
    var isLocation = false
        private set

    // Truncates to two decimals and drops a zero fraction.
    private fun formatDistance(value: Double): String {
        if (value == 0.0) return "0"
        // Multiplying by 100 and converting to Long truncates rather than rounds. For example,
        // 12.345 gives 1234.5, then 1234, then 12.34, which prints as "12.34". A value of 5.0
        // gives 5.0 with no fraction, so it prints as "5".
        val rounded = (value * 100).toLong() / 100.0
        val whole = rounded.toLong()
        return if (rounded - whole == 0.0) whole.toString() else rounded.toString()
    }

    fun setData(order: JSONObject) {
        findViewById<TextView>(R.id.textOrderNum).text = order.gotString("orderNum")
        findViewById<TextView>(R.id.textLoadTime).text =
            "${order.gotString("shipmentStartDate")} 至 ${order.gotString("shipmentEndDate")}"
        findViewById<TextView>(R.id.textUnloadTime).text =
            "${order.gotString("unloadStartDate")} 至 ${order.gotString("unloadEndDate")}"
        // The route list is filled before the location request starts, so the callback's startSite
        // belongs to this order. The JSON array key is chosen by TransType.text.
        findViewById<LineInfoListView>(R.id.lineInfoListView).setData(
            order.gotArray(
                TransType.text(
                    "lOrderHighroadLine",
                    "",
                    "lOrderWaterLine"
                )
            ).toList(SiteBean::class.java)
        )

        // This cast throws unless the view's context is an Activity. Each setData call starts
        // another location request.
        LocationUtil.locationAndCache(context as Activity) {
            isLocation = true
            findViewById<TextView>(R.id.textStartMeters).text =
                if (TransType.type != 3) {
                    val distance = findViewById<LineInfoListView>(R.id.lineInfoListView).startSite
                    "${
                        formatDistance(
                            AMapUtils.calculateLineDistance(
                                LatLng(it.latitude, it.longitude),
                                LatLng(distance.latitude, distance.longitude)
                            ) / 1000.0
                        )
                    }km"
                } else {
                    val distance = findViewById<LineInfoListView>(R.id.lineInfoListView).startSite
                    "${
                        formatDistance(
                            AMapUtils.calculateLineDistance(
                                LatLng(it.latitude, it.longitude),
                                LatLng(distance.latitude, distance.longitude)
                            ) / 1852.0
                        )
                    }nm"
                }
        }
        // The order's "kilometers" value is shown as given, with no conversion. Only the unit
        // suffix changes.
        findViewById<TextView>(R.id.textDurationMeters).text =
            order.gotDoubleString("kilometers") + TransType.text(
                "km",
                "",
                "nm"
            )
        // Sites are read when the button is tapped, so navigation always uses the most recent
        // route. Each setData call replaces both click listeners.
        findViewById<KtLinearLayout>(R.id.buttonStartNav).setDelayClickListener {
            MapGuideUtil.gotoGuide(
                context,
                findViewById<LineInfoListView>(R.id.lineInfoListView).startSite.latitude,
                findViewById<LineInfoListView>(R.id.lineInfoListView).startSite.longitude
            )
        }
        findViewById<KtLinearLayout>(R.id.buttonRoute).setOnClickListener {
            openIntent(MapRouteActivity::class)
                .putExtra(
                    "start",
                    findViewById<LineInfoListView>(R.id.lineInfoListView).startSite.point
                )
                .putExtra("end", findViewById<LineInfoListView>(R.id.lineInfoListView).endSite.point)
                .start()
        }
    }
}
