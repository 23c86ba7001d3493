// Stand-in for the freight-platform location SDK (hdgq locationlib): keeps init, authorisation and each waybill's reporting state in memory (the platform is not reachable here); answers on the main thread.
package com.hdgq.locationlib;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hdgq.locationlib.listener.OnSendResultListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * No position is read or uploaded in this stub: send answers only from the in-memory init,
 * authorisation and waybill state, whereas the SDK reports the device's location to the platform
 * for each waybill.
 */
public class LocationOpenApi {
    /** Not initialised, not authorised, waybill not started, waybill paused. */
    private static final String NOT_INIT = "888888", NOT_AUTH = "888889", NOT_STARTED = "888882", PAUSED = "888884";
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final Map<String, Boolean> running = new HashMap<>();
    private static boolean initialized;
    private static boolean authorized;
    /** What the platform was asked, in order: "auth", then "start NUMBER", "send NUMBER", ... per waybill. */
    public static final List<String> calls = new ArrayList<>();

    public static void init(Application application) {
        initialized = true;
    }

    public static void auth(Context context, String appId, String appSecurity, String enterpriseSenderCode,
                            String environment, final OnResultListener listener) {
        calls.add("auth");
        if (!initialized) {
            fail(listener, NOT_INIT, "SDK未初始化");
        } else if (blank(appId) || blank(appSecurity) || blank(enterpriseSenderCode) || blank(environment)) {
            authorized = false;
            fail(listener, NOT_AUTH, "授权参数不全");
        } else {
            authorized = true;
            ok(listener, new ShippingNoteInfo[0]);
        }
    }

    public static void start(Context context, String vehicleNumber, String driverName, String remark,
                             ShippingNoteInfo[] notes, OnResultListener listener) {
        record("start", notes);
        if (refused(listener)) return;
        for (ShippingNoteInfo note : notes) running.put(note.getShippingNoteNumber(), true);
        ok(listener, notes);
    }

    public static void send(Context context, String vehicleNumber, String driverName, String remark,
                            final ShippingNoteInfo[] notes, final OnSendResultListener listener) {
        record("send", notes);
        String code = !initialized ? NOT_INIT : !authorized ? NOT_AUTH : stateError(notes);
        main.post(() -> {
            if (code == null) listener.onSuccess(Arrays.asList(notes));
            else listener.onFailure(code, message(code), Arrays.asList(notes));
        });
    }

    public static void pause(Context context, String vehicleNumber, String driverName, String remark,
                             ShippingNoteInfo[] notes, OnResultListener listener) {
        record("pause", notes);
        if (refused(listener) || started(notes, listener) == null) return;
        for (ShippingNoteInfo note : notes) running.put(note.getShippingNoteNumber(), false);
        ok(listener, notes);
    }

    public static void restart(Context context, String vehicleNumber, String driverName, String remark,
                               ShippingNoteInfo[] notes, OnResultListener listener) {
        record("restart", notes);
        if (refused(listener) || started(notes, listener) == null) return;
        for (ShippingNoteInfo note : notes) running.put(note.getShippingNoteNumber(), true);
        ok(listener, notes);
    }

    public static void stop(Context context, String vehicleNumber, String driverName, String remark,
                            ShippingNoteInfo[] notes, OnResultListener listener) {
        record("stop", notes);
        if (refused(listener) || started(notes, listener) == null) return;
        for (ShippingNoteInfo note : notes) running.remove(note.getShippingNoteNumber());
        ok(listener, notes);
    }

    private static void record(String call, ShippingNoteInfo[] notes) {
        for (ShippingNoteInfo note : notes) calls.add(call + " " + note.getShippingNoteNumber());
    }

    private static boolean refused(OnResultListener listener) {
        if (initialized && authorized) return false;
        fail(listener, initialized ? NOT_AUTH : NOT_INIT, message(initialized ? NOT_AUTH : NOT_INIT));
        return true;
    }

    /** Null (after answering) when a waybill was never started. */
    private static ShippingNoteInfo[] started(ShippingNoteInfo[] notes, OnResultListener listener) {
        for (ShippingNoteInfo note : notes) {
            if (!running.containsKey(note.getShippingNoteNumber())) {
                fail(listener, NOT_STARTED, message(NOT_STARTED));
                return null;
            }
        }
        return notes;
    }

    private static String stateError(ShippingNoteInfo[] notes) {
        for (ShippingNoteInfo note : notes) {
            Boolean state = running.get(note.getShippingNoteNumber());
            if (state == null) return NOT_STARTED;
            if (!state) return PAUSED;
        }
        return null;
    }

    private static String message(String code) {
        switch (code) {
            case NOT_INIT: return "SDK未初始化";
            case NOT_AUTH: return "未授权";
            case NOT_STARTED: return "运单未启动";
            default: return "运单已暂停";
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static void ok(final OnResultListener listener, final ShippingNoteInfo[] notes) {
        final List<ShippingNoteInfo> list = Arrays.asList(notes);
        main.post(() -> listener.onSuccess(list));
    }

    private static void fail(final OnResultListener listener, final String code, final String msg) {
        main.post(() -> listener.onFailure(code, msg));
    }
}
