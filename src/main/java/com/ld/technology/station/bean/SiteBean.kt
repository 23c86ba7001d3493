/*
 * Describes a site with its coordinates, its address parts and the distance text. init builds a
 * navigation point from the latitude and longitude fields. It also builds two region labels, a
 * long one and a short one, and uses the harbor name for both when the data has one.
 */
package com.ld.technology.station.bean

import com.amap.api.navi.model.NaviLatLng
import com.lorsator.json_ext.gotString

import java.io.Serializable

import org.json.JSONObject

class SiteBean : Serializable {

    var id: String = ""
    var point: NaviLatLng = NaviLatLng()
    var typeID = 99
    var title: String = ""
    var type: String = ""
    var address: String = ""
    var province: String = ""
    var city: String = ""
    var area: String = ""
    var detailedAddress: String = ""
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var distance: String = ""


    var pcArea: String = ""
    var cArea: String = ""
    var isAddPrivate=false

    // The harbor name, when present, replaces the region text
    private fun init(data: JSONObject) {
        // The point is built from fields that are already set, not read from data, so latitude and
        // longitude must be assigned before init runs; otherwise the point is 0.0, 0.0.
        point = NaviLatLng(latitude, longitude)
        val harborName = data.gotString("harborName")
        pcArea =
                if (harborName.isEmpty()) {
                    "${province}-${city}-${area}"
                } else {
                    harborName
                }
        cArea =
                if (harborName.isEmpty()) {
                    "${city}-${area}"
                } else {
                    harborName
                }
    }



}
