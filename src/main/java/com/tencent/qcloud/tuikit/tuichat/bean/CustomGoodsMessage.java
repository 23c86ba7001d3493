package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;

/*
 * 自定义消息类
 */
public class CustomGoodsMessage implements Serializable {

    //自定义消息类型 ld_huoyuan 订单消息 ，用于区分是否是自定义消息
    public String businessID = "ld_huoyuan";

    /**
     * Fields start as empty strings, never null, until assigned.
     */
    public String orderId = "";//订单ID
    public String startName = "";//起点
    public String endName = "";//终点
    public int type = 1;
}
