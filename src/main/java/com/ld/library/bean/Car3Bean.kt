package com.ld.library.bean

import java.io.Serializable

/**
 * Every field is a String, Int or Boolean, so Java serialization needs no extra handling.
 */
class Car3Bean : Serializable {
    var id = ""//船id
    var shipName = ""//船名
    var imo = ""//船舶证件号
    var owner = ""//管理人
    var grossTonnage = ""//总吨位
    var airlineSegment = ""//航线
    var realOwner = ""//实际车主

    var type = 0 //船舶类型：0船老大登录，1综合岗添加
    var state = 0
    /**
     * totalNum starts at 3 and passNum at 0 until they are assigned.
     */
    var totalNum = 3
    var passNum = 0
    var shipOwnerType = 0
    var shipBookStatus = 0  //船舶簿记审核状态: 0 审核中  1 通过  2 拒绝
    var carOwnerAuditStatus = 0  //认证审核状态：1-登记中（待完善实际挂靠人信息），2-已登记（待认证），3-认证中，4-认证成功，5-认证失败， 7-已退租，8-已回收对私车主，9-已回收对公车主
    var carLicenseStatus = 0  //船级证书状态 0：无船级证书，1：有船级证书但未认证，2：有船级证书且已认证


    var isOwner = false //当前登录账号是否为挂靠人（受益人挂靠车挂靠的车才会有该属性为true,黄跨蓝时为老板id）
    var carOwnerTips = ""  //车主绑定失败的原因说明
    var joinID = ""  //车主授权经纪人的车辆才会有这个id

    var hasOwner = false
}
