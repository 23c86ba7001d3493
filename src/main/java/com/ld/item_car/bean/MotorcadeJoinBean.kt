/*
 * Mutable join record holder; state and status default to 0 and strings to empty.
 */
package com.ld.item_car.bean

class MotorcadeJoinBean {
    var state = 0
    var status = 0
    var id = ""
    var title = ""
    var profilePhotoUrl = ""
    var mobilePhone = ""
    var fleetID = ""
}
