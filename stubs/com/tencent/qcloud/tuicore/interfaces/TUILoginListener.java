// Stand-in for the chat UI kit (TUICore): login events the kit passes on from the chat service.
package com.tencent.qcloud.tuicore.interfaces;

public abstract class TUILoginListener {
    public void onKickedOffline() {
    }

    public void onUserSigExpired() {
    }
}
