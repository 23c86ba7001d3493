/*
 * Robolectric tests for the Mine tab's web page. mine seeds a verified road carrier, logs in,
 * clicks the 我的 tab and returns its MineFragment. web and shadow reach the fragment's X5WebView
 * and the ShadowWebView of the system WebView behind it, which the tests use to read the loaded
 * URL and the last evaluated script. The tests check the page URL, the userInfo bridge, the
 * onResume() and onMsg calls into the page, the settings entry, and the error view with its
 * reload.
 */
package com.ld.technology.station.ui.item6_mine;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.waitForStarted;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.ld.technology.station.R;
import com.ld.technology.station.dynamic.WebSteps;
import com.ld.technology.station.dynamic.X5WebView;
import com.ld.technology.station.ui.MainActivity;
import com.ld.technology.station.ui.item6_mine.setting.SettingActivity;
import com.lorsator.mvp.util.BusMessageKt;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import server.StandInServer;

/** The Mine tab's web page. */
@RunWith(RobolectricTestRunner.class)
public class MineWebJobsTest {

    /** A verified road carrier logged in through the app, on the Mine tab; returns the tab. */
    private static MineFragment mine(String phone) throws Exception {
        agreed();
        StandInServer.user(phone).put("name", "张三").put("transTypeCode", 1).put("transTypeTitle", "公路运输").put("isVerify", true);
        MainActivity main = (MainActivity) loginByCode(phone);
        // Gives Main time to build its tab bar before the bar is searched for the 我的 label.
        idle(500);
        View tab = withText(main.findViewById(R.id.tabView), "我的");
        while (!tab.hasOnClickListeners()) tab = (View) tab.getParent();
        tab.performClick();
        idle(300);
        // Returns the MineFragment among Main's fragments, or fails the test if the tab never
        // attached one.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MineFragment) return (MineFragment) f;
        throw new AssertionError("no mine tab");
    }

    private static X5WebView web(MineFragment mine) {
        return mine.requireView().findViewById(R.id.webView);
    }

    private static ShadowWebView shadow(MineFragment mine) {
        // WebSteps.systemView gives the android.webkit.WebView behind the X5WebView, which is what
        // Robolectric can shadow.
        return shadowOf(WebSteps.systemView(web(mine)));
    }

    @Test
    public void theTabShowsTheUsersPageWhichHearsResumesAndMessagesAndItsTitleOpensSettings() throws Exception {
        String phone = "13902800001";
        MineFragment mine = mine(phone);
        // The loaded URL must equal mineWebUrl from the server user record.
        assertEquals(StandInServer.user(phone).getString("mineWebUrl"), shadow(mine).getLastLoadedUrl());
        // the page's script reads the user through the bridge
        JSONObject user = new JSONObject(WebSteps.call(web(mine), "userInfo", null).getString("data"));
        assertEquals("张三", user.getString("name"));

        // A pause followed by a resume must make the fragment evaluate onResume() in the page.
        mine.onPause();
        mine.onResume();
        idle(100);
        assertEquals("onResume()", shadow(mine).getLastEvaluatedJavascript());
        // The data value a"b must reach onMsg as a JavaScript string literal with its inner quote
        // backslashed.
        BusMessageKt.postBusMsg("mine", "{\"type\":\"paid\",\"data\":\"a\\\"b\"}");
        idle(100);
        assertEquals("onMsg(\"paid\",\"a\\\"b\")", shadow(mine).getLastEvaluatedJavascript());

        View right = withText(mine.requireView(), "设置");
        while (!right.hasOnClickListeners()) right = (View) right.getParent();
        right.performClick();
        idle(100);
        assertEquals(SettingActivity.class.getName(), waitForStarted().get(0).getComponent().getClassName());
    }

    @Test
    public void aFailedLoadShowsTheErrorViewWhose刷新ReloadsAndAMessageWithoutTypeIsDropped() throws Exception {
        MineFragment mine = mine("13902800002");
        String url = shadow(mine).getLastLoadedUrl();
        WebView system = WebSteps.systemView(web(mine));
        // Error -2 on the current URL is passed to the page's WebViewClient as a failed load,
        // which hides the web view and shows the failure text.
        shadow(mine).getWebViewClient().onReceivedError(system, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        idle(100);
        assertEquals(View.GONE, web(mine).getVisibility());
        assertNotNull(withText(mine.requireView(), "页面加载失败"));

        // 刷新 hides the error view, shows the web view again and reloads the same URL.
        withText(mine.requireView(), "刷新").performClick();
        idle(100);
        assertEquals(View.VISIBLE, web(mine).getVisibility());
        assertEquals(View.GONE, mine.requireView().findViewById(R.id.viewError).getVisibility());
        assertEquals(url, shadow(mine).getLastLoadedUrl());

        // A bus message without a type must evaluate nothing, so the last script stays as it was.
        String before = shadow(mine).getLastEvaluatedJavascript();
        BusMessageKt.postBusMsg("mine", "{\"data\":\"x\"}");
        idle(100);
        assertEquals(before, shadow(mine).getLastEvaluatedJavascript());
    }
}
