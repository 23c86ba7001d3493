/*
 * Serializable owner-audit record nested in CarInfo, with empty defaults.
 */
package com.ld.item_car.ui.car

import java.io.Serializable

class CarOwnerAuditStatus : Serializable {
    var auditStatus: Int = 0
    var type: Int = 0
    var insertTime: String = ""
    var realOwner: String = ""
}
