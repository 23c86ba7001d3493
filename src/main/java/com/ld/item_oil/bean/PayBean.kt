/*
 * Holds one payment record as mutable fields: mostly strings, with num as a Double and tradeType
 * as an Int, defaulting to empty or zero.
 */
package com.ld.item_oil.bean

class PayBean{
    // id、title、oilSite、oilType、num、price、money、time、user、mobile、cardNo、orderNum
    var id =""
    var title =""
    var oilSite =""
    var oilType =""
    var num =0.0
    var orderNum =""
    var price =""
    var money =""
    var time =""
    var user =""
    var mobile =""
    var cardNo =""
    var remark =""
    var tradeType =0
    var plateNo = "" // 车牌
}
