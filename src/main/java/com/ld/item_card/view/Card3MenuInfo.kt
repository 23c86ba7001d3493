package com.ld.item_card.view

import com.lorsator.json_ext.JsonName

class Card3MenuInfo {

    // 0 未认证 1 等待认证 2 已认证
    var isAuthentication = 0

    @JsonName("personalCardStatus")
    var status1 = 0  //个人卡状态 0-正常 1-被他人注册
    var bandCardCount = 0  //名片绑定数量
    var shipCount = 0 //待审核数量
    var fleetStatus = 0  ////0-未加入车队 1-已在车队
    var shipStatus = 0  //待审核

    @JsonName("shipCrewStatus")
    var status2 = 0  //船员资格证状态

    @JsonName("personalCardNumber")
    var code1 = ""  //个人卡信息（VIN号）

    @JsonName("claimIDShipCrewStr")
    var claimIDStr2 = ""    //认领卡信息 （VIN号）   车辆卡去认领 　船员去认领

    @JsonName("shipCrewNo")
    var code2 = ""    //证号

    @JsonName("claimStateShipCrew")
    var claimStatus2 = 2     //是否他人认领过  0被你认领   1-被他人认领  2-暂未认领

    @JsonName("shipCrewText")
    var tip2 = ""    //模块提示语

    //船员资格证被他人认领
    val isOther2: Boolean get() {
        return claimStatus2 == 1
    }

    /**
     * Status 1 reads as pending review and 2 as added. Every other value, including the default 0,
     * reads as not added.
     */
    fun getShipStatusName(): String {
        if (shipStatus == 1) {
            return "待审核"
        } else if (shipStatus == 2) {
            return "已添加"
        } else {
            return "未添加"
        }
    }
}
