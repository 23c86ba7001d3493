package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;

/*
 * 车队消息
 */
public class CustomMotorcadeMessage implements Serializable {
    //自定义消息类型 ld_motorcade
    public String businessID = "ld_motorcade";

    public String id = "";
    public String title = "";
    public String message = "";
    public String type = "";
    public String plateNo = "";
}
