/*
 * Serializable payload for the ld_system custom message; every field except businessID is a string
 * that defaults to empty.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;

public class CustomSystemMessage implements Serializable {
    //自定义消息类型 ld_system
    public String businessID = "ld_system";

    public String type = "";
    public String msg = "";
    public String audioUrl = "";
    public String toast = "";
    public String androidLink = "";
    public String iosLink = "";
}
