package com.ld.item_oil.adapter

import androidx.annotation.Keep

@Keep
class Oil2TransferBean {
    var id = "" // id
    var transferBatch = "" // 划拨批次
    var cardNo = "" // 油卡编号
    var customFlowNo = ""
    var transferType = "" // 类型 现金
    var amount = "" // 总成本/划拨金额
    var handleTime = ""
    /**
     * Only 4 counts as success; the adapter colours 0 and 6 alike red.
     */
    var status = 0 // 状态：0.处理中，4.成功，6.失败
    var statusTxt = ""
    var remark = "" // 备注
}
