/*
 * Shows a confirmation dialog with a route map from start to end and the device's current address.
 * When the user confirms, it runs the stored callback only if the address text is not blank. The
 * location lookup and the route search both start as the view is built. Call show(ok) to register
 * the callback; a plain show() leaves it null, so confirming only closes the dialog.
 */
package com.ld.technology.station.ui.item1_goods.driver.trans

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView

import com.amap.api.location.AMapLocation
import com.amap.api.navi.model.NaviLatLng
import com.ld.library.selectlocation.LocationUtil
import com.ld.library.selectlocation.RouteMapView
import com.ld.technology.station.R
import com.lorsator.ktui.KtButton
import com.lorsator.ktui.KtImageView
import com.lorsator.mvp.BaseDialog
import com.lorsator.mvp.ext_view.setDelayClickListener

class GoodsTransDialog(activity: Activity, val title: String = "抵达始发地签到", val start: NaviLatLng, val end: NaviLatLng) : BaseDialog(activity, R.layout.dialog_goods_trans) {
    /**
     * Set by show(ok). While it is null, a confirm with an address simply cancels the dialog.
     */
    private var ok: (() -> Unit)? = null

    /**
     * Keeps the latest fix, but the confirm check reads only the address text.
     */
    private var location: AMapLocation? = null

    override fun ViewGroup.onView() {
        setAnimation()
        setCancelAfterDismiss()
        setCanceledOnTouchOutside(false)

        this.findViewById<KtImageView>(R.id.buttonCancel).setDelayClickListener {
            dismiss()
        }

        // Fills the address asynchronously. Until the callback arrives, textAddress keeps its
        // layout content.
        LocationUtil.location(activity) {
            location = it
            this.findViewById<TextView>(R.id.textAddress).text = it.address
        }

        this.findViewById<TextView>(R.id.textTitle).text = title

        this.findViewById<RouteMapView>(R.id.routeMapView).search(start, end)

        this.findViewById<KtButton>(R.id.buttonOk).setDelayClickListener {
            // Trimmed, so an address made only of whitespace counts as a failed location.
            val address = this.findViewById<TextView>(R.id.textAddress)?.text?.trim()?.toString()
                    ?: ""
            if (address.isEmpty()) {
                toast("定位失败，请允许APP定位并打开网络和GPS")
            } else {
                ok?.invoke()
                // Runs after the callback, so the caller acts first and then the dialog closes.
                cancel()
            }
        }
    }

    fun show(ok: () -> Unit) {
        this.ok = ok
        show()
    }

}
