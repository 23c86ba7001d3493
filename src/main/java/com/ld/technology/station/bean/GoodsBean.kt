/*
 * Turns one order JSON object into display fields for an order list entry: the time, the distance,
 * the loading window, a goods summary, the quotation method and status, and a list of route
 * titles. The highroad part is read when it is not empty. The water part is read only when the
 * highroad part is empty. If both parts are empty, every field except time keeps its default.
 */
package com.ld.technology.station.bean

import com.lorsator.json_ext.JsonArray
import com.lorsator.json_ext.gotArray
import com.lorsator.json_ext.gotDoubleString
import com.lorsator.json_ext.gotInt
import com.lorsator.json_ext.gotJson
import com.lorsator.json_ext.gotLong
import com.lorsator.json_ext.gotString
import com.lorsator.json_ext.isEmpty
import com.lorsator.json_ext.map
import com.lorsator.picker.util.XTime

import org.json.JSONArray
import org.json.JSONObject

class GoodsBean {

    var time: XTime = XTime()
    var quotationStatus: Int = 0
    var titleArray: JSONArray = JsonArray()
    var kilometers: String = ""
    var loadDuration: String = ""
    var goodInfo: String = ""

    var orderID: String = ""
    var orderNum: String = ""
    var lTranOrderAsk: JSONArray = JsonArray()
    var quotationMethod: Int = 0


    // Fills the derived fields from either the highroad or the water order part
    private fun init(data: JSONObject) {
        // The stored value is multiplied by 1000 before it is passed to XTime, so 1700000000
        // becomes 1700000000000.
        time = XTime(data.gotLong("insertTimeStamp") * 1000)
        val mOrderHighroad = data.gotJson("mOrderHighroad")
        val mOrderWater = data.gotJson("mOrderWater")
        // The highroad part is checked first, so when both parts are present the water part is
        // ignored.
        if (!mOrderHighroad.isEmpty()) {
            kilometers = mOrderHighroad.gotDoubleString("kilometers")
            lTranOrderAsk = mOrderHighroad.gotArray("lTranOrderAsk")
            // Joins the two dates with " - ", so a start of 2024-01-01 and an end of 2024-01-05
            // give "2024-01-01 - 2024-01-05".
            loadDuration = "${mOrderHighroad.gotString("shipmentStartDate")} - ${
                mOrderHighroad.gotString("shipmentEndDate")
            }"
            // Type, number and unit are joined, so Coal, 12.5 and t give "Coal丨12.5t".
            goodInfo =
                    "${mOrderHighroad.gotString("goodsTypeTitle")}丨${
                        mOrderHighroad
                                .gotDoubleString("goodsNumber")
                    }${mOrderHighroad.gotString("unitTypeTitle")}"
            quotationMethod = mOrderHighroad.gotInt("quotationMethod")
            // The status comes from the quotation object nested inside this order part, not from
            // the order part itself.
            quotationStatus =
                    mOrderHighroad.gotJson("mMyOrderHighroadQuotation")
                            .gotInt("quotationStatus")
            val jsonArray = mOrderHighroad.gotArray("lOrderHighroadLine")
            val lines = JSONArray()
            // The loop runs only when the line array is not null; otherwise titleArray becomes the
            // empty array made just above.
            if (jsonArray != null) {
                for (i in 0 until jsonArray.length()) {
                    // Each element is cast to JSONObject, and an element that is not an object
                    // throws ClassCastException.
                    val line = jsonArray.get(i) as JSONObject
                    // Each stop becomes "city-area", for example "Wuhan-Hongshan".
                    lines.put("${line.gotString("city")}-${line.gotString("area")}")
                }
            }
            titleArray = lines
        } else if (!mOrderWater.isEmpty()) {
            kilometers = mOrderWater.gotDoubleString("kilometers")
            lTranOrderAsk = mOrderWater.gotArray("lTranOrderAsk")
            loadDuration = "${mOrderWater.gotString("shipmentStartDate")} - ${
                mOrderWater.gotString("shipmentEndDate")
            }"
            goodInfo =
                    "${mOrderWater.gotString("goodsTypeTitle")}丨${
                        mOrderWater
                                .gotDoubleString("goodsNumber")
                    }${mOrderWater.gotString("unitTypeTitle")}"
            quotationMethod = mOrderWater.gotInt("quotationMethod")
            quotationStatus =
                    mOrderWater.gotJson("mMyOrderWaterQuotation")
                            .gotInt("quotationStatus")
            // Water routes are titled by each line's harborName through map, not by city-area
            // pairs.
            titleArray = mOrderWater.gotArray("lOrderWaterLine").map("harborName")
        }

    }
}
