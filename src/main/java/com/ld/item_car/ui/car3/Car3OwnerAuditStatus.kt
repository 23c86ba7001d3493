/*
 * Serializable holder for an owner's audit status, type and insert time.
 */
package com.ld.item_car.ui.car3

import java.io.Serializable

class Car3OwnerAuditStatus : Serializable {
    var auditStatus = 0
    var type = 0
    var insertTime = ""
}
