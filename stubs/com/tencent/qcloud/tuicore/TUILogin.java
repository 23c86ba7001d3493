// Stand-in for the chat UI kit (TUICore): logs in to the chat service and passes its login events on.
package com.tencent.qcloud.tuicore;

import android.content.Context;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.tencent.qcloud.tuicore.interfaces.TUILoginListener;

import java.util.ArrayList;
import java.util.List;

public class TUILogin {
    private static final List<TUILoginListener> listeners = new ArrayList<>();
    private static int sdkAppId;

    /**
     * Only the kicked-offline and expired-signature events are passed on to login listeners in
     * this stub, while the TUICore kit's TUILogin also forwards the chat service's connecting,
     * connected and connection-failed events to its listeners.
     */
    private static final V2TIMSDKListener sdkListener = new V2TIMSDKListener() {
        @Override
        public void onKickedOffline() {
            for (TUILoginListener l : new ArrayList<>(listeners)) l.onKickedOffline();
        }

        @Override
        public void onUserSigExpired() {
            for (TUILoginListener l : new ArrayList<>(listeners)) l.onUserSigExpired();
        }
    };

    public static void addLoginListener(TUILoginListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public static void removeLoginListener(TUILoginListener listener) {
        listeners.remove(listener);
    }

    public static void login(Context context, int sdkAppId, String userId, String userSig, final TUICallback callback) {
        if (sdkAppId != TUILogin.sdkAppId) {
            ServiceInitializer.init(context);
            if (!V2TIMManager.getInstance().initSDK(context, sdkAppId, new V2TIMSDKConfig(), sdkListener)) {
                callback.onError(-1, "init sdk failed: sdkAppId " + sdkAppId);
                return;
            }
            TUILogin.sdkAppId = sdkAppId;
        }
        V2TIMManager.getInstance().login(userId, userSig, wrap(callback));
    }

    public static void logout(TUICallback callback) {
        V2TIMManager.getInstance().logout(wrap(callback));
    }

    public static boolean isUserLogined() {
        return !V2TIMManager.getInstance().getLoginUser().isEmpty();
    }

    public static String getLoginUser() {
        return V2TIMManager.getInstance().getLoginUser();
    }

    private static V2TIMCallback wrap(final TUICallback callback) {
        return new V2TIMCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) callback.onError(code, desc);
            }
        };
    }
}
