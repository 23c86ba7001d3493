package com.ld.library.bean

/**
 * status has a private setter, so code outside this class can read it but never assign it.
 */
class BankcardBean {
    var id = ""
    var icon = ""
    var color = ""
    var bankName = ""
    var accountName = ""  //绑定银行卡时的开户名
    var accountNumber = ""
    var accountNumberPoint = ""
    var status: Int = 0  //提现账户的状态值（1为待审，2为正常，3为审核拒绝，4为冻结）
        private set

    var actualRelation = 1  //1-暂时没用了，2-车主老板，3-实际受益人


    var isNow = false
    var isDefault = false  //是否是默认的提现账户
    var claimState = 0  //提现过程中的索赔状态值： 1-索赔中提现（该提现记录变待审核） 2-索赔成功提现（该提现记录审核通过） 3-索赔失败提现（该提现记录审核失败） 4-提现冻结中（该提现记录被标记为审核失败，但不会展示原因） 5-流失个金追回财辆申请
    var isVisible = false  //提现账户的状态 为1，2，3时为true
}
