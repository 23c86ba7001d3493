/*
 * Shows a route between the start and end NaviLatLng extras by handing both to the layout's
 * RouteMapView in onCreate.
 */
package com.ld.library.selectlocation

import android.os.Bundle
import com.amap.api.navi.model.NaviLatLng
import com.lorsator.mvp.BaseActivity
import com.lorsator.router.Router
import com.ld.library.R

@Router("mapRoute")
class MapRouteActivity : BaseActivity() {

    /**
     * The !! throws on first read in onCreate if the extra is missing.
     */
    private val start by lazy { intent.getParcelableExtra<NaviLatLng>("start")!! }
    private val end by lazy { intent.getParcelableExtra<NaviLatLng>("end")!! }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_route)
        findViewById<RouteMapView>(R.id.routeMapView).search(start, end)
    }
}
