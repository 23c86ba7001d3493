package com.ld.technology.station.dynamic;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.follow;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.nextStarted;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.settled;
import static com.ld.technology.station.AppSteps.waitForStarted;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ld.item_im.ui.friends.add.FriendsInfo2Activity;
import com.ld.item_im.ui.friends.add.FriendsInfoActivity;
import com.ld.technology.station.R;
import com.ld.technology.station.ui.MainActivity;
import com.ld.technology.station.ui.item6_mine.MineFragment;
import com.ld.technology.station.ui.item6_mine.info.UserInfoActivity;
import com.tencent.qcloud.tuicore.dao.SpCache;
import com.tencent.qcloud.tuicore.ui.enter.LoginActivity;
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIC2CChatActivity;
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIGroupChatActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/** What a web page asks of the app through the bridge "longding": pages, login, user, storage, chat, messages. */
@RunWith(RobolectricTestRunner.class)
public class WebPageJobsTest {
    /**
     * URL of the news page, reused to open pages and to compare against the loaded URL.
     */
    private static final String NEWS = StandInServer.start() + "/h5/news.html";

    /** A verified road carrier logged in through the app (a new start: no pages of earlier tests): Main. */
    private static MainActivity main(String phone) throws Exception {
        agreed();
        StandInServer.user(phone).put("name", "张三").put("transTypeCode", 1).put("transTypeTitle", "公路运输").put("isVerify", true);
        MainActivity main = (MainActivity) loginByCode(phone);
        settled();
        return main;
    }

