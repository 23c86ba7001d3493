/*
 * Tests the device calls a web page in X5WebActivity makes through the app's bridge: location and
 * address, map and navigation, dialing, clipboard, keyboard, audio, contact and staff pickers,
 * face checks, payment, the verification gate, permission reload and network logging. page() gives
 * each test a fresh app with a verified road carrier logged in, the phone placed in Nanjing, and
 * the news page opened from StandInServer. A call goes out through WebSteps with a numbered
 * callback name, and answer later reads what the page's callback received. A picker the web page
 * starts for a result is popped and built by asked, and back returns its result through the page's
 * ActivityResultRegistry. The Geo shadow makes every reverse geocode return one fixed Xuanwu
 * address carrying the queried coordinates.
 */
package com.ld.technology.station.dynamic;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.build;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.lastToast;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.nextStarted;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.phoneAt;
import static com.ld.technology.station.AppSteps.settled;
import static com.ld.technology.station.AppSteps.tap;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.waitForStarted;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.alipay.face.api.ZIMFacade;
import com.ld.item_im.ui.friends.group.SelectGroupMemberActivity;
import com.ld.item_im.ui.friends.select.SelectDepartmentFriendActivity;
import com.ld.item_im.ui.friends.select.SelectLinkActivity;
import com.ld.library.selectlocation.MapPositionActivity;
import com.ld.technology.station.R;
import com.ld.technology.station.ui.MainActivity;
import com.ld.technology.station.ui.pub.CommonProtocolActivity;
import com.ld.technology.station.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.qcloud.tuicore.dao.SpCache;
import com.tencent.qcloud.tuicore.ui.SelectLocationActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import server.StandInServer;

