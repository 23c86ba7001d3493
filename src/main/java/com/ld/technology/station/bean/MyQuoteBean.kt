/*
 * Holds one user's quotation figures. The count properties are worked out again on every read:
 * TransType chooses between the vehicle and ship counts, and the waiting count is the difference.
 */
package com.ld.technology.station.bean

import com.ld.library.util.TransType

class MyQuoteBean {
    var length: Double = 0.0
    var shipType: String = ""
    var checkedStatus: Int = 0
    var myVehCount: Int = 0
    var myShipCount: Int = 0

    var myVehAssignCount: Int = 0
    var myShipAssignCount: Int = 0
    var myMoney: Double = 0.0
    var lowMoney: Double = 0.0


    val myCount: Int
        get() {
            return TransType.int(myVehCount, 0, myShipCount)
        }
    val myAssignCount: Int
        get() {

            return TransType.int(myVehAssignCount, 0, myShipAssignCount)
        }
    val waitAccount: Int
        get() {

            // For example, 5 counted minus 3 assigned leaves 2 waiting.
            return myCount - myAssignCount
        }

}
