package com.ld.technology.station.ui.item6_mine.setting;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.follow;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.lastToast;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.nextStarted;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.tap;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.waitForStarted;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ld.technology.station.AppSteps;
import com.ld.technology.station.dynamic.JsApi;
import com.ld.technology.station.ui.MainActivity;
import com.lorsator.ktui.KtUi;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.R;
import com.tencent.qcloud.tuicore.dao.SpCache;
import com.tencent.qcloud.tuicore.ui.enter.LoginActivity;
import com.tencent.qcloud.tuicore.ui.enter.ModifyLoginPassActivity;
import com.tencent.qcloud.tuicore.ui.enter.ModifyPayPassActivity;
import com.tencent.qcloud.tuicore.ui.enter.SplashProtocolActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

/** Account: the full-page agreement, login and pay passwords, log out, unregister, forced logouts. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /** A tap on the same button counts again only after 1.2 s of real time. */
    private static void later() throws InterruptedException {
        // Sleeping 1300 ms leaves a 100 ms margin over the guard. The guard follows real time, so
        // idling the looper would not clear it.
        Thread.sleep(1300);
    }

    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** Logs in by code, picks 公路运输 on the first login, returns Main. */
    private static MainActivity main(String phone) throws Exception {
        if (!SpCache.INSTANCE.isAgreementProtocol()) agreed();
        Activity page = loginByCode(phone);
        // A returning user lands on Main directly. A first login lands on the transport-type
        // picker instead, whose list must show two choices; the first is picked and entered.
        if (page instanceof MainActivity) return (MainActivity) page;
        ViewGroup list = page.findViewById(KtUi.INSTANCE.getId("listView"));
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(0).performClick();
        page.findViewById(KtUi.INSTANCE.getId("buttonEnter")).performClick();
        waitFor(() -> "选择成功".equals(lastToast()));
        // Idling 1100 ms of looper time lets the picker start Main before follow looks for it.
        idle(1100);
        return follow(MainActivity.class);
    }

    /** Main -> the stage's 设置 entry. */
    private static Activity settings(String phone) throws Exception {
        return open(main(phone), "native://setting");
    }

    /** 发送, the code from the SMS, the password twice, confirm. */
    private static void changePassword(Activity page, String phone, String pass, String confirm) {
        // Serves both password pages, since they share the ids editCode, editPass and editPass2;
        // only the confirm label differs, 确定 for login and 确认 for pay. 发送 must succeed first,
        // because the code typed is the last one the server sent to that phone.
        tap(page, "发送");
        waitFor(() -> "验证码已发送".equals(lastToast()));
        type(page, R.id.editCode, StandInServer.lastSmsCode(phone));
        type(page, R.id.editPass, pass);
        type(page, R.id.editPass2, pass);
        tap(page, confirm);
        waitFor(() -> "密码修改成功".equals(lastToast()));
        // After the success toast the page finishes itself; 1100 ms of idle is allowed before
        // isFinishing is asserted.
        idle(1100);
        assertTrue(page.isFinishing());
    }

    private static void loginByPass(LoginActivity login, String pass) {
        type(login, R.id.editPass, pass);
        ((CompoundButton) login.findViewById(R.id.checkProtocol1)).setChecked(true);
        login.findViewById(R.id.buttonLogin1).performClick();
    }

    /** Confirms the shown dialog that asks this question. */
    private static void confirm(String question) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        withText(dialog.getWindow().getDecorView(), question);
        withText(dialog.getWindow().getDecorView(), "确认").performClick();
        idle(100);
    }

    /** Logged out here and on the chat service, Login started in a new task. */
    private static void loggedOutToLogin() {
        waitFor(() -> !SpCache.INSTANCE.isLogin());
        // Only the first started intent is checked. It must be Login with CLEAR_TASK set, so
        // nothing stays beneath it, and the stored token must have been emptied to "".
        Intent intent = waitForStarted().get(0);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", SpCache.INSTANCE.getToken());
    }

    @Test
    public void theFullPageAgreementAgreesOnlyAfterScrollingToTheBottom() throws Exception {
        AppSteps.app();
        SplashProtocolActivity page = Robolectric.buildActivity(SplashProtocolActivity.class).setup().get();
        WebView web = page.findViewById(R.id.webView);
        // the web engine has loaded the agreement
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        // Before any scroll the button still carries the scroll hint, and tapping it neither
        // agrees nor starts any activity.
        tap(page, "同意（滑动到底部）");
        assertFalse(SpCache.INSTANCE.isAgreementProtocol());
        assertNull(nextStarted());

        // the web engine reports the user's scroll to the end of the page
        ((View.OnScrollChangeListener) ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(web, "getListenerInfo"),
                "mOnScrollChangeListener")).onScrollChange(web, 0, 2000, 0, 0);
        // The listener pulled out of the WebView by reflection above was fed a vertical scroll
        // from 0 to 2000, which counts as reaching the bottom. The label then becomes 同意, and
        // later clears the guard left by the first tap.
        later();
        tap(page, "同意");
        assertTrue(SpCache.INSTANCE.isAgreementProtocol());
        follow(LoginActivity.class);
    }

    @Test
    public void aLoginPasswordSetInSettingsThenResetFromLoginReplacesTheOldOne() throws Exception {
        String phone = "13900010701";
        Activity settings = settings(phone);
        tap(settings, "修改登录密码");
        ModifyLoginPassActivity change = follow(ModifyLoginPassActivity.class);
        EditText own = change.findViewById(R.id.editPhone);
        // Reached from settings, the phone field is filled with the logged-in number and disabled.
        assertEquals(phone, own.getText().toString());
        assertFalse(own.isEnabled());
        changePassword(change, phone, "first111", "确定");

        // Login is built directly while the user is still logged in. Its 忘记密码 link opens the same
        // page, now titled 忘记密码 and prefilled with the phone typed into Login.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editPhone1, phone);
        tap(login, "忘记密码");
        change = follow(ModifyLoginPassActivity.class);
        withText(change, "忘记密码");
        assertEquals(phone, ((EditText) change.findViewById(R.id.editPhone)).getText().toString());
        changePassword(change, phone, "second22", "确定");

        // The password set in settings is now refused and the reset one works, so the reset
        // replaced it. later separates the two taps of the login button.
        loginByPass(login, "first111");
        waitFor(() -> "账号或密码错误".equals(lastToast()));
        later();
        loginByPass(login, "second22");
        waitFor(() -> "登录成功".equals(lastToast()));
    }

    @Test
    public void differentNewPasswordsAreRefused() throws Exception {
        agreed();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, "忘记密码");
        ModifyLoginPassActivity change = follow(ModifyLoginPassActivity.class);
        type(change, R.id.editPhone, "13900010702");
        // No code was requested, and 123456 is typed by hand. The mismatch toast is read right
        // after the tap, and the page stays open.
        type(change, R.id.editCode, "123456");
        type(change, R.id.editPass, "abc123");
        type(change, R.id.editPass2, "abc124");
        tap(change, "确定");
        assertEquals("两次密码输入不一致", lastToast());
        assertFalse(change.isFinishing());
    }

    @Test
    public void aSixDigitPayPasswordIsKeptOnTheServer() throws Exception {
        String phone = "13900010801";
        Activity settings = settings(phone);
        tap(settings, "修改支付密码");
        ModifyPayPassActivity change = follow(ModifyPayPassActivity.class);
        // The pay page shows the phone as plain text, not as an editable field.
        assertEquals(phone, ((TextView) change.findViewById(R.id.textPhone)).getText().toString());
        changePassword(change, phone, "135790", "确认");
        // The server keeps the pay password under _payPwd.
        assertEquals("135790", StandInServer.userValue(phone, "_payPwd"));
    }

    @Test
    public void aPayPasswordNotOfSixDigitsIsRefused() throws Exception {
        Activity settings = settings("13900010802");
        tap(settings, "修改支付密码");
        ModifyPayPassActivity change = follow(ModifyPayPassActivity.class);
        type(change, R.id.editCode, "123456");
        // Five digits are refused with a toast read right after the tap, and nothing is stored.
        type(change, R.id.editPass, "12345");
        tap(change, "确认");
        assertEquals("请输入6位新密码", lastToast());
        assertNull(StandInServer.userValue("13900010802", "_payPwd"));
    }

    @Test
    public void logoutAsksFirstThenOpensLogin() throws Exception {
        Activity settings = settings("13900011001");
        tap(settings, "退出登录");
        // Cancelling keeps the session; later then clears the repeat guard before the same entry
        // is tapped again.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消").performClick();
        idle(100);
        assertTrue(SpCache.INSTANCE.isLogin());

        later();
        tap(settings, "退出登录");
        confirm("是否退出登录？");
        waitFor(() -> !SpCache.INSTANCE.isLogin());
        assertEquals(LoginActivity.class.getName(), waitForStarted().get(0).getComponent().getClassName());
        // Logging out also finishes the settings page.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void unregisteringRemovesTheAccountAndItsTokenOnTheServer() throws Exception {
        String phone = "13900011101";
        Activity settings = settings(phone);
        // The token is read before unregistering, because logout empties it locally, and it is
        // then looked up on the server.
        String token = SpCache.INSTANCE.getToken();
        tap(settings, "注销账号");
        confirm("是否确认注销账号？");
        // Main's own calls, now answered 403, may toast right after it
        waitFor(() -> shadowOf(settings.getApplication()).getShownToasts().stream().anyMatch(t -> "账号已注销".equals(
                ((TextView) t.getView().findViewById(com.lorsator.mvp.R.id.textView)).getText().toString())));
        // Besides the ended session, the server no longer holds the user's phone or any phone for
        // the old token.
        waitFor(() -> !SpCache.INSTANCE.isLogin());
        assertEquals(LoginActivity.class.getName(), waitForStarted().get(0).getComponent().getClassName());
        assertNull(StandInServer.userValue(phone, "phone"));
        assertNull(StandInServer.phoneOf(token));
    }

    // One login each: a Main left behind by a logout would still ask the server and be answered 403.
    @Test
    public void beingKickedOfflineLogsOut() throws Exception {
        main("13900011201");
        // Raises the kick-offline event on the chat manager. The app's toast is read without
        // waiting and is followed by a logout.
        V2TIMManager.getInstance().kickOffline();
        assertEquals("账号已在其他设备登录", lastToast());
        loggedOutToLogin();
    }

    @Test
    public void anExpiredSignatureLogsOut() throws Exception {
        main("13900011203");
        // An expired user signature takes the same logout path with its own toast.
        V2TIMManager.getInstance().expireUserSig();
        assertEquals("登录状态已过期", lastToast());
        loggedOutToLogin();
    }

    @Test
    public void theWebPagesGotoLoginLogsOut() throws Exception {
        // JsApi is built on Main, and gotoLogin is called with an empty argument, as a web page
        // would call it.
        new JsApi(main("13900011204")).gotoLogin("");
        loggedOutToLogin();
    }

    @Test
    public void anotherAppsLogoutOfTheOwnPhoneClosesMainOnlyInTheBackground() throws Exception {
        String phone = "13900011202";
        MainActivity main = main(phone);
        // While Main is in the foreground, a logout broadcast even for its own phone is ignored.
        main.sendBroadcast(new Intent("com.ld.LOGOUTdriver").putExtra("phone", phone));
        idle(500);
        assertTrue(SpCache.INSTANCE.isLogin());

        Instrumentation home = InstrumentationRegistry.getInstrumentation();
        // Pausing and stopping Main puts it in the background, where a broadcast for another phone
        // is still ignored.
        home.callActivityOnPause(main);
        home.callActivityOnStop(main);
        main.sendBroadcast(new Intent("com.ld.LOGOUTdriver").putExtra("phone", "13900019999"));
        idle(500);
        assertTrue(SpCache.INSTANCE.isLogin());

        // Only a broadcast for its own phone, received while Main is in the background, ends the
        // session and finishes Main.
        main.sendBroadcast(new Intent("com.ld.LOGOUTdriver").putExtra("phone", phone));
        waitFor(() -> !SpCache.INSTANCE.isLogin());
        assertEquals(LoginActivity.class.getName(), waitForStarted().get(0).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
