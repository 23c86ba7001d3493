/*
 * Robolectric tests of MainActivity's bottom tabs, pager, red point and the friends tab's "+"
 * menu. Each test gets a logged-in Main from main(), which seeds the StandInServer record for its
 * phone and turns notifications off before loginByCode. The tests then drive the pager, the tabs
 * and the menu through the helpers below. Those helpers find views by visible text and climb to a
 * clickable parent, so they depend on the titles the server sends. Dialog and popup checks read
 * Robolectric's shadow records. Each test uses its own phone number, so the per-phone records they
 * seed do not mix.
 */
package com.ld.technology.station.ui;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.app;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.lastToast;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.waitForStarted;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ld.item_im.ui.friends.FriendsFragment;
import com.ld.technology.station.R;
import com.ld.technology.station.dynamic.X5WebActivity;
import com.ld.technology.station.dynamic.X5WebFragment;
import com.ld.technology.station.ui.item6_mine.info.UserInfoActivity;
import com.tencent.imsdk.v2.V2TIMManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/** Main: the stand-in's bottom tabs and the top-right menu. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    /** A road carrier (verified by the platform, or not) whose phone allows no notifications, logged in: Main. */
    private static MainActivity main(String phone, boolean verified) throws Exception {
        agreed();
        // Notifications are turned off on the shadow NotificationManager. That is why the NOTIFY
        // prompt can appear for a verified user in the first test, and why the second test can
        // assert it stays away for an unverified one.
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        // The record must be filled before loginByCode so that login reads transport type code 1
        // and this verify flag. Passing false is what brings the VERIFY dialog in
        // unverifiedUserGetsVerifyDialogOnOtherTabsAndNoNotificationPrompt.
        StandInServer.user(phone).put("transTypeCode", 1).put("transTypeTitle", "公路运输").put("isVerify", verified);
        MainActivity main = (MainActivity) loginByCode(phone);
        // The first test checks the notification dialog straight after this returns, without a
        // waitFor, so work after login must be given time here.
        idle(500);
        return main;
    }

    private static ViewPager pager(MainActivity main) {
        return main.findViewById(R.id.viewPager);
    }

    /** Swipes the pages leftwards as a finger does. */
    private static void swipe(MainActivity main) {
        View pager = pager(main);
        long t = SystemClock.uptimeMillis();
        // With width W the finger goes down at 0.9W, halfway down the pager. Each of the eight
        // moves below shifts it another 0.1W left, ending at 0.1W. The drag covers 0.8W in 90 ms,
        // which turns the pager by one page (1 to 2 in the first test).
        float y = pager.getHeight() / 2f, x0 = pager.getWidth() * 0.9f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 8; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 - i * pager.getWidth() * 0.1f, y, 0));
        }
        // The up event lands at 0.9W - 0.8W = 0.1W, the same x as the last move, so the lift adds
        // no extra distance.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, x0 - pager.getWidth() * 0.8f, y, 0));
        idle(1000);
    }

    /** Taps the bottom tab of this title. */
    private static void tab(MainActivity main, String title) {
        // withText returns the title's text view, which has no click listener of its own. The loop
        // climbs parents until it reaches the tab item that does.
        View view = withText(main.findViewById(R.id.tabView), title);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        idle(300);
    }

    /** The red point of the bottom tab of this title. */
    private static View point(MainActivity main, String title) {
        // The title's parent is the tab item. Its child at index 2 is taken as the red point, so
        // this depends on the child order in the tab item's layout.
        ViewGroup item = (ViewGroup) withText(main.findViewById(R.id.tabView), title).getParent();
        return item.getChildAt(2);
    }

    private static FriendsFragment friends(MainActivity main) {
        // Only the top-level fragments of the support FragmentManager are searched. The helper
        // throws an AssertionError instead of returning null, so a missing friends tab fails the
        // test at once.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof FriendsFragment) return (FriendsFragment) f;
        throw new AssertionError("no friends tab");
    }

    /** Taps the "+" at the right of the friends tab's title. */
    private static void plus(MainActivity main) {
        // The "+" is the right-hand image of the title bar from the ktui library, inside the
        // friends fragment's own view.
        friends(main).requireView().findViewById(com.lorsator.ktui.R.id.imageTitleRight).performClick();
        idle(300);
    }

    /** Whether a shown dialog reads this text. */
    private static boolean dialog(String text) {
        // getShownDialogs also keeps dialogs that were dismissed. isShowing filters those out, so
        // a dismissed VERIFY dialog does not count again.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && withText(d.getWindow().getDecorView(), text) != null) return true;
        }
        return false;
    }

    private static final String NOTIFY = "缺少通知权限，是否前往设置？", VERIFY = "未进行实名认证，请先上传身份证";

    /** The last popup shown by this Main (the Mains of earlier tests still hear the bus). */
    private static PopupWindow pop(MainActivity main) {
        // getLatestPopupWindow is tracked for the whole application. Comparing the content view's
        // context with this Main makes pop() return null when only another Main showed a popup.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return pop != null && pop.getContentView().getContext() == main ? pop : null;
    }

    @Test
    public void tabsComeFromTheServerAndAVerifiedUserSwipesSeesRedPointsAndExitsByTwoBacks() throws Exception {
        MainActivity main = main("13901900001", true);
        // A verified user with notifications off gets the notification prompt right after login.
        assertTrue(dialog(NOTIFY));
        View tabs = main.findViewById(R.id.tabView);
        for (String title : new String[]{"货源", "工作台", "通讯录", "服务", "资讯", "我的"}) assertNotNull(withText(tabs, title));
        // the app opens on 工作台 and the finger moves to the next page
        assertEquals(1, pager(main).getCurrentItem());
        swipe(main);
        assertEquals(2, pager(main).getCurrentItem());
        // a friend request shows the point of 通讯录
        assertEquals(View.GONE, point(main, "通讯录").getVisibility());
        // A friend request arrives through the IM SDK's friendship manager. waitFor polls until
        // the 通讯录 red point turns from GONE to VISIBLE.
        V2TIMManager.getFriendshipManager().receiveFriendApplication("u900", "李四", "我是李四");
        waitFor(() -> point(main, "通讯录").getVisibility() == View.VISIBLE);
        // the web tab shows the stand-in's page
        tab(main, "资讯");
        assertEquals(4, pager(main).getCurrentItem());
        // get() throws if no X5WebFragment is attached, which fails the test before the url check.
        Fragment web = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof X5WebFragment).findFirst().get();
        // The web tab's "url" argument is StandInServer.start() followed by the page path, so it
        // must match the server base the test is using.
        assertEquals(StandInServer.start() + "/h5/news.html", web.requireArguments().getString("url"));

        // The first back press only shows the toast and leaves Main open. The second one, right
        // after, finishes it.
        main.onBackPressed();
        assertEquals("再按一次退出", lastToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void unverifiedUserGetsVerifyDialogOnOtherTabsAndNoNotificationPrompt() throws Exception {
        MainActivity main = main("13901900002", false);
        // For an unverified user the VERIFY dialog comes after login, so the test waits for it.
        // The notification prompt never appears in this case.
        waitFor(() -> dialog(VERIFY));
        assertFalse(dialog(NOTIFY));
        ShadowDialog.getLatestDialog().dismiss();
        swipe(main);
        // The swipe leaves the pager on index 1 for an unverified user, unlike the move to 2 in
        // the verified test.
        assertEquals(1, pager(main).getCurrentItem());
        tab(main, "服务");
        assertTrue(dialog(VERIFY));
        // Tapping 服务 shows the VERIFY dialog again and keeps the pager on 1 instead of moving to
        // the tab.
        assertEquals(1, pager(main).getCurrentItem());
        ShadowDialog.getLatestDialog().dismiss();
        // the "+" of 通讯录 (reached as a verified user reaches it) asks for verification too
        plus(main);
        assertTrue(dialog(VERIFY));
        // The "+" shows only the VERIFY dialog, and this Main shows no menu popup.
        assertNull(pop(main));
        ShadowDialog.getLatestDialog().dismiss();
        tab(main, "我的");
        // 我的 (index 5) and 货源 (index 0) still switch pages for an unverified user.
        assertEquals(5, pager(main).getCurrentItem());
        tab(main, "货源");
        assertEquals(0, pager(main).getCurrentItem());
    }

    @Test
    public void plusShowsTheServerMenuWhoseItemsOpenTheirPages() throws Exception {
        MainActivity main = main("13901900003", true);
        tab(main, "通讯录");
        plus(main);
        // The popup read here must be this Main's own; pop() would return null for one left over
        // from an earlier test.
        PopupWindow pop = pop(main);
        assertTrue(pop.isShowing());
        View list = pop.getContentView();
        assertNotNull(withText(list, "我的资料"));
        assertNotNull(withText(list, "切换运输类型"));
        View help = withText(list, "帮助");
        ((View) help.getParent()).performClick();
        idle(300);
        // waitForStarted().get(0) is the page the 帮助 row started: an X5WebActivity whose "url"
        // extra is the server's news page.
        Intent web = waitForStarted().get(0);
        assertEquals(X5WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(StandInServer.start() + "/h5/news.html", web.getStringExtra("url"));
        // Tapping a menu item also closes the popup.
        assertFalse(pop.isShowing());

        // This wait passes in real time, not on the looper's clock, before "+" is tapped again.
        Thread.sleep(1250);
        plus(main);
        ((View) withText(pop.getContentView(), "我的资料").getParent()).performClick();
        idle(300);
        assertEquals(UserInfoActivity.class.getName(), waitForStarted().get(0).getComponent().getClassName());
    }

    @Test
    public void anEmptyMenuShowsNothing() throws Exception {
        // the platform gives this user no top-right menu
        String phone = "13901900005";
        // app() runs before seeding. _basics replaces the menus for this phone: one bottom tab and
        // an empty top-right menu.
        app();
        StandInServer.user(phone).put("_basics", new JSONObject()
                .put("bottomMenu", new JSONArray().put(new JSONObject().put("id", "4").put("title", "通讯录").put("url", "native://friends")))
                .put("rightTopMenu", new JSONArray()));
        MainActivity main = main(phone, true);
        // Only the single seeded bottom menu entry becomes a page, so the adapter counts 1.
        assertEquals(1, pager(main).getAdapter().getCount());
        plus(main);
        // With an empty top-right menu, "+" opens no popup on this Main.
        assertNull(pop(main));
    }
}
