package com.tencent.qcloud.tuicore.ui.enter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.ld.technology.station.ui.MainActivity;
import com.ld.technology.station.ui.item6_mine.trans_type.SelectTransTypeActivity;
import com.ld.technology.station.view.MainTabView;
import com.lorsator.ktui.KtUi;
import com.ld.technology.station.ui.item6_mine.MineFragment;
import androidx.viewpager.widget.ViewPager;
import com.tencent.qcloud.tuicore.R;
import com.tencent.qcloud.tuicore.api.ApiMainKtKt;
import com.tencent.qcloud.tuicore.dao.SpCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.ld.library.BaseApp;
import kotlin.Unit;
import server.StandInServer;

/** The start of the app against the stand-in server: splash, agreement, login, forced logout. */
@RunWith(RobolectricTestRunner.class)
public class StartSequenceTest {
    private BaseApp app;
    /** The classes of the pages the app started, in order. */
    private final List<String> started = new ArrayList<>();

    @Before
    public void setUp() {
        System.setProperty("app.base.url", StandInServer.start());
        app = (BaseApp) RuntimeEnvironment.getApplication();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until done, while the server answers on its threads. */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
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

    /** The text of the last toast (SystemToast shows it in its own view). */
    private static String lastToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null
                : ((android.widget.TextView) toast.getView().findViewById(com.lorsator.mvp.R.id.textView)).getText().toString();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits for the pages the app starts and checks that the first is of this class. */
    private Intent waitForPage(Class<?> page) {
        Intent[] found = {null};
        waitFor(() -> {
            for (Intent i = nextStarted(); i != null; i = nextStarted()) {
                started.add(i.getComponent().getClassName());
                if (i.getComponent().getClassName().equals(page.getName())) found[0] = i;
            }
            return found[0] != null || !started.isEmpty();
        });
        assertEquals(page.getName(), started.get(0));
        return found[0];
    }

    private void launch() {
        Robolectric.buildActivity(EnterActivity.class).setup();
        Intent splash = nextStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
    }

    private void agreed() {
        SpCache.INSTANCE.setAgreementProtocol(true);
        app.initSafe();
    }

    @Test
    public void firstLaunchAsksForTheAgreementAndAgreeingOpensLogin() {
        launch();
        idle(1000);
        assertNull(ShadowDialog.getLatestDialog());
        idle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.buttonOk).performClick();
        idle(100);
        assertTrue(SpCache.INSTANCE.isAgreementProtocol());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private LoginActivity loginPage(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editPhone0)).setText(phone);
        return login;
    }

    @Test
    public void aPhoneNotOf11DigitsGetsNoCode() {
        agreed();
        loginPage("1391234567").findViewById(R.id.buttonGetCode).performClick();
        idle(500);
        assertEquals("请输入11位手机号", lastToast());
        assertNull(StandInServer.lastSmsCode("1391234567"));
    }

    private void loginByCode(String phone) {
        LoginActivity login = loginPage(phone);
        login.findViewById(R.id.buttonGetCode).performClick();
        waitFor(() -> StandInServer.lastSmsCode(phone) != null);
        ((EditText) login.findViewById(R.id.editCode)).setText(StandInServer.lastSmsCode(phone));
        ((CompoundButton) login.findViewById(R.id.checkProtocol0)).setChecked(true);
        login.findViewById(R.id.buttonLogin0).performClick();
    }

    @Test
    public void loginByTheSentCodeThenAChosenTransportTypeOpensMain() {
        agreed();
        loginByCode("13912345678");
        // the stand-in's new user has no transport type yet
        Intent choice = waitForPage(SelectTransTypeActivity.class);
        assertEquals("登录成功", lastToast());
        assertTrue(SpCache.INSTANCE.isLogin());

        SelectTransTypeActivity page = Robolectric.buildActivity(SelectTransTypeActivity.class, choice).setup().get();
        ViewGroup list = page.findViewById(KtUi.INSTANCE.getId("listView"));
        waitFor(() -> list.getChildCount() == 2);
        View enter = page.findViewById(KtUi.INSTANCE.getId("buttonEnter"));
        enter.performClick();
        assertEquals("请选择运输类型", lastToast());

        // the types stack under the heading, each tappable: 公路运输, 水路运输
        View water = list.getChildAt(1);
        assertTrue(water.getWidth() > 0 && water.getTop() > list.getChildAt(0).getTop());
        water.performClick();
        enter.performClick();
        started.clear();
        waitFor(() -> "选择成功".equals(lastToast()));
        assertEquals(3, SpCache.INSTANCE.getTransTypeCode());
        idle(1100);
        waitForPage(MainActivity.class);
    }

    @Test
    public void aLaterLaunchWithAValidTokenGoesStraightToMain() {
        agreed();
        loginByCode("13912345670");
        waitForPage(SelectTransTypeActivity.class);
        boolean[] chosen = {false};
        ApiMainKtKt.getApiMain().transTypeChange(1).ok(bean -> {
            chosen[0] = bean.getSuccess();
            return Unit.INSTANCE;
        });
        waitFor(() -> chosen[0]);
        started.clear();

        launch();
        Intent main = waitForPage(MainActivity.class);
        MainActivity page = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle(500);
        // the stand-in's bottom menu: goods, stage, mine; the stage is shown first
        MainTabView tabs = page.findViewById(com.ld.technology.station.R.id.tabView);
        ViewPager pager = page.findViewById(com.ld.technology.station.R.id.viewPager);
        assertEquals(3, tabs.getList().size());
        assertEquals(1, pager.getCurrentItem());
        tabs.getList().get(2).performClick();
        idle(500);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(page.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MineFragment && f.isResumed()));
    }

    @Test
    public void a403LogsOutAndOpensLoginInANewTask() {
        agreed();
        SpCache.INSTANCE.setToken("not-issued");
        SpCache.INSTANCE.setLogin(true);
        ApiMainKtKt.getApiMain().getUserInfo().ok(bean -> Unit.INSTANCE);
        waitFor(() -> !SpCache.INSTANCE.isLogin());
        Intent intent = nextStarted();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", SpCache.INSTANCE.getToken());
    }
}
