package com.ld.technology.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ld.library.BaseApp;
import com.ld.library.util.TransType;
import com.lorsator.http.Link;
import com.lorsator.http.LoeHttp;
import com.lorsator.ktui.KtImageView;
import com.lorsator.ktui.custom.KtFormEditView;
import com.lorsator.mvp.ext_app.LoeIntentKtKt;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.R;
import com.tencent.qcloud.tuicore.dao.SpCache;
import com.tencent.qcloud.tuicore.ui.enter.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * The steps the tests share: the app against the stand-in server, logging in as a user does,
 * following the pages the app starts, waiting for the server, the last toast, views by their text.
 */
public final class AppSteps {
    private AppSteps() {
    }

    /** Points the app at the stand-in server; returns the app. */
    public static BaseApp app() {
        System.setProperty("app.base.url", StandInServer.start());
        BaseApp.Companion.getActivitys().clear(); // a new start of the app: no pages of an earlier one,
        TransType.INSTANCE.setType(1); // the road type it starts with,
        try { // none on the bus, no folders of it in FileProvider
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
            long end = System.currentTimeMillis() + 10_000; // nor answers still on their way to it
            while (calls().getActiveCount() > 0 && System.currentTimeMillis() < end) Thread.sleep(20);
            Field answers = Link.class.getDeclaredField("main");
            answers.setAccessible(true);
            ((Handler) answers.get(null)).removeCallbacksAndMessages(null);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
        return (BaseApp) RuntimeEnvironment.getApplication();
    }

    /** The agreement was accepted on an earlier start. */
    public static BaseApp agreed() {
        BaseApp app = app();
        SpCache.INSTANCE.setAgreementProtocol(true);
        app.initSafe();
        return app;
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until done, while the server answers on its threads. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle(100);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The app's requests on their way. */
    private static ThreadPoolExecutor calls() {
        try {
            Field calls = LoeHttp.class.getDeclaredField("executor");
            calls.setAccessible(true);
            return (ThreadPoolExecutor) calls.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until no request of the app is on its way and each answer reached its page. */
    public static void settled() {
        waitFor(() -> {
            if (calls().getActiveCount() > 0) return false;
            idle(600); // past the loading view's shortest showing
            return calls().getActiveCount() == 0;
        });
    }

    /** The phone stands here (null: it has no position). */
    public static void phoneAt(Double lat, Double lon) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getAllProviders()) shadowOf(manager).setProviderEnabled(provider, lat != null);
        if (lat == null) return;
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** The text of the last toast (SystemToast shows it in its own view). */
    public static String lastToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null
                : ((TextView) toast.getView().findViewById(com.lorsator.mvp.R.id.textView)).getText().toString();
    }

    public static Intent nextStarted() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the pages the app starts; returns their intents, in order. */
    public static List<Intent> waitForStarted() {
        List<Intent> started = new ArrayList<>();
        waitFor(() -> {
            for (Intent i = nextStarted(); i != null; i = nextStarted()) started.add(i);
            return !started.isEmpty();
        });
        return started;
    }

    /** Builds the page the intent starts (created, started, resumed and visible). */
    public static <T extends Activity> T build(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (T) Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the app to start a page, checks that the first one is of this class, builds it. */
    public static <T extends Activity> T follow(Class<T> page) throws ClassNotFoundException {
        Intent first = waitForStarted().get(0);
        assertEquals(page.getName(), first.getComponent().getClassName());
        return build(first);
    }

    /** Opens the route from the page as the app's links do, and builds the page it starts. */
    public static <T extends Activity> T open(Context from, String route) throws ClassNotFoundException {
        LoeIntentKtKt.openIntent(from, route).start();
        return build(waitForStarted().get(0));
    }

    /** Taps 确定 (buttonOk) past the button's 1.2 s guard against double taps and waits for the toast. */
    public static void ok(Activity page, String toast) throws InterruptedException {
        Thread.sleep(1250);
        page.findViewById(R.id.buttonOk).performClick();
        waitFor(() -> toast.equals(lastToast()));
    }

    /** Taps the image field, picks a new picture in the album and waits for the field to show it. */
    public static void pickPhoto(Activity page, int image) throws IOException {
        page.findViewById(image).performClick();
        pickFromAlbum(page);
        waitFor(() -> !((KtImageView) page.findViewById(image)).getDisplayString().isEmpty());
    }

    /** Types the text into the form field. */
    public static void type(Activity page, int form, String text) {
        ((KtFormEditView) page.findViewById(form)).setText(text);
    }

    /** Taps the view that reads this text and builds the picker the page starts for its answer. */
    public static <T extends Activity> T openPicker(Activity from, String text) throws ClassNotFoundException {
        tap(from, text);
        return picker(from);
    }

    /** Waits for the page the caller starts for its answer (a picker) and builds it. */
    public static <T extends Activity> T picker(Activity from) throws ClassNotFoundException {
        ShadowActivity.IntentForResult[] asked = {null};
        waitFor(() -> (asked[0] = shadowOf(from).peekNextStartedActivityForResult()) != null);
        nextStarted();
        return build(asked[0].intent);
    }

    /** Hands the picker's answer (its result) back to the page that asked for it. */
    public static void answer(Activity from, Activity picker) {
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle(100);
    }

    /** Waits for the picker's row, taps it and hands the picker's answer back to the page that asked. */
    public static void choose(Activity from, Activity picker, String row) {
        waitFor(() -> withText(picker.getWindow().getDecorView(), row) != null);
        tap(picker, row);
        answer(from, picker);
    }

    /**
     * Logs in on the login page by the code the stand-in sent (the user allowed location when the app
     * asked); returns the page the app opens next.
     */
    public static Activity loginByCode(String phone) throws ClassNotFoundException {
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editPhone0)).setText(phone);
        String before = StandInServer.lastSmsCode(phone);
        login.findViewById(R.id.buttonGetCode).performClick();
        waitFor(() -> StandInServer.lastSmsCode(phone) != null && !StandInServer.lastSmsCode(phone).equals(before));
        ((EditText) login.findViewById(R.id.editCode)).setText(StandInServer.lastSmsCode(phone));
        ((CompoundButton) login.findViewById(R.id.checkProtocol0)).setChecked(true);
        login.findViewById(R.id.buttonLogin0).performClick();
        waitFor(SpCache.INSTANCE::isLogin);
        return build(waitForStarted().get(0));
    }

    /** Another user sends the logged-in user a custom message, once the chat service has the login. */
    public static void receive(String from, String json) {
        waitFor(() -> V2TIMManager.getInstance().getLoginUser().equals(SpCache.INSTANCE.getImUserName()));
        V2TIMManager.getInstance().receiveC2CCustomMessage(from, json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * In the photo dialog the page shows, taps 相册 and hands back a new picture as the album app
     * would; returns the intent that started the album.
     */
    public static Intent pickFromAlbum(Activity page) throws IOException {
        ShadowDialog.getLatestDialog().findViewById(com.lorsator.camera.R.id.buttonAlbum).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        nextStarted(); // the album, not a page of the app
        File photo = File.createTempFile("album", ".png", page.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return pick.intent;
    }

    /** The shown view whose text (or hint) is this text. */
    public static View withText(Activity page, String text) {
        View found = withText(page.getWindow().getDecorView(), text);
        assertNotNull("no view reads " + text, found);
        return found;
    }

    public static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            if (text.contentEquals(t.getText()) || (t.getText().length() == 0 && t.getHint() != null && text.contentEquals(t.getHint()))) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the shown view that reads this text, or the nearest clickable view around it. */
    public static void tap(Activity page, String text) {
        View view = withText(page, text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        idle(100);
    }
}
