/*
 * Holds one ship record as mutable fields that default to empty strings or zero; Serializable lets
 * Java serialization write a whole instance as one object.
 */
package com.ld.library.bean

import java.io.Serializable

class TransCar3Bean : Serializable {
    var id = ""
    var shipBookStatus = 0
    var owner = ""
    var tonnage = 0.0
    var carriageUser = ""
    var carriageUserPhone = ""
    var collectionNo = ""
    var airlineSegment = ""
    var shipTypeID = ""
    var shipType = ""
    var imo = ""
    var usableState = 0
    var orderID = ""
    var quotationId = ""
    var unuseMsg = ""
    var index = ""
    var shipName = ""
    var title = ""
    var inOffer = ""
    /**
     * Price is kept as a String, not a number.
     */
    var price = ""
    var unit = ""

}
