/*
 * Plain holder of audit state: a status and an extra-archive count for each of three ship
 * certificates, owner audit details, an owner flag, a joined-fleet count and tip text.
 */
package com.ld.item_car.ui.car3

class Car3Info {
    //船舶国籍证书
    var auditStatus_shipNationality = 0

    //其它船舶国籍证书的档案数量
    var otherShipNationalityCount = 0

    //船舶营运证
    var auditStatus_shipTrading = 0

    //其它船舶营运证的档案数量
    var otherShipTradingCount = 0

    //船舶检验簿
    var auditStatus_shipBook = 0

    //其它船舶检验簿的档案数量
    var otherShipBookCount = 0

    //船东认证审核信息
    var carOwnerAuditStatus = Car3OwnerAuditStatus()

    //是否是船东
    var isOwner = false

    var joinedFleetCount = 0

    var carOwnerTips = ""

}
