/*
 * Holds one transport order as a serializable set of mutable fields and derives a display status
 * text and colour from them. Both derived properties test signStatus first, so while signStatus is
 * 0, tranStatus is ignored.
 */
package com.ld.technology.station.bean

import com.lorsator.ktui.util.KtColor
import java.io.Serializable

class TransOrder3Bean : Serializable {

    var amount = 0.0
    var quotationMethod = 0
    var signStatus = 0
    var tranStatus = 0
    var id = ""
    var orderNum = ""
    var sysTranNum = ""
    var shipType = ""
    var shipName = ""
    var captainName = ""
    var captainPhone = ""
    var signStatusStr = ""
    var tranStatusStr = ""
    var name = ""
    var mobilePhone = ""
    var quotationMethodStr = ""
    var unitTypeTitle = ""

    /**
     * Recomputed on each read: signStatus 0 gives signStatusStr, any other value gives
     * tranStatusStr.
     */
    val statusTxt: String
        get() = if (signStatus == 0) {
            signStatusStr
        } else {
            tranStatusStr
        }

    val statusColor: Int
        get() = if (signStatus == 0) {
            0xfffeca57.toInt()
        } else {
            // Codes other than 1, 2, 3, 4 and 99 fall back to KtColor.text.
            when (tranStatus) {
                1 -> 0xff54a0ff.toInt()
                2 -> 0xff10ac84.toInt()
                3 -> 0xff00d2d3.toInt()
                4 -> 0xff2d985c.toInt()
                99 -> 0xfff4665c.toInt()
                else -> KtColor.text
            }
        }
}
