/*
 * Drives ApiMain's account calls over HTTP against StandInServer: sending SMS codes, logging in by
 * code or by RSA-encrypted password, changing the password, checking tokens and fetching user
 * info. setUp rebuilds the API for each test, with NetBean reading msg, code and data fields and
 * counting only code 200 as success. An interceptor copies the static token field into the
 * Authorization header. Answers arrive asynchronously, so call and body poll the main looper until
 * the callback has filled its AtomicReference.
 */
package com.tencent.qcloud.tuicore.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ld.library.util.RSAUtil;
import com.lorsator.http.Link;
import com.lorsator.http.LoeHttp;
import com.lorsator.http.NetBean;
import com.lorsator.http.callback.HttpCallBack;
import com.lorsator.http.callback.HttpStringCallBack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/** The account calls of ApiMain, made as initApi makes the proxy (envelope, token header), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountApiTest {
    /** What the app keeps in SpCache.token after login. */
    private static volatile String token = "";
    private ApiMain api;

    @Before
    public void setUp() {
        // Resets the field so each test starts without a token.
        token = "";
        // Sets the envelope field names for message, code and data, and the success rule: only
        // code 200 counts.
        NetBean.Companion.init("msg", "code", "data", (code, json) -> code == 200);
        // every answer reaches ok (initApi's dealer would take the 403 to the login screen)
        LoeHttp.INSTANCE.setResultDealer((link, bean) -> false);
        // The header value is read from token when each request is made, so assigning token later
        // in a test affects the calls that follow.
        LoeHttp.INSTANCE.addInterceptor(link -> {
            link.header("Authorization", token);
            return false;
        });
        // StandInServer.start supplies the base address the proxy sends to.
        api = LoeHttp.INSTANCE.create(ApiMain.class, StandInServer.start());
    }

    /**
     * Polls up to 500 times, running main-looper tasks and sleeping 10 ms each round, so it gives
     * up after roughly five seconds. It returns quietly on timeout and leaves the check to the
     * caller.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Sends the link with ok and returns the parsed NetBean. It fails with "no answer" if nothing
     * arrives in time.
     */
    private static NetBean call(Link link) throws InterruptedException {
        AtomicReference<NetBean> got = new AtomicReference<>();
        link.ok(new HttpCallBack() {
            @Override
            public void result(NetBean bean) {
                got.set(bean);
            }
        });
        waitUntil(() -> got.get() != null);
        assertNotNull("no answer", got.get());
        return got.get();
    }

    /**
     * Works like call but takes the raw body text through okString. It returns null on timeout
     * instead of failing.
     */
    private static String body(Link link) throws InterruptedException {
        AtomicReference<String> got = new AtomicReference<>();
        link.okString(new HttpStringCallBack() {
            @Override
            public void logic(String s) {
                got.set(s);
            }
        });
        waitUntil(() -> got.get() != null);
        return got.get();
    }

    private NetBean loginByCode(String phone, String code) throws InterruptedException {
        return call(api.loginByCode(phone, code, "1221", "device-1", "test", "1.0.0"));
    }

    /**
     * Requests a code of the given type, then reads back from StandInServer the code it issued to
     * that phone. These tests use type 2 before a code login and type 3 before a password change.
     */
    private String sms(String phone, int type) throws InterruptedException {
        assertTrue(call(api.sendSmsCode(phone, type)).getSuccess());
        return StandInServer.lastSmsCode(phone);
    }

    private NetBean loginByPass(String phone, String pass) throws InterruptedException {
        // The phone, the password and one further field are RSA-encrypted before sending.
        return call(api.loginByPass(RSAUtil.INSTANCE.encrypt(phone), RSAUtil.INSTANCE.encrypt(pass),
                "1112", "device-1", "test", "13123456789", RSAUtil.INSTANCE.encrypt("1"), "1.0.0"));
    }

    @Test
    public void smsCodeLogsInAndOnlyTheIssuedTokenIsValid() throws Exception {
        NetBean login = loginByCode("13800000001", sms("13800000001", 2));

        assertTrue(login.getMsg(), login.getSuccess());
        String token = login.gotString("token", "");
        assertFalse(token.isEmpty());
        assertFalse(login.gotString("IMUserName", "").isEmpty());
        // testToken answers plain text: true for the issued token, false once a digit is appended
        // to it.
        assertEquals("true", body(api.testToken(token)));
        assertEquals("false", body(api.testToken(token + "0")));

        // with the token in the Authorization header the user's own data comes
        AccountApiTest.token = token;
        NetBean user = call(api.getUserInfo());
        assertTrue(user.getMsg(), user.getSuccess());
        assertEquals("13800000001", user.gotString("phone", ""));
    }

    @Test
    public void wrongOrSpentCodeIsRefusedWithTheServersMessage() throws Exception {
        String code = sms("13800000002", 2);
        // Picks a six-digit code that is certain to differ from the issued one.
        String wrong = code.equals("000000") ? "000001" : "000000";

        NetBean refused = loginByCode("13800000002", wrong);
        assertFalse(refused.getSuccess());
        assertEquals("验证码错误", refused.getMsg());

        assertTrue(loginByCode("13800000002", code).getSuccess());
        // A code that has already logged in is spent, so reusing it gets the same wrong-code
        // message.
        assertEquals("验证码错误", loginByCode("13800000002", code).getMsg());
    }

    @Test
    public void passwordLoginAfterChangeLoginPassWord() throws Exception {
        String phone = "13800000003";
        assertTrue(loginByCode(phone, sms(phone, 2)).getSuccess());
        // Before a password is set, a password login is refused with the server's
        // wrong-credentials message.
        assertEquals("账号或密码错误", loginByPass(phone, "secret-1").getMsg());

        // A fresh type-3 code authorizes setting the password, which is sent RSA-encrypted.
        NetBean changed = call(api.changeLoginPassWord(phone, sms(phone, 3), RSAUtil.INSTANCE.encrypt("secret-1")));
        assertTrue(changed.getMsg(), changed.getSuccess());

        // A different password is still refused after the change.
        assertEquals("账号或密码错误", loginByPass(phone, "secret-2").getMsg());
        NetBean login = loginByPass(phone, "secret-1");
        assertTrue(login.getMsg(), login.getSuccess());
        assertEquals("true", body(api.testToken(login.gotString("token", ""))));
    }

    @Test
    public void requestWithoutIssuedTokenGets403() throws Exception {
        // A 403 still reaches the callback because the result dealer returns false. This holds
        // both with no token and with one the server never issued.
        assertEquals(403, call(api.getUserInfo()).getCode());
        token = "not-issued";
        assertEquals(403, call(api.getUserInfo()).getCode());
    }
}
