package com.ld.item_card.bean

/**
 * operatingState starts at 0, which is none of the listed states 1 to 4.
 */
class Card3InfoBean {
    var name = ""  // 真实姓名
    var personalCard = ""  // 身份证正
    var personalCardAll = ""  // 身份证反
    var claimIDStr = ""  // 车牌号码
    var crewStatus = 0  // -1审核失败 0未审核 1审核成功
    var operatingState = 0     // 营运状态 1运营中 2已停运 3停运待启 4启运待停
    var isRemindCrew = false  // 是否提醒续证
    var isClaimCrew = false  // 是否需要认证
    var IMUserName = ""  // Im用户ID
    var profilePhotoUrl = ""  // Im用户头像
}
