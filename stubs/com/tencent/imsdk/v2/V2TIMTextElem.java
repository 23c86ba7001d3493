// Stand-in for the chat SDK (Tencent IM V2TIM): the text of a text message.
package com.tencent.imsdk.v2;

public class V2TIMTextElem {
    String text = "";

    public String getText() {
        return text;
    }
}
