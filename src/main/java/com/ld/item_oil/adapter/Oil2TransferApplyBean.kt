/*
 * Holds one transfer application record as mutable fields with empty or zero defaults. @Keep stops
 * code shrinking from removing or renaming the class and its fields.
 */
package com.ld.item_oil.adapter

import androidx.annotation.Keep

@Keep
class Oil2TransferApplyBean {
    var id = ""
    var orgTitle = "" // 代付企业名
    var oilCardNo = "" // 油卡编号
    var transferType = "" // 类型 现金
    var amount = "" // 总成本/划拨金额
    var auditResultTxt = "" // 审核结果
    var auditResult = 0 // 状态：0:待审核，1:通过，2:未通过
    var auditUserID = ""
    var auditTime = ""
    var auditRemark = ""
    var remark = "" // 备注
    var insertTime = ""
    var insertUserID = ""
}
