/*
 * Serializable vehicle record whose plain fields hold server data, plus derived read-only
 * properties built from them. The name and oilTypeString properties format plateColor and
 * energyTypes for display. typeName and iconRes read vehicleTypeID through the companion lookups,
 * which can also be called without an instance. Each derived property is recomputed on every read,
 * so it follows later field changes.
 */
package com.ld.library.bean

import com.ld.library.R
import java.io.Serializable

class CarBean : Serializable {
    var id = ""
    var plateNo = "皖B6666"//车牌号
    var plateColor = 2//车牌 1:黄色  2:蓝色  3:渐变绿色  4:黄绿双拼色
    var owner = "" //车主姓名
    var type: Int = 0 //车辆类型：0车老板登录，1综合岗添加
    var useCharacter = ""
    var vehicleTypeID = 0  //车辆类型id  47-单车 48-牵引车 49-挂车
    var totalNum = 3 //货车 驾驶证随 行驶证 车牌 固定三个

    var passNum: Int = 0 //该车已通过备案流程的类型数量

    var energyTypes = ""  //车辆绑定的能源类型


    var state = 0
    var carOwnerType = 0  //0未知 1自然人 2单位 3中介
    var carOwnerAuditStatus = 0  //认证审核状态：1-登记中（待完善实际挂靠人信息），2-已登记（待认证），3-认证中，4-认证成功，5-认证失败， 7-已退租，8-已回收对私车主，9-已回收对公车主,12-运单关联后的认证成功
    var carLicenseStatus = 0  //货车道路运输证状态 0-无货车道路运输证 1-有货车道路运输证但未认证 2-有货车道路运输证且已认证


    var carOwnerTips = ""  //失败提示信息
    var isOwner = false //当前登录账号是否为挂靠人（受益人挂靠车挂靠的车才会有该属性为true,黄跨蓝时为老板id）
    var realOwner = ""//实际车主姓名
    var locationStatus = false//营运管理状态
    var locationStatusStr = ""//营运管理状态显示（1-专业营运管理人车辆，0-非专业营运管理人车辆，2-管理人身份待审核，3-管理人身份未通过，4-待提交管理人身份）
    var expirationDate = ""//营运证到期
    var insuranceDate = ""//保单到期
    var insuranceDays = 0//相差天数
    var inspectionDays = 0//相差天数
    var etcAmount = ""//etc金额
    var oilCount = ""//积分卡数量
    var oilAmount = ""//油卡金额

    var joinID = ""  //车主授权经纪人的车辆才会有这个id

    val typeName: String
        get() = getTypeName(vehicleTypeID)

    val iconRes: Int
        get() = getIconRes(vehicleTypeID)

    /**
     * Appends a colour tag to plateNo. For example, the default plate with plateColor 2 gives
     * "皖B6666(蓝)", and any colour other than 1 to 4 gives "(其他)".
     */
    val name: String
        get() {
            val curState: String = when (plateColor) {
                1 -> "(黄)"
                2 -> "(蓝)"
                3 -> "(渐绿)"
                4 -> "(黄绿)"
                else -> "(其他)"
            }
            return "$plateNo$curState"
        }

    val oilTypeString: String
        get() {
            // An empty energyTypes gives an empty string; otherwise the value gets a leading dash,
            // so "X" becomes "-X".
            return if (energyTypes.isEmpty()) {
                ""
            } else {
                StringBuffer()
                    .append("-")
                    .append(energyTypes)
                    .toString()
            }
        }

    companion object {
        /**
         * Only ids 47, 48 and 49 have names; every other id gives an empty string.
         */
        fun getTypeName(typeID: Int): String {
            return when (typeID) {
                47 -> "单车"
                48 -> "牵引车"
                49 -> "挂车"
                else -> ""
            }
        }

        /**
         * Any id other than 47 to 49 falls back to the img_car_type_0 icon.
         */
        fun getIconRes(typeID: Int): Int {
            return when (typeID) {
                47 -> R.mipmap.img_car_type_47
                48 -> R.mipmap.img_car_type_48
                49 -> R.mipmap.img_car_type_49
                else -> R.mipmap.img_car_type_0
            }
        }
    }
}
