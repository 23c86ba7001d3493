/*
 * Plain mutable record of a car owner's status, contact details, header and IMUserName.
 */
package com.ld.item_car.ui.car.owner

class CarOwnerBean {
    var status = 0
    var name = ""
    var mobile = ""
    var header = ""
    var operationStatus = 1
    var statusTxt = ""
    var IMUserName = ""
}
