/*
 * Mutable holder for a joined fleet's id, title, phone, photo and fleetID.
 */
package com.ld.item_car.bean

class JoinedMotorcadeBean {
    var id = ""
    var title = ""
    var mobilePhone = ""
    var profilePhotoUrl = ""
    var fleetID = ""
}
