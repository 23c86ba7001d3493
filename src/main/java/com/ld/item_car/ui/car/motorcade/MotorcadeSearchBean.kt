/*
 * Holds one fleet search result; its fields default to empty strings and zero.
 */
package com.ld.item_car.ui.car.motorcade

class MotorcadeSearchBean {
    var status = 0
    var fleetName = ""
    var mobile = ""
    var header = ""
    var operationStatus = 1//操作状态   1-去加盟  2-已申请  3-已加入
    var fleetID = ""
}
