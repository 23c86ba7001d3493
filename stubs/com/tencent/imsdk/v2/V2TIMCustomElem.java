// Stand-in for the chat SDK (Tencent IM V2TIM): the payload of a custom message.
package com.tencent.imsdk.v2;

public class V2TIMCustomElem {
    byte[] data = new byte[0];
    String description = "";
    byte[] extension = new byte[0];

    public byte[] getData() {
        return data;
    }

    public String getDescription() {
        return description;
    }

    public byte[] getExtension() {
        return extension;
    }
}
