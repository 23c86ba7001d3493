// Stand-in for the face-verify SDK (com.alipay.face): no camera liveness check here, so verify answers "not verified" unless a test's own call (pass) says the face passes.
package com.alipay.face.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class ZIMFacade {
    public static final int CODE_VERIFIED = 1000;
    public static final int CODE_NOT_VERIFIED = 1001;
    private static boolean installed;
    /** Set by a test's own call: the next checks pass, as a live face would. */
    private static boolean pass;
    /** The certify ids whose face check passed, as the face service records them for the app's server. */
    private static final java.util.Set<String> verified = new java.util.HashSet<>();

    private final Context context;
    private final Map<Integer, String> uiConfig = new HashMap<>();
    private final Map<Integer, String> txtConfig = new HashMap<>();

    ZIMFacade(Context context) {
        this.context = context;
    }

    public static void install(Context context) {
        installed = true;
    }

    /** The device facts the server needs to open a certify id, as a JSON string. */
    public static String getMetaInfos(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("appName", context.getPackageName());
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                json.put("appVersion", info.versionName);
            } catch (Exception e) {
                json.put("appVersion", "");
            }
            json.put("deviceType", "android");
            json.put("deviceModel", Build.MANUFACTURER + " " + Build.MODEL);
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("installed", installed);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /** A test's own call: whether the face checks from now on pass. */
    public static synchronized void pass(boolean passes) {
        pass = passes;
    }

    /** What the face service answers the app's server about a certify id. */
    public static synchronized boolean isVerified(String certifyId) {
        return verified.contains(certifyId);
    }

    public void setCustomUIConfig(int type, String config) {
        uiConfig.put(type, config);
    }

    public void setCustomTxtConfig(int type, String config) {
        txtConfig.put(type, config);
    }

    /** Posts the result to the main thread, as the SDK page would on closing: never verified here. */
    public void verify(String certifyId, boolean useMsgBox, Map<String, ?> params, ZIMCallback callback) {
        boolean passes;
        synchronized (ZIMFacade.class) {
            passes = pass && certifyId != null && !certifyId.isEmpty();
            if (passes) verified.add(certifyId);
        }
        String reason = certifyId == null || certifyId.isEmpty() ? "no certify id" : "face verification is not available on this device";
        ZIMResponse response = passes ? new ZIMResponse(CODE_VERIFIED, "verified") : new ZIMResponse(CODE_NOT_VERIFIED, reason);
        new Handler(Looper.getMainLooper()).post(() -> callback.response(response));
    }
}
