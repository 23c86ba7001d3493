/*
 * Holds the pick-info fields that Car3PickInfoActivity reads.
 */
package com.ld.item_car.ui.car3.select

class CarPickInfo {
    var canClaim = false
    var vehicleTypeID = 0
    var plateNo = ""
    var plateColor = 2
    var owner = ""
}
