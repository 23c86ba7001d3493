/*
 * Serializable reminder payload tagged by businessID, defaulting to BUSINESS_ID, with every field
 * starting non-null.
 */
package com.ld.library.bean;

import java.io.Serializable;

public class CustomPickMessage implements Serializable {
    final public static String BUSINESS_ID = "ld_remind";
    public String businessID = BUSINESS_ID;
    //发送人姓名
    public String userName = "";
    //消息类型
    public int type = 1;
    //消息内容
    public String desc = "";
    //跳转地址
    public String url = "";
}
