/*
 * Holds one vehicle record as mutable fields that default to empty strings or zero, and is
 * Serializable as a single object.
 */
package com.ld.library.bean

import java.io.Serializable

class TransCarBean : Serializable {
    var id = ""
    var vehicleTypeID = ""
    var owner = ""
    var vehicleType = 0
    var carriageDriver = ""
    var plateColor= 0
    var plateNo = ""
    var mobilePhone = ""
    var collectionNo = ""
    /**
     * Tonnage is the only fractional field here.
     */
    var tonnage = 0.0
    var orderID = ""
    var quotationId = ""
    var index = ""
    var title = ""
    var inOffer = ""
    var price = ""
    var unit = ""

}
