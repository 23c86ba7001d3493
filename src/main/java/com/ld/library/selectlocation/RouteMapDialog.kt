/*
 * Shows the route from start to end in a RouteMapView; the search begins when onView builds the
 * content.
 */
package com.ld.library.selectlocation

import android.app.Activity
import android.view.ViewGroup
import com.amap.api.navi.model.NaviLatLng
import com.lorsator.ktui.KtImageView
import com.lorsator.mvp.BaseDialog
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.ld.library.R

class RouteMapDialog(activity: Activity, val start: NaviLatLng, val end: NaviLatLng) :
    BaseDialog(activity, R.layout.dialog_route_map) {

    override fun ViewGroup.onView() {
        setAnimation()
        setCancelAfterDismiss()
        // A touch outside the dialog does not close it, so the cancel button is the on-screen way
        // to dismiss it.
        setCanceledOnTouchOutside(false)
        this.findViewById<KtImageView>(R.id.buttonCancel).setDelayClickListener {
            dismiss()
        }
        this.findViewById<RouteMapView>(R.id.routeMapView).search(start, end)
    }
}
