/*
 * Serializable car-message payload tagged by businessID, which defaults to BUSINESS_ID; every
 * field starts non-null, so a fresh instance carries no nulls.
 */
package com.ld.library.bean;

import java.io.Serializable;

public class CustomCarMessage implements Serializable {
    final public static String BUSINESS_ID = "ld_car";
    public String businessID = BUSINESS_ID;
    //车辆Id
    public String id = "";
    //车牌号
    public String plateNo = "";
    //车牌颜色
    public int plateColor = 2;
    //车辆类型id
    public int vehicleTypeID = 0;
    //车辆图片
    public String image = "";
    //网络地址
    public String url = "";
    public int type = 1;
    //车辆描述
    public String message = "";
}
