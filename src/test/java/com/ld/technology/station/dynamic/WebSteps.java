package com.ld.technology.station.dynamic;

import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * A web page's part in the tests: under Robolectric a WebView runs no script, so a test calls the
 * bridge the app registered on its X5WebView ("_dsbridge") the way the page's script does, and reads
 * the answers the bridge hands back to the page's callbacks.
 */
public final class WebSteps {
    private static int callbacks;

    private WebSteps() {
    }

    /** The system WebView inside the app's X5WebView (no X5 core here). */
    public static WebView systemView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = systemView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Calls "longding.method" with the data as the page's script does; returns the bridge's answer
     * {"code":0,"data":..} (the method's return value).
     */
    public static JSONObject call(X5WebView view, String method, Object data) throws Exception {
        return call(view, method, data, "");
    }

    /** Calls "longding.method" with the page's callback name (its answer comes later: {@link #answer}). */
    public static JSONObject call(X5WebView view, String method, Object data, String callback) throws Exception {
        Object bridge = shadowOf(systemView(view)).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        JSONObject args = new JSONObject().put("data", data == null ? JSONObject.NULL : data).put("_dscbstub", callback);
        JSONObject answer = new JSONObject((String) call.invoke(bridge, "longding." + method, args.toString()));
        idle(100);
        return answer;
    }

    /**
     * Calls "longding.method" with a callback as the page's script does, and waits for the answer the
     * app hands to that callback; returns its data.
     */
    public static Object callAndWait(X5WebView view, String method, Object data) throws Exception {
        String callback = "dscb" + (++callbacks);
        JSONObject sync = call(view, method, data, callback);
        if (sync.optInt("code") != 0) throw new AssertionError(sync.toString());
        waitFor(() -> answer(view, callback) != null);
        return answer(view, callback).opt("data");
    }

    /** The last answer the app handed to the page's callback, or null. */
    public static JSONObject answer(X5WebView view, String callback) {
        String script = shadowOf(systemView(view)).getLastEvaluatedJavascript();
        String head = "window." + callback + " && window." + callback + "(";
        if (script == null || !script.startsWith(head)) return null;
        try {
            return new JSONObject(script.substring(head.length(), script.indexOf(")", script.lastIndexOf("}"))));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }
}
