/*
 * Fleet search result whose status fields decide the search screen's images and buttons.
 */
package com.ld.item_car.ui.car3.motorcade

class MotorcadeSearchBean {
    var status: Int = 0
    var fleetName: String = ""
    var mobile: String = ""
    var header: String = ""
    var operationStatus: Int = 1
    var fleetID: String = ""
}
