// Stand-in for the chat SDK (Tencent IM V2TIM): events of the connection to the chat service.
package com.tencent.imsdk.v2;

public abstract class V2TIMSDKListener {
    public void onKickedOffline() {
    }

    public void onUserSigExpired() {
    }
}
