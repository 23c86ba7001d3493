package com.ld.item_card.bean

/**
 * documentType and operatingState start at 0, outside their listed codes; both review statuses
 * start at 0, meaning not reviewed.
 */
class CardInfoBean {
    var name = ""  // 真实姓名
    var personalCard = ""  // 身份证正
    var personalCardAll = ""  // 身份证反
    var imgUrlName = ""  // 证驾照
    var claimIDStr = ""  // 车牌号码
    var driverLicenseStatus = 0  // -1审核失败 0未审核 1审核成功
    var qualificationsStatus = 0  // -1审核失败 0未审核 1审核成功
    var documentType = 0     // 证件类型 1 道路从业资格证 2 道路运输证
    var operatingState = 0     // 营运状态 1运营中 2已停运 3停运待启 4启运待停
    var isRemindDriverLicense = false  // 是否提醒续证
    var isRemindQualifications = false  // 是否提醒续证
    var isClaimDriverLicense = false  // 是否需要认证
    var isClaimQualifications = false  // 是否需要认证
    var IMUserName = ""  // Im用户ID
    var profilePhotoUrl = ""  // Im用户头像
}
