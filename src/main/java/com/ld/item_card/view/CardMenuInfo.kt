package com.ld.item_card.view

import com.lorsator.json_ext.JsonName

class CardMenuInfo {

    // 0 未认证 1 等待认证 2 已认证
    var isAuthentication = 0

    @JsonName("personalCardStatus")
    var status1 = 0  //个人卡状态 0-正常 1-被他人注册

    @JsonName("driverLicenseStatus")
    var status2 = 0  //驾驶证状态

    @JsonName("qualificationsStatus")
    var status3 = 0  //从业资格证状态
    var carStatus = 0  //1-待审核 2-已添加 其他-未添加
    var fleetStatus = 0  ////0-未加入船队 1-已在船队
    var bandCardCount = 0  //名片绑定数量
    var carCount = 0  //待审核数量
    /**
     * String fields default to empty and stay empty when the JSON lacks their key.
     */
    var name = ""    //姓名：
    @JsonName("personalCardNumber")
    var code1 = ""  //个人卡信息（VIN号）
    @JsonName("driverLicenseClass")
    var model = ""  //准驾车型：B1
    @JsonName("drivingAge")
    var drivingAge = ""  //驾龄：
    @JsonName("driverLicenseTimeEnd")
    var driverDate = "" //截止日期：0000-00-00

    @JsonName("claimIDDriverLicenseStr")
    var claimIDStr2 = ""    //认领卡信息 （VIN号）

    @JsonName("driverLicenseNumber")
    var code2 = ""    //证号

    /**
     * Defaults to 2 (not yet claimed). Only 1 makes isOther2 true.
     */
    @JsonName("claimStateDriverLicense")
    var claimStatus2 = 2     //是否他人认领过  0被你认领   1-被他人认领  2-暂未认领

    @JsonName("driverLicenseText")
    var tip2 = ""    //模块提示语

    var qualificationAge = ""  //从业资格：
    @JsonName("qualificationTimeEnd")
    var qualificationDate = "" //截止日期：0000-00-00
    @JsonName("qualificationsText")
    var tip3 = ""    //模块提示语
    @JsonName("claimIDQualificationsStr")
    var claimIDStr3 = ""    //认领卡信息 （VIN号）
    @JsonName("qualificationsNumber")
    var code3 = ""    //证号
    /**
     * The same rule as claimStatus2 applies here for isOther3. Both 0 (claimed by you) and 2 give
     * false.
     */
    @JsonName("claimStateQualifications")
    var claimStatus3 = 2     //是否他人认领过  0被你认领   1-被他人认领  2-暂未认领

    //驾驶证被他人认领
    val isOther2: Boolean get() {
        return claimStatus2 == 1
    }

    //从业资格证被他人认领
    val isOther3: Boolean get() {
        return claimStatus3 == 1
    }

    /**
     * Any carStatus other than 1 or 2, including the default 0, reads as not added.
     */
    fun getCarStatusName(): String {
        if (carStatus == 1) {
            return "待审核"
        } else if (carStatus == 2) {
            return "已添加"
        } else {
            return "未添加"
        }
    }
}
