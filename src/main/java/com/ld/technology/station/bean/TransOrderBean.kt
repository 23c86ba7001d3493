/*
 * Holds one vehicle transport order as serializable mutable fields and derives a display status
 * text and colour from signStatus and tranStatus. An unsigned order (signStatus 0) gets
 * signStatusStr and a fixed colour, whatever its tranStatus.
 */
package com.ld.technology.station.bean

import com.lorsator.ktui.util.KtColor
import java.io.Serializable

class TransOrderBean : Serializable {

    var amount = 0.0
    var colorType = 0
    var quotationMethod = 0
    var signStatus = 0
    var tranStatus = 0
    var vehicleType = 0.0
    var id = ""
    var orderNum = ""
    var sysTranNum = ""
    var plateNo = ""
    var driverName = ""
    var driverPhone = ""
    var colorTypeStr = ""
    var signStatusStr = ""
    var tranStatusStr = ""
    var name = ""
    var mobilePhone = ""
    var quotationMethodStr = ""
    var unitTypeTitle = ""

    val statusTxt: String
        get() = if (signStatus == 0) {
            signStatusStr
        } else {
            tranStatusStr
        }

    /**
     * Hex literals above Int.MAX_VALUE are Longs, so toInt keeps the low 32 ARGB bits, giving a
     * negative Int.
     */
    val statusColor: Int
        get() = if (signStatus == 0) {
            0xfffeca57.toInt()
        } else {
            when (tranStatus) {
                1 -> 0xff54a0ff.toInt()
                2 -> 0xff10ac84.toInt()
                3 -> 0xff00d2d3.toInt()
                4 -> 0xff2d985c.toInt()
                // Any tranStatus outside 1 to 4 and 99 uses KtColor.text.
                99 -> 0xfff4665c.toInt()
                else -> KtColor.text
            }
        }
}
