package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;

/*
 * 位置消息
 */
public class CustomLocationMessage implements Serializable {
    //自定义消息类型 ld_location
    public String businessID = "ld_location";

    public String desc = "";
    public double latitude = 0.0;
    public double longitude = 0.0;
}
