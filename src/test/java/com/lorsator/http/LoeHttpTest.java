/*
 * Tests the LoeHttp client end to end against an HttpServer on a free local port; the server
 * records the last request's path, method, Content-Type, Authorization and body, and answers with
 * whatever status and reply the test has set. setUp tells NetBean to read msg, code and data keys
 * with code 200 meaning success, adds an interceptor that puts an Authorization header on each
 * link, and installs a result dealer for code 403. A test builds an Api proxy with
 * LoeHttp.INSTANCE.create, registers an ok callback through okOf, and polls with waitFor until a
 * callback has filled its holder before asserting on the recorded request.
 */
package com.lorsator.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorsator.http.callback.HttpCallBack;
import com.sun.net.httpserver.HttpServer;
import com.tencent.qcloud.tuicore.api.ApiOilStation;
import com.tencent.qcloud.tuicore.api.ApiUpload;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

/** The client against a server this test starts on 127.0.0.1, set up as initApi sets it up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoeHttpTest {
    private HttpServer server;
    private String base;
    /**
     * These fields are volatile because the server handler writes them on the server's own thread
     * while the test thread reads them after waitFor.
     */
    private volatile int status = 200;
    private volatile String reply = "";
    private volatile String path, method, contentType, authorization, body;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; base is built afterwards from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            path = exchange.getRequestURI().toString();
            method = exchange.getRequestMethod();
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads the request body to its end: read returns -1 at end of stream, so the loop
            // stops at any n of zero or less.
            for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) in.write(buffer, 0, n);
            body = new String(in.toByteArray(), StandardCharsets.UTF_8);
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            // For HttpServer a length of -1 means no body at all, while 0 would mean a body of
            // unknown length; so an empty reply, as in the 403 case, goes out with no body.
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/App";
        // The lambda marks a parsed response successful only when its code is 200, so a 500 reply
        // gives getSuccess false.
        NetBean.Companion.init("msg", "code", "data", (code, json) -> code == 200);
        // The interceptor returns false, and the tests expect the request still to go out carrying
        // the header, as the token-1 check shows.
        LoeHttp.INSTANCE.addInterceptor(link -> {
            link.header("Authorization", "token-1");
            return false;
        });
        // The dealer returns true only for code 403; the second test shows that a link whose
        // result the dealer takes never reaches its ok callback.
        LoeHttp.INSTANCE.setResultDealer((link, bean) -> bean.getCode() == 403);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about five seconds, idling the main looper each
     * round so callbacks posted there can run; on timeout it returns quietly and leaves the
     * failure to the assertions.
     */
    private static void waitFor(AtomicReference<?> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Calls an Api method as a Kotlin caller that gives only the first arguments: the rest take their defaults. */
    private static Link callWithDefaults(Class<?> api, Object proxy, String name, Object... given) throws Exception {
        // Kotlin puts default-argument calls in a static name$default method on the nested
        // DefaultImpls class, taking the receiver, the declared parameters, an int bitmask and one
        // trailing Object; hence types.length - 3 declared parameters and the mask at types.length
        // - 2. For transfer2List("7", 2) with five declared parameters, indexes 2 to 4 are
        // missing, so mask = 4 + 8 + 16 = 28.
        for (Method m : Class.forName(api.getName() + "$DefaultImpls").getMethods()) {
            if (!m.getName().equals(name + "$default")) continue;
            Class<?>[] types = m.getParameterTypes();
            Object[] args = new Object[types.length];
            args[0] = proxy;
            int mask = 0;
            for (int i = 0; i < types.length - 3; i++) {
                if (i < given.length) args[i + 1] = given[i];
                else {
                    mask |= 1 << i;
                    // A missing int or double gets a zero instead of null so invoke can unbox it;
                    // the method ignores the value because that parameter's mask bit is set.
                    args[i + 1] = types[i + 1] == int.class ? (Object) 0 : types[i + 1] == double.class ? (Object) 0.0 : null;
                }
            }
            args[types.length - 2] = mask;
            return (Link) m.invoke(null, args);
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Registers the link's ok callback and returns its holder at once; the holder stays null if ok
     * never runs.
     */
    private AtomicReference<NetBean> okOf(Link link) {
        AtomicReference<NetBean> got = new AtomicReference<>();
        link.ok(new HttpCallBack() {
            @Override
            public void result(NetBean bean) {
                got.set(bean);
            }
        });
        return got;
    }

    @Test
    public void apiCallPostsJsonWithFixedAndDefaultParamsAndGivesTheData() throws Exception {
        // The handler reads reply on each request, so it must be set before the call goes out.
        reply = "{\"code\":200,\"msg\":\"ok\",\"data\":{\"total\":3,\"name\":\"中石化\"}}";
        ApiOilStation api = LoeHttp.INSTANCE.create(ApiOilStation.class, base);
        // As a Kotlin caller does with transfer2List("7", 2): the three defaults are filled per call.
        Link link = callWithDefaults(ApiOilStation.class, api, "transfer2List", "7", 2);
        AtomicReference<NetBean> got = okOf(link);
        waitFor(got);

        assertEquals("/api/App/AppOilStation/ZSHTransfereList", path);
        assertEquals("POST", method);
        assertTrue(contentType.startsWith("application/json"));
        assertEquals("token-1", authorization);
        JSONObject sent = new JSONObject(body);
        // limit, lSysTableBtn, list_where and sId are sent although the caller gave only id and
        // page: they come from defaults or fixed values.
        assertEquals("10", sent.getString("limit"));
        assertEquals("7", sent.getString("id"));
        assertEquals(2, sent.getInt("page"));
        assertEquals("", sent.getString("lSysTableBtn"));
        assertEquals(0, sent.getJSONObject("list_where").length());
        assertEquals("", sent.getString("sId"));

        NetBean bean = got.get();
        assertTrue(bean.getSuccess());
        // gotInt reads total from the data object of the reply, not from its top level.
        assertEquals(3, bean.gotInt("total", 0));
        assertEquals("中石化", bean.getData().getString("name"));
    }

    @Test
    public void failedCodeReachesOkUnsuccessfulHandledCodeStopsAndNoServerReachesError() throws Exception {
        // A 500 status with code 500 in the body still reaches ok, as a bean whose getSuccess is
        // false and whose msg is the server's message.
        status = 500;
        reply = "{\"code\":500,\"msg\":\"服务器错误\"}";
        ApiOilStation api = LoeHttp.INSTANCE.create(ApiOilStation.class, base);
        AtomicReference<NetBean> failed = okOf(api.cancelPay("9"));
        waitFor(failed);
        // The argument becomes the last path segment, and this call goes out as a GET.
        assertEquals("/api/App/AppOilStation/ActiveOrderCancelPay/9", path);
        assertEquals("GET", method);
        assertFalse(failed.get().getSuccess());
        assertEquals("服务器错误", failed.get().getMsg());

        // The result dealer takes a 403 (the HTTP status stands for a missing code): the link's ok never runs.
        status = 403;
        reply = "";
        AtomicReference<String> heard = new AtomicReference<>();
        LoeHttp.INSTANCE.setResultDealer((link, bean) -> {
            heard.set(String.valueOf(bean.getCode()));
            return bean.getCode() == 403;
        });
        AtomicReference<NetBean> handled = okOf(api.cancelPay("9"));
        // The wait is on heard because handled is expected to stay null; the extra idle lets any
        // ok that might have been posted run before handled is checked.
        waitFor(heard);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("403", heard.get());
        assertNull(handled.get());

        // With the server stopped the next call cannot connect: the exception dealer and the
        // link's error callback are expected to fire, and ok is not.
        server.stop(0);
        AtomicReference<String> error = new AtomicReference<>();
        AtomicReference<Exception> dealt = new AtomicReference<>();
        LoeHttp.INSTANCE.setExceptionDealer((link, e) -> dealt.set(e));
        Link down = api.cancelPay("9").error(s -> {
            error.set(s);
            return kotlin.Unit.INSTANCE;
        });
        AtomicReference<NetBean> never = okOf(down);
        waitFor(error);
        assertNotNull(error.get());
        assertNotNull(dealt.get());
        assertNull(never.get());
    }

    @Test
    public void fileParamGoesAsMultipartWithTheOtherParams() throws Exception {
        // Here data is a plain string, which getString returns whole.
        reply = "{\"code\":200,\"data\":\"https://files/a.jpg\"}";
        File photo = File.createTempFile("card", ".jpg");
        Files.write(photo.toPath(), "JPEGDATA".getBytes(StandardCharsets.UTF_8));
        ApiUpload api = LoeHttp.INSTANCE.create(ApiUpload.class, base);
        // certificate gets typeID 3 and the photo path; the later parameters take their defaults,
        // so sourceType is sent empty.
        Link link = callWithDefaults(ApiUpload.class, api, "certificate", 3, photo.getPath());
        AtomicReference<NetBean> got = okOf(link);
        waitFor(got);

        assertEquals("/api/App/AppUploadCertificate/Certificate", path);
        assertTrue(contentType.startsWith("multipart/form-data; boundary="));
        // Each multipart field is its headers, a blank line, the value and CRLF; the empty
        // sourceType therefore shows three CRLF pairs in a row after its name.
        assertTrue(body.contains("name=\"typeID\"\r\n\r\n3\r\n"));
        assertTrue(body.contains("name=\"sourceType\"\r\n\r\n\r\n"));
        assertTrue(body.contains("name=\"file\"; filename=\"" + photo.getName() + "\""));
        assertTrue(body.contains("\r\n\r\nJPEGDATA\r\n"));
        assertEquals("https://files/a.jpg", got.get().getString());
    }

    @Test
    public void downloadSavesThroughATempFileWithProgress() throws Exception {
        StringBuilder apk = new StringBuilder();
        // "apk-" plus 0 to 4999 makes 20,000 + 18,890 = 38,890 bytes, so the download needs many
        // reads of a 4096-byte buffer.
        for (int i = 0; i < 5000; i++) apk.append("apk-").append(i);
        reply = apk.toString();
        File target = new File(Files.createTempDirectory("down").toFile(), "update5.apk");
        AtomicReference<Double> percent = new AtomicReference<>(0.0);
        AtomicReference<String> saved = new AtomicReference<>();
        // useTemp(true) makes the checks below expect the target to hold the whole reply, no file
        // named target plus .temp to be left behind, and okString to receive the target path.
        LoeHttp.INSTANCE.getFile(base + "/files/update.apk").save(target.getPath()).useTemp(true)
                .progress((done, total, p) -> {
                    percent.set(p);
                    return kotlin.Unit.INSTANCE;
                })
                .okString(s -> {
                    saved.set(s);
                    return kotlin.Unit.INSTANCE;
                });
        waitFor(saved);

        assertEquals("GET", method);
        assertEquals(target.getPath(), saved.get());
        assertEquals(reply, new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(target.getPath() + ".temp").exists());
        // The last progress reported must be 100 percent.
        assertEquals(100.0, percent.get(), 0.001);
    }
}
