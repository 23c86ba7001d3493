/*
 * Serializable payload for the ld_matter custom message, holding a title, content lines,
 * per-platform link values, and button text with a default hex colour.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomMatterMessage implements Serializable {
    //自定义消息类型 ld_matter
    public String businessID = "ld_matter";

    public String link_value_android = "";
    public String link_value_ios = "";
    public String title = "";
    public List<String> content = new ArrayList<>();
    public String btnTxt = "";
    public String btnTxtColor = "#226AFF";

}