/** A web page's device calls: location, address, map, phone/clipboard/keyboard/audio, pickers, face, pay, verify gate, permissions, log. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebDeviceJobsTest.Geo.class)
public class WebDeviceJobsTest {
    /**
     * Each call takes the next number, so callbacks made on one page never share a name; the first
     * call gives "cbDevice1".
     */
    private static int callbacks;

    /** The phone's geocoder names every point in Nanjing's Xuanwu district. */
    @Implements(Geocoder.class)
    public static class Geo {
        /**
         * Reports a geocoder as present so the app's reverse lookups reach getFromLocation below.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Always one address; the queried latitude and longitude are echoed back, so answers
            // carry the phone's own point, e.g. 32.05 and 118.79.
            Address a = new Address(Locale.CHINA);
            a.setAddressLine(0, "江苏省南京市玄武区中山路1号");
            a.setAdminArea("江苏省");
            a.setLocality("南京市");
            a.setSubLocality("玄武区");
            a.setThoroughfare("中山路");
            a.setFeatureName("中山路1号");
            a.setLatitude(latitude);
            a.setLongitude(longitude);
            return Collections.singletonList(a);
        }
    }

    /** A verified road carrier logged in, the phone standing in Nanjing; returns the web page a http link opens. */
    private static X5WebActivity page(String phone) throws Exception {
        agreed();
        // isVerify and personalCard make the user verified, so testVerify's first call passes
        // before the test clears the cached flag.
        StandInServer.user(phone).put("name", "张三").put("transTypeCode", 1).put("transTypeTitle", "公路运输").put("isVerify", true)
                .put("personalCard", "320102199001011234");
        // The same point the location test expects back; set before login so it is in place when
        // pages ask for a position.
        phoneAt(32.05, 118.79);
        Activity main = loginByCode(phone);
        settled(); // Main's own user load came back
        // open follows the app's own link routing for an http address; the return type relies on
        // that route being X5WebActivity.
        return open(main, StandInServer.start() + "/h5/news.html");
    }

    private static X5WebView web(Activity page) {
        return page.findViewById(R.id.webView);
    }

    /** The page calls the method with its callback; returns the callback's name. */
    private static String call(Activity page, String method, Object data) throws Exception {
        String callback = "cbDevice" + (++callbacks);
        // The bridge's immediate reply must carry code 0; the actual answer arrives later on the
        // named callback.
        assertEquals(0, WebSteps.call(web(page), method, data, callback).getInt("code"));
        return callback;
    }

    /** The answer handed to the page's callback (null if none). */
    private static Object answer(Activity page, String callback) {
        // A callback that never ran gives null, so tests can assert that nothing was answered.
        JSONObject answer = WebSteps.answer(web(page), callback);
        return answer == null ? null : answer.opt("data");
    }

    /** The page the app started for a result from the web page, built. */
    private static <T extends Activity> T asked(Activity page, Class<T> cls, ShadowActivity.IntentForResult[] asked) throws Exception {
        // peek leaves the request in place, so waitFor can poll; getNextStartedActivityForResult
        // then consumes it, and nextStarted drops the same start from the application's list so
        // later waitForStarted calls do not see it.
        waitFor(() -> (asked[0] = shadowOf(page).peekNextStartedActivityForResult()) != null);
        shadowOf(page).getNextStartedActivityForResult();
        assertEquals(cls.getName(), asked[0].intent.getComponent().getClassName());
        nextStarted();
        return build(asked[0].intent);
    }

    /** The picker's answer goes back to the web page (by its request: another start of the picker's class may follow it). */
    private static void back(X5WebActivity page, ShadowActivity.IntentForResult asked, Activity picker) {
        // The picker must have finished itself; a result from a picker still open would not be the
        // user's choice.
        assertTrue(picker.isFinishing());
        // Dispatches by request code, so the result reaches the launcher that made this request
        // even if a start with an equal intent follows.
        page.getActivityResultRegistry().dispatchResult(asked.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle(100);
    }

    @Test
    public void locationAnswersWhereThePhoneStands() throws Exception {
        X5WebActivity page = page("13902820001");
        // callAndWait returns the answer as a JSON string, and its fields come from the phone's
        // position plus the Geo address.
        JSONObject at = new JSONObject((String) WebSteps.callAndWait(web(page), "location", null));
        assertEquals(32.05, at.getDouble("latitude"), 1e-9);
        assertEquals(118.79, at.getDouble("longitude"), 1e-9);
        assertEquals("江苏省南京市玄武区中山路1号", at.getString("address"));
        assertEquals("南京市", at.getString("city"));
        assertEquals("玄武区", at.getString("district"));
    }

    @Test
    public void takeAddressAnswersThePlaceConfirmedInThePicker() throws Exception {
        X5WebActivity page = page("13902820002");
        String cb = call(page, "takeAddress", null);
        ShadowActivity.IntentForResult[] pick = {null};
        SelectLocationActivity picker = asked(page, SelectLocationActivity.class, pick);
        // The picker shows sub-locality plus thoroughfare from Geo, 玄武区 + 中山路, once the lookup has
        // come back.
        waitFor(() -> withText(picker.getWindow().getDecorView(), "玄武区中山路") != null);
        tap(picker, "确认");
        back(page, pick[0], picker);
        JSONObject place = new JSONObject((String) answer(page, cb));
        assertEquals(32.05, place.getDouble("latitude"), 1e-9);
        // desc is that same text, and the province, city and district come from the Geo address
        // fields.
        assertEquals("玄武区中山路", place.getString("desc"));
        assertEquals("江苏省", place.getString("province"));
        assertEquals("南京市", place.getString("city"));
        assertEquals("玄武区", place.getString("district"));
    }

    @Test
    public void theTwoReviewPhonesGetNoAddressPickerNorMap() throws Exception {
        // For this phone and 13000000000, takeAddress and toMapPosition only toast 暂不支持该功能: no
        // page is started and no answer is given.
        X5WebActivity page = page("13800000000");
        String cb = call(page, "takeAddress", null);
        assertEquals("暂不支持该功能", lastToast());
        assertNull(nextStarted());
        assertNull(answer(page, cb));

        X5WebActivity other = page("13000000000");
        WebSteps.call(web(other), "toMapPosition", new JSONObject().put("latitude", 32.05).put("longitude", 118.79).put("desc", "南京站").toString());
        assertEquals("暂不支持该功能", lastToast());
        assertNull(nextStarted());
    }

    @Test
    public void toMapPositionOpensTheMapAndNavigationTheMapApp() throws Exception {
        X5WebActivity page = page("13902820003");
        WebSteps.call(web(page), "toMapPosition", new JSONObject().put("latitude", 32.05).put("longitude", 118.79).put("desc", "南京站").toString());
        // The map page receives latitude, longitude and desc as extras taken from the payload.
        Intent map = waitForStarted().get(0);
        assertEquals(MapPositionActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(32.05, map.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(118.79, map.getDoubleExtra("longitude", 0), 1e-9);
        assertEquals("南京站", map.getStringExtra("desc"));

        WebSteps.call(web(page), "navigation", new JSONObject().put("latitude", 32.05).put("longitude", 118.79).toString());
        Intent guide = waitForStarted().get(0);
        // The navigation payload's latitude and longitude become dlat and dlon in the amapuri
        // route the app starts.
        assertEquals("amapuri://route/plan/?dlat=32.05&dlon=118.79&d&dev=0&t=0", guide.getDataString());
    }

    @Test
    public void callPhoneCopyHideKeyboardAndPlayAudio() throws Exception {
        X5WebActivity page = page("13902820004");
        // Opens the dialer with the number as a tel: URI, not a direct call.
        WebSteps.call(web(page), "callPhone", "13902829999");
        Intent dial = waitForStarted().get(0);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13902829999", dial.getDataString());

        WebSteps.call(web(page), "copy", "苏A12345");
        ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("苏A12345", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", lastToast());

        InputMethodManager keyboard = (InputMethodManager) page.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown first, so the hide has a visible change to check.
        keyboard.showSoftInput(web(page), 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        WebSteps.call(web(page), "hideKeyboard", null);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        File wav = new File(page.getCacheDir(), "clip.wav");
        // A 44-byte RIFF/WAVE header with 800 data bytes: PCM, mono, 8000 Hz, 8 bits per sample,
        // so 800 bytes play for 0.1 s. The RIFF size field is 36 + 800, all of the file after its
        // first 8 bytes.
        byte[] bytes = new byte[44 + 800];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes()).putInt(36 + 800).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(800);
        try (FileOutputStream out = new FileOutputStream(wav)) {
            out.write(bytes);
        }
        // Once the clip has played, the page receives an empty string.
        assertEquals("", WebSteps.callAndWait(web(page), "playAudio", "file://" + wav.getPath()));
    }

    @Test
    public void selectContactsAnswersTheRecentContactAsAList() throws Exception {
        String phone = "13902820005";
        // Seeded before login, so the link picker lists 赵六 among recent contacts.
        StandInServer.seed("imRecentContacts", phone, new JSONObject().put("IMUserName", "u-zhao").put("name", "赵六").put("desc", "明天装货"));
        X5WebActivity page = page(phone);
        String cb = call(page, "selectContacts", "1");
        ShadowActivity.IntentForResult[] pick = {null};
        SelectLinkActivity link = asked(page, SelectLinkActivity.class, pick);
        waitFor(() -> withText(link.getWindow().getDecorView(), "赵六") != null);
        tap(link, "赵六");
        back(page, pick[0], link);
        JSONArray list = new JSONArray((String) answer(page, cb));
        assertEquals(1, list.length());
        assertEquals("赵六", list.getJSONObject(0).getString("name"));
    }

    @Test
    public void selectGroupMemberAndSelectWorkerAnswerThePicksAsJson() throws Exception {
        String phone = "13902820006";
        StandInServer.seed("imShareFriends", phone, new JSONObject().put("IMUserName", "u-li").put("name", "李四").put("namePinyin", "L"));
        StandInServer.seed("imShareFriends", phone, new JSONObject().put("IMUserName", "u-wang").put("name", "王五").put("namePinyin", "W"));
        StandInServer.seed("imOrgStaff", phone, new JSONObject().put("orgId", "org1").put("name", "孙七").put("role", "调度员").put("ImUserName", "u-sun"));
        X5WebActivity page = page(phone);
        // The payload already marks u-li as chosen, so after tapping 王五 the done button reads
        // 完成(2) and the answer lists both users.
        String cb = call(page, "selectGroupMember", "[{\"IMUserName\":\"u-li\"}]");
        ShadowActivity.IntentForResult[] pick = {null};
        SelectGroupMemberActivity members = asked(page, SelectGroupMemberActivity.class, pick);
        waitFor(() -> withText(members.getWindow().getDecorView(), "王五") != null);
        tap(members, "王五");
        tap(members, "完成(2)");
        back(page, pick[0], members);
        String picked = (String) answer(page, cb);
        JSONArray list = new JSONArray(picked);
        assertEquals(2, list.length());
        assertTrue(picked, picked.contains("u-li") && picked.contains("u-wang"));

        // pick is reused, and asked overwrites its slot with the staff picker's request.
        cb = call(page, "selectWorker", new JSONObject().put("orgId", "org1").put("title", "龙顶物流").toString());
        SelectDepartmentFriendActivity staff = asked(page, SelectDepartmentFriendActivity.class, pick);
        waitFor(() -> withText(staff.getWindow().getDecorView(), "孙七") != null);
        // The title from the payload is shown in the staff picker.
        withText(staff, "龙顶物流");
        tap(staff, "孙七");
        back(page, pick[0], staff);
        JSONObject worker = new JSONObject((String) answer(page, cb));
        // The answer carries the tapped staff member's ImUserName together with the payload's
        // orgId and title.
        assertEquals("u-sun", worker.getString("ImUserName"));
        assertEquals("org1", worker.getString("orgId"));
        assertEquals("龙顶物流", worker.getString("title"));
    }

    /**
     * config.url selects the agreement page: an empty url skips it, and a page url shows that page
     * before the face check.
     */
    private static String face(String url) throws Exception {
        return new JSONObject().put("config", new JSONObject().put("url", url).put("title", "张三").put("toast", "验证中")
                .put("bottomTitle", "请阅读至底部").put("touchBottomTitle", "同意并验证")).put("contractId", "HT001").toString();
    }

    @Test
    public void agreementFaceVerifyWithoutAnAgreementChecksTheFaceAtOnce() throws Exception {
        // ZIMFacade.pass(true) makes the face check succeed; the test sets it back to false at the
        // end.
        ZIMFacade.pass(true);
        X5WebActivity page = page("13902820007");
        assertEquals("", WebSteps.callAndWait(web(page), "agreementFaceVerify", face("")));
        ZIMFacade.pass(false);
    }

    @Test
    public void agreementFaceVerifyShowsTheAgreementWhoseButtonWorksAtTheBottom() throws Exception {
        ZIMFacade.pass(true);
        X5WebActivity page = page("13902820008");
        String url = StandInServer.start() + "/h5/news.html?title=服务协议";
        String cb = call(page, "agreementFaceVerify", face(url));
        ShadowActivity.IntentForResult[] pick = {null};
        CommonProtocolActivity agreement = asked(page, CommonProtocolActivity.class, pick);
        withText(agreement, "服务协议");
        // Reports the agreement as loaded on the underlying system WebView, which the agreement
        // page then treats as finished loading.
        WebView system = WebSteps.systemView(web(agreement));
        shadowOf(system).getWebViewClient().onPageFinished(system, url);
        // Before the scroll reaches the end, tapping the bottom button does not close the page.
        tap(agreement, "请阅读至底部");
        assertFalse(agreement.isFinishing());
        // the web engine reports the user's scroll to the end of the agreement
        ((View.OnScrollChangeListener) ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(web(agreement), "getListenerInfo"),
                "mOnScrollChangeListener")).onScrollChange(web(agreement), 0, 2000, 0, 0);
        Thread.sleep(600);
        tap(agreement, "同意并验证");
        waitFor(agreement::isFinishing);
        back(page, pick[0], agreement);
        // After the agreement and a passing face check, the page's callback receives an empty
        // string.
        assertEquals("", answer(page, cb));
        ZIMFacade.pass(false);
    }

    @Test
    public void aFaceThatFailsShowsVerifyFailedAndAnswersNothing() throws Exception {
        ZIMFacade.pass(false);
        X5WebActivity page = page("13902820009");
        String cb = call(page, "agreementFaceVerify", face(""));
        // A failing face check only toasts 验证失败; after a further 500 ms the page's callback has
        // still not been called.
        waitFor(() -> "验证失败".equals(lastToast()));
        idle(500);
        assertNull(answer(page, cb));
    }

    /** WeChat hands its answer to the payment back to the app's entry page. */
    private static void payResp(WXPayEntryActivity entry, int code) {
        // Builds WeChat's response bundle for the given errCode and sends it to the app's entry
        // page; the app id in content matches the one in the pay payload.
        PayResp resp = new PayResp();
        resp.errCode = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = entry.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=wx0000000000000001";
        args.bundle = bundle;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
    }

    @Test
    public void payByWeChatAnswersWhatWeChatPaidAndAlipayAnswersUnpaid() throws Exception {
        X5WebActivity page = page("13902820010");
        String cb = call(page, "pay", new JSONObject().put("type", 5).put("appId", "wx0000000000000001").put("partnerId", "1900000001")
                .put("prepayId", "wx201").put("nonceStr", "n1").put("timeStamp", "1700000000").put("packageValue", "Sign=WXPay").put("sign", "s1").toString());
        ShadowActivity.IntentForResult[] pay = {null};
        waitFor(() -> (pay[0] = shadowOf(page).peekNextStartedActivityForResult()) != null);
        shadowOf(page).getNextStartedActivityForResult();
        nextStarted();
        assertEquals(WXPayEntryActivity.class.getName(), pay[0].intent.getComponent().getClassName());
        ActivityController<WXPayEntryActivity> entry = Robolectric.buildActivity(WXPayEntryActivity.class, pay[0].intent).setup();
        // WeChat answers the payment: paid
        payResp(entry.get(), 0);
        // MMessageActV2.send starts the entry page again; nextStarted pops that intent and
        // newIntent delivers it to the running page, which reads the payment result and finishes.
        entry.newIntent(nextStarted());
        back(page, pay[0], entry.get());
        // A WeChat errCode of 0 reaches the page as "9000".
        assertEquals("9000", answer(page, cb));

        // type 6 takes the Alipay route with orderInfo; its answer arrives later, and alipay is a
        // final copy so the lambda can read it.
        cb = call(page, "pay", new JSONObject().put("type", 6).put("orderInfo", "app_id=2021000000000001&biz_content=x").toString());
        String alipay = cb;
        waitFor(() -> answer(page, alipay) != null);
        assertEquals("4000", answer(page, cb));
    }

    @Test
    public void testVerifyAnswersAVerifiedUserAndShowsTheGateToOthers() throws Exception {
        X5WebActivity page = page("13902820011");
        assertEquals("", WebSteps.callAndWait(web(page), "testVerify", null));

        // Clears only the cached flag; the dialog shows 未进行实名认证，请先上传身份证 and the callback gets no
        // answer.
        SpCache.INSTANCE.setVerify(false);
        String cb = call(page, "testVerify", null);
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "未进行实名认证，请先上传身份证"));
        assertNull(answer(page, cb));
    }

    @Test
    public void resetPermissionReloadsTheUserTellsAndRestartsMainOnMine() throws Exception {
        String phone = "13902820012";
        X5WebActivity page = page(phone);
        // The name changes on the server after login, so 张三丰 in SpCache shows that resetPermission
        // loaded the user again.
        StandInServer.user(phone).put("name", "张三丰");
        WebSteps.call(web(page), "resetPermission", "权限已更新");
        waitFor(() -> "权限已更新".equals(lastToast()));
        assertEquals("张三丰", SpCache.INSTANCE.getName());
        // Looper time passes before the restart of Main is expected.
        idle(1000);
        Intent restart = waitForStarted().get(0);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the new Main replace the whole task.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        MainActivity main = build(restart);
        idle(300);
        androidx.viewpager.widget.ViewPager pager = main.findViewById(R.id.viewPager);
        // Main opens on the pager's last page, whose index is count - 1.
        assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());
    }

    @Test
    public void logNetWritesThePagesCallToTheLog() throws Exception {
        X5WebActivity page = page("13902820013");
        WebSteps.call(web(page), "logNet", new JSONObject().put("type", "post").put("url", "/api/waybill").put("params", "id=1")
                .put("headers", "token=t").put("result", "{\"code\":200}").toString());
        // The expected line: the type in upper case behind WEB_ in brackets, then the url, then
        // params, headers and result, each on its own line.
        String line = "【WEB_POST】/api/waybill\nparams: id=1\nheaders: token=t\nresult: {\"code\":200}";
        assertTrue(ShadowLog.getLogsForTag("net").stream().anyMatch(log -> line.equals(log.msg))); // among the app's own calls
    }
}
