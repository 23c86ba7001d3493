// Stand-in for the chat SDK (Tencent IM V2TIM): result of a call without a value.
package com.tencent.imsdk.v2;

public interface V2TIMCallback {
    void onSuccess();

    void onError(int code, String desc);
}
