package com.tencent.qcloud.tuicore.manager

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize writes every constructor property to the parcel; all have defaults, so an instance can
 * start empty and be filled field by field.
 */
@Parcelize
data class MyShippingNoteInfo(
    var shippingNoteNumber: String = "", //运单号
    var serialNumber: String = "", //物流服务商_唯一标识
    var vehicleNumber: String = "", //车牌号
    var driverName: String = "", //司机姓名
    var driverMobile: String = "", //司机电话 (可以空)
    var startLocationText: String = "", // 起始地信息
    var startLongitude: Double = .0, //起始地的经度
    var startLatitude: Double = .0, //起始地的纬度

    var startCountrySubdivisionCode: String = "",

    var endLocationText: String = "", // 目的地信息
    var endLongitude: Double = .0, //目的地的经度
    var endLatitude: Double = .0, //目的地的纬度
    var endCountrySubdivisionCode: String = "", // 行政区划代码

    var apiType: String = "", //运单类型  1 自有  2 接口
) : Parcelable
