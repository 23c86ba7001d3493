/*
 * Runs the app's start flows end to end against StandInServer, using AppSteps helpers for logging
 * in, idling, waiting and following started activities. A launch goes from EnterActivity to
 * SplashActivity. The tests cover the agreement dialog on a first launch, the phone-length check
 * on the login page, choosing a transport type after a first login, going straight to MainActivity
 * with a stored session whether or not the server answers, and the forced logout a 403 causes.
 * Most tests call agreed first so they start past the agreement.
 */
package com.tencent.qcloud.tuicore.ui.enter;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.follow;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.lastToast;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.nextStarted;
import static com.ld.technology.station.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.ld.technology.station.AppSteps;
import com.ld.technology.station.ui.MainActivity;
import com.ld.technology.station.ui.item6_mine.MineFragment;
import com.ld.technology.station.ui.item6_mine.trans_type.SelectTransTypeActivity;
import com.ld.technology.station.view.MainTabView;
import com.lorsator.ktui.KtUi;
import com.tencent.qcloud.tuicore.R;
import com.tencent.qcloud.tuicore.api.ApiMainKtKt;
import com.tencent.qcloud.tuicore.dao.SpCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kotlin.Unit;
import server.StandInServer;

/** The start of the app against the stand-in server: splash, agreement, login, forced logout. */
@RunWith(RobolectricTestRunner.class)
public class StartSequenceTest {

    @Before
    public void setUp() {
        AppSteps.app();
    }

    /**
     * EnterActivity starts SplashActivity, so the splash is built from that recorded intent to
     * continue the launch.
     */
    private void launch() {
        Robolectric.buildActivity(EnterActivity.class).setup();
        Intent splash = nextStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
    }

    @Test
    public void firstLaunchAsksForTheAgreementAndAgreeingOpensLogin() {
        launch();
        // The dialog is absent after 1000 ms but shown after a further 300 ms. This places its
        // delay between 1000 and 1300 ms of idled time.
        idle(1000);
        assertNull(ShadowDialog.getLatestDialog());
        idle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.buttonOk).performClick();
        idle(100);
        // Tapping OK stores the agreement and starts LoginActivity.
        assertTrue(SpCache.INSTANCE.isAgreementProtocol());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aPhoneNotOf11DigitsGetsNoCode() {
        agreed();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editPhone0)).setText("1391234567");
        login.findViewById(R.id.buttonGetCode).performClick();
        idle(500);
        assertEquals("请输入11位手机号", lastToast());
        // No code was issued for that number, so no request reached the server.
        assertNull(StandInServer.lastSmsCode("1391234567"));
    }

    @Test
    public void loginByTheSentCodeThenAChosenTransportTypeOpensMain() throws Exception {
        agreed();
        // the stand-in's new user has no transport type yet
        SelectTransTypeActivity page = (SelectTransTypeActivity) loginByCode("13912345678");
        assertEquals("登录成功", lastToast());

        // This page's view ids are looked up by name through KtUi.getId, not taken from R.
        ViewGroup list = page.findViewById(KtUi.INSTANCE.getId("listView"));
        // The two type rows arrive from the server asynchronously.
        waitFor(() -> list.getChildCount() == 2);
        View enter = page.findViewById(KtUi.INSTANCE.getId("buttonEnter"));
        enter.performClick();
        // Entering without a choice only shows a prompt and stays on the page.
        assertEquals("请选择运输类型", lastToast());

        // the types stack under the heading, each tappable: 公路运输, 水路运输
        View water = list.getChildAt(1);
        // The second row must have a width and sit below the first row, so it is really tappable.
        assertTrue(water.getWidth() > 0 && water.getTop() > list.getChildAt(0).getTop());
        water.performClick();
        enter.performClick();
        waitFor(() -> "选择成功".equals(lastToast()));
        // Choosing the second row stores transport type code 3.
        assertEquals(3, SpCache.INSTANCE.getTransTypeCode());
        // MainActivity opens only after a pause following the success toast, hence the 1100 ms
        // idle before following it.
        idle(1100);
        follow(MainActivity.class);
    }

    @Test
    public void aLaterLaunchWithAValidTokenGoesStraightToMain() throws Exception {
        agreed();
        loginByCode("13912345670");
        boolean[] chosen = {false};
        // Sets transport type 1 through the API directly, so the next launch finds a complete
        // user.
        ApiMainKtKt.getApiMain().transTypeChange(1).ok(bean -> {
            chosen[0] = bean.getSuccess();
            return Unit.INSTANCE;
        });
        waitFor(() -> chosen[0]);

        // Relaunching with the stored token goes to MainActivity without the login page.
        launch();
        MainActivity page = follow(MainActivity.class);
        idle(500);
        // the stand-in's bottom menu: goods, stage, friends, serve, a web page, mine; the stage is shown first
        MainTabView tabs = page.findViewById(com.ld.technology.station.R.id.tabView);
        ViewPager pager = page.findViewById(com.ld.technology.station.R.id.viewPager);
        // There are six tabs. The pager starts on index 1, and tapping the last tab moves it to
        // index 5, whose MineFragment must be resumed.
        assertEquals(6, tabs.getList().size());
        assertEquals(1, pager.getCurrentItem());
        tabs.getList().get(5).performClick();
        idle(500);
        assertEquals(5, pager.getCurrentItem());
        assertTrue(page.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MineFragment && f.isResumed()));
    }

    @Test
    public void aLaterLaunchThatCannotReachTheServerOpensMainWithTheStoredSession() throws Exception {
        agreed();
        // Seeding transport type 1 keeps this login from stopping at the type page.
        StandInServer.user("13912345672").put("transTypeCode", 1).put("transTypeTitle", "公路运输");
        loginByCode("13912345672");
        // Stopping the server makes the launch's calls fail, and the finally block starts it again
        // for later tests.
        StandInServer.stop();
        try {
            launch();
            follow(MainActivity.class);
            // The network error is toasted, yet the stored login stays and MainActivity still
            // opens.
            assertEquals("网络连接出错", lastToast());
            assertTrue(SpCache.INSTANCE.isLogin());
        } finally {
            StandInServer.start();
        }
    }

    @Test
    public void a403LogsOutAndOpensLoginInANewTask() {
        agreed();
        // A token the server never issued, with the login flag set, gives a session the server
        // will refuse.
        SpCache.INSTANCE.setToken("not-issued");
        SpCache.INSTANCE.setLogin(true);
        // The app's own API handles the 403 here. The test expects it to clear the login flag and
        // the token and to start LoginActivity with FLAG_ACTIVITY_CLEAR_TASK.
        ApiMainKtKt.getApiMain().getUserInfo().ok(bean -> Unit.INSTANCE);
        waitFor(() -> !SpCache.INSTANCE.isLogin());
        Intent intent = nextStarted();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", SpCache.INSTANCE.getToken());
    }
}
