/*
 * Mutable holder for one vehicle's data: plate, three licence groups plus special equipment, each
 * with audit status, count of other entries and expiry days, then insurance and ownership details.
 */
package com.ld.item_car.ui.car

class CarInfo {
    /** 车牌号  **/
    var plateNo: String = ""
    /**
     * Defaults to 2, unlike the other integers, which start at 0.
     */
    var plateColor: Int = 2
    var vehicleTypeID: Int = 0

    var auditStatus_carLicense: Int = 0
    var otherCarLicenseCount: Int = 0
    var expireDay_carLicense: Int = 0

    var auditStatus_carTransportlicense: Int = 0
    var otherCarTransportlicenseCount: Int = 0
    var expireDay_carTransportlicense: Int = 0

    var auditStatus_carOperatinglicense: Int = 0
    var otherCarOperatinglicenseCount: Int = 0
    var expireDay_carOperatinglicense: Int = 0

    var auditStatus_carSpecialequipment: Int = 0
    var otherCarSpecialequipmentCount: Int = 0
    var expireDay_carSpecialequipment: Int = 0

    var insuranceStatus: Int = 0
    var insuranceDay: Int = 0

    /**
     * Starts as an empty nested object rather than null, so its fields can be read without null
     * checks.
     */
    var carOwnerAuditStatus = CarOwnerAuditStatus()
    var carOwnerTips: String = ""
    var isOwner: Boolean = false
    var joinedFleetCount: Int = 0
}