    /** The Mine tab's web page, shown by tapping 我的. */
    private static X5WebView mine(MainActivity main) {
        // The label may sit in a child without a click listener, so parents are climbed up to the
        // first view that has one, the tab itself.
        View tab = withText(main.findViewById(R.id.tabView), "我的");
        while (!tab.hasOnClickListeners()) tab = (View) tab.getParent();
        tab.performClick();
        // Lets the tab switch's fragment work run before the fragments are searched.
        idle(300);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) return f.requireView().findViewById(R.id.webView);
        }
        // Reached when no added fragment is a MineFragment.
        throw new AssertionError("no mine tab");
    }

    private static X5WebView web(Activity page) {
        return page.findViewById(R.id.webView);
    }

    private static String data(X5WebView web, String method, Object arg) throws Exception {
        // getString throws when the reply has no data, so even calls whose result is ignored check
        // that a data field came back.
        return WebSteps.call(web, method, arg).getString("data");
    }

    @Test
    public void openPageOpensARouteOrAWebPage() throws Exception {
        X5WebView mine = mine(main("13902800101"));
        // An argument that is not a URL is taken as an app route: "userInfo" opens
        // UserInfoActivity, while the news URL opens an X5WebActivity.
        data(mine, "openPage", "userInfo");
        follow(UserInfoActivity.class);
        data(mine, "openPage", NEWS);
        X5WebActivity news = follow(X5WebActivity.class);
        // systemView yields the underlying WebView, whose shadow records the last URL it loaded.
        assertEquals(NEWS, shadowOf(WebSteps.systemView(web(news))).getLastLoadedUrl());
    }

    @Test
    public void closePageClosesThePagesOfARouteOrThisPage() throws Exception {
        MainActivity main = main("13902800102");
        X5WebActivity news = open(main, NEWS);
        Activity user = open(news, "userInfo");
        X5WebActivity other = open(user, StandInServer.start() + "/h5/mine.html");
        // Closing by route finishes only the pages of that route; the news page below it stays.
        data(web(other), "closePage", "userInfo");
        assertTrue(user.isFinishing());
        assertFalse(news.isFinishing());
        data(web(other), "closePage", NEWS.toUpperCase().replace("HTTP", "http"));
        assertTrue(news.isFinishing());
        assertFalse(other.isFinishing());
        // An empty argument closes the calling page itself, never Main.
        data(web(other), "closePage", "");
        assertTrue(other.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void closeToPageClosesThePagesAboveTheFirstListedOneOrRestartsMain() throws Exception {
        MainActivity main = main("13902800103");
        Activity user = open(main, "userInfo");
        X5WebActivity news = open(user, NEWS);
        X5WebActivity other = open(news, NEWS + "?page=2");
        // Routes are separated by ";". carInfo is not open but userInfo is, so the pages above
        // userInfo close while it and Main stay.
        data(web(other), "closeToPage", "carInfo;userInfo");
        assertTrue(news.isFinishing());
        assertTrue(other.isFinishing());
        assertFalse(user.isFinishing());
        assertFalse(main.isFinishing());
        // none of the listed pages is open, or none is listed: Main again, alone
        for (String path : new String[]{"carInfo", ""}) {
            data(web(news), "closeToPage", path);
            // When no listed route is open, or none is listed, Main is restarted with exactly
            // CLEAR_TASK and NEW_TASK.
            Intent again = waitForStarted().get(0);
            assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, again.getFlags());
        }
    }

    @Test
    public void getTokenAnswersTheLoginTokenAndGotoLoginLogsOut() throws Exception {
        String phone = "13902800104";
        X5WebView mine = mine(main(phone));
        String token = data(mine, "getToken", null);
        assertEquals(phone, StandInServer.phoneOf(token));

        data(mine, "gotoLogin", null);
        Intent login = waitForStarted().get(0);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Only the CLEAR_TASK bit is required here, not exact flags.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Logging out clears the stored login state and token.
        assertFalse(SpCache.INSTANCE.isLogin());
        assertEquals("", SpCache.INSTANCE.getToken());
    }

    @Test
    public void appInfoAndUserInfoAnswerTheAppAndTheUserAndSetUserInfoKeepsTheNewUser() throws Exception {
        String phone = "13902800105";
        X5WebView mine = mine(main(phone));
        JSONObject app = new JSONObject(data(mine, "appInfo", null));
        assertEquals("1.0.0", app.getString("version"));
        assertEquals(5, app.getInt("code"));
        assertTrue(app.getBoolean("release"));
        assertEquals("android", app.getString("platform"));

        JSONObject user = new JSONObject(data(mine, "userInfo", null));
        assertEquals("张三", user.getString("name"));
        assertEquals(phone, user.getString("phone"));
        // setUserInfo takes the whole user object; the changed fields appear in the next userInfo
        // and in SpCache.
        data(mine, "setUserInfo", user.put("name", "张小三").put("company", "顺达物流"));
        assertEquals("张小三", new JSONObject(data(mine, "userInfo", null)).getString("name"));
        assertEquals("张小三", SpCache.INSTANCE.getName());
        assertEquals("顺达物流", SpCache.INSTANCE.getCompany());
    }

    @Test
    public void setDataKeepsValuesThatAnotherPageGetsByKey() throws Exception {
        MainActivity main = main("13902800106");
        // Values stored from Main's tab page are read later from a separate activity.
        data(mine(main), "setData", new JSONObject().put("city", "南京").put("size", 3));
        X5WebActivity news = open(main, NEWS);
        // Keys are comma-separated; the int 3 comes back as "3", and a missing key comes back as
        // "".
        JSONObject got = new JSONObject(data(web(news), "getData", "city,size,none"));
        assertEquals("南京", got.getString("city"));
        assertEquals("3", got.getString("size"));
        assertEquals("", got.getString("none"));
    }

    @Test
    public void aFriendsChatAGroupChatAndProfilesOpenButNoChatWithAStranger() throws Exception {
        String phone = "13902800107";
        X5WebView mine = mine(main(phone));
        // Two IM users are seeded for this phone: one friend, and one who is neither a friend nor
        // a colleague.
        StandInServer.seed("imUsers", phone, new JSONObject().put("id", "u-web-li").put("isMyFriend", true).put("isMyColleague", false));
        StandInServer.seed("imUsers", phone, new JSONObject().put("id", "u-web-wang").put("isMyFriend", false).put("isMyColleague", false));
        // Chatting with a friend starts a one-to-one chat keyed by the friend's id.
        data(mine, "toChat", "u-web-li");
        Intent chat = waitForStarted().get(0);
        assertEquals(TUIC2CChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u-web-li", chat.getStringExtra("chatId"));

        data(mine, "toGroupChat", new JSONObject().put("groupID", "g-web-1").put("name", "南京车队"));
        Intent group = waitForStarted().get(0);
        assertEquals(TUIGroupChatActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("g-web-1", group.getStringExtra("chatId"));
        assertEquals("南京车队", group.getStringExtra("chatName"));

        data(mine, "toFriendInfo", "u-web-li");
        Intent friend = waitForStarted().get(0);
        assertEquals(FriendsInfoActivity.class.getName(), friend.getComponent().getClassName());
        assertEquals("u-web-li", friend.getStringExtra("id"));

        // a stranger: no chat, only the profile of a non-friend
        data(mine, "toChat", "u-web-wang");
        // Only the stranger's profile start is expected here; the toChat before it must start
        // nothing.
        data(mine, "toFriendInfo", "u-web-wang");
        Intent stranger = waitForStarted().get(0);
        assertEquals(FriendsInfo2Activity.class.getName(), stranger.getComponent().getClassName());
        idle(500);
        // After waiting, no further start is queued, which proves the stranger got no chat.
        assertNull(nextStarted());
    }

    @Test
    public void sendMsgReachesTheMinePageByItsRouteInAnyCase() throws Exception {
        MainActivity main = main("13902800108");
        X5WebView mine = mine(main);
        X5WebActivity news = open(main, NEWS);
        data(web(news), "sendMsg", new JSONObject().put("url", "Mine").put("type", "paid").put("data", "ok"));
        // The route "Mine" reaches the Mine tab's web view, which evaluates onMsg with the type
        // and data as quoted string arguments.
        assertEquals("onMsg(\"paid\",\"ok\")", shadowOf(WebSteps.systemView(mine)).getLastEvaluatedJavascript());
    }
}
