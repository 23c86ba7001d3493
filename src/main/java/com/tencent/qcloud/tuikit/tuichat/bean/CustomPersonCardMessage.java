/*
 * Serializable payload of a personal card chat message; businessID defaults to ld_person_card and
 * the other fields to empty strings.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;

/*
 * 个人名片消息
 */
public class CustomPersonCardMessage implements Serializable {
    //自定义消息类型 ld_person_card
    public String businessID = "ld_person_card";

    public String name = "";
    public String header = "";
    public String IMUserName = "";
}
