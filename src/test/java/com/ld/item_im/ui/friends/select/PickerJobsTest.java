/*
 * Drives each contact picker through its launch function, plays the user's taps in the started
 * picker activity, then hands the picker's result back to the launching activity so the callback
 * fires. keep() supplies that callback, which appends each result to picked, so the assertions
 * read results in call order. picker() must run after the launch, since it takes the next activity
 * started for result. back() must run after the picker has finished, and nested pickers are
 * unwound inner one first.
 */
package com.ld.item_im.ui.friends.select;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.build;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.tap;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ld.item_im.ui.friends.group.SelectGroupMemberActivity;
import com.ld.item_im.ui.friends.group.SelectGroupMemberActivityKt;
import com.ld.library.bean.SelectFriendBean;
import com.tencent.qcloud.tuicore.BaseRouterKtKt;

import org.json.JSONObject;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

/** The contact pickers hand the picks back to the page that asked. */
@RunWith(RobolectricTestRunner.class)
public class PickerJobsTest {
    /**
     * Filled only by the callbacks from keep(); JUnit makes a new instance for each test, so index
     * 0 is the first result of the running test.
     */
    private final List<Object> picked = new ArrayList<>();

    /**
     * Generic so one helper fits every launcher's callback type; Unit.INSTANCE is returned because
     * a Kotlin Function1 for a Unit lambda must still return a value.
     */
    private <T> Function1<T, Unit> keep() {
        return it -> {
            picked.add(it);
            return Unit.INSTANCE;
        };
    }

    /** Logs in with the friends 李四 and 王五; returns the page that opens the pickers. */
    private static Activity main(String phone) throws Exception {
        // Seeding comes before loginByCode, so the two friends are stored by the time the
        // logged-in app can ask for them.
        agreed();
        StandInServer.seed("imShareFriends", phone, new JSONObject().put("IMUserName", "u-li").put("name", "李四").put("namePinyin", "L"));
        StandInServer.seed("imShareFriends", phone, new JSONObject().put("IMUserName", "u-wang").put("name", "王五").put("namePinyin", "W"));
        return loginByCode(phone);
    }

    /** The picker the caller started, once it shows the text. */
    private static <T extends Activity> T picker(Activity caller, ShadowActivity.IntentForResult[] pick, String text) throws Exception {
        // The IntentForResult goes into pick[0] rather than being returned because back() later
        // needs it to route the result; getNextStartedActivityForResult takes that start off the
        // queue, so a second call sees the next one.
        pick[0] = shadowOf(caller).getNextStartedActivityForResult();
        T page = build(pick[0].intent);
        // Waiting for the text makes sure the picker's list has loaded before a test taps into it.
        waitFor(() -> withText(page.getWindow().getDecorView(), text) != null);
        return page;
    }

    /** The picker's result goes back to the caller. */
    private static void back(Activity caller, ShadowActivity.IntentForResult pick, Activity page) {
        // The picker must have called finish itself; receiveResult then replays its result code
        // and data into the caller under the original request, which is what lets the caller's
        // result handling run the keep() callback.
        assertTrue(page.isFinishing());
        shadowOf(caller).receiveResult(pick.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    @Test
    public void recentContactOrSeveralFriendsGoBack() throws Exception {
        Activity main = main("13902710101");
        StandInServer.seed("imRecentContacts", "13902710101", new JSONObject().put("IMUserName", "u-zhao").put("name", "赵六").put("desc", "明天装货"));
        StandInServer.seed("imRecentContacts", "13902710101", new JSONObject().put("groupId", "g9").put("name", "车队群"));
        ShadowActivity.IntentForResult[] pick = new ShadowActivity.IntentForResult[1];
        BaseRouterKtKt.selectLink(main, keep());
        // 赵六 comes from the recent contacts seeded just above, so waiting for it shows the recent
        // list has rendered, including the description and the group row checked next.
        SelectLinkActivity link = picker(main, pick, "赵六");
        withText(link, "明天装货");
        withText(link, "车队群");
        // One tap picks in this single-choice picker: back() next asserts the page is already
        // finishing.
        tap(link, "赵六");
        back(main, pick[0], link);
        assertEquals("u-zhao", ((SelectFriendBean) picked.get(0)).getId());

        // Second use of the callback list, so this result lands at index 1.
        BaseRouterKtKt.selectLinkList(main, keep());
        SelectLinkActivity links = picker(main, pick, "从好友中选择");
        tap(links, "从好友中选择");
        ShadowActivity.IntentForResult[] pick2 = new ShadowActivity.IntentForResult[1];
        // The friend picker is started by links, not main, so its start is read from links and
        // kept in its own pick2 slot.
        SelectFriendActivity friends = picker(links, pick2, "王五");
        // Switching to multiple choice flips the toggle's label to 单选, and after two taps the
        // finish button counts them as 完成(2).
        tap(friends, "多选");
        withText(friends, "单选");
        tap(friends, "李四");
        tap(friends, "王五");
        tap(friends, "完成(2)");
        // Unwound inner first: the friends' result must reach links before links can finish and
        // report to main.
        back(links, pick2[0], friends);
        back(main, pick[0], links);
        List<?> list = (List<?>) picked.get(1);
        // The expected order, 李四 then 王五, is both the seed order and the tap order.
        assertEquals("u-li", ((SelectFriendBean) list.get(0)).getId());
        assertEquals("u-wang", ((SelectFriendBean) list.get(1)).getId());
    }

    @Test
    public void aGroupGoesBack() throws Exception {
        Activity main = main("13902710102");
        StandInServer.seed("imGroups", "13902710102", new JSONObject().put("groupId", "g7").put("name", "运输群"));
        ShadowActivity.IntentForResult[] pick = new ShadowActivity.IntentForResult[1], pick2 = new ShadowActivity.IntentForResult[1];
        BaseRouterKtKt.selectLink(main, keep());
        SelectLinkActivity link = picker(main, pick, "从群聊中选择");
        tap(link, "从群聊中选择");
        SelectGroupActivity groups = picker(link, pick2, "运输群");
        withText(groups, "选择群聊");
        tap(groups, "运输群");
        back(link, pick2[0], groups);
        back(main, pick[0], link);
        assertEquals("g7", ((SelectFriendBean) picked.get(0)).getGroupId());
        assertEquals("运输群", ((SelectFriendBean) picked.get(0)).getName());
    }

    @Test
    public void groupMembersComePreselectedAndGoBackWithTheNewOnes() throws Exception {
        Activity main = main("13902710103");
        ShadowActivity.IntentForResult[] pick = new ShadowActivity.IntentForResult[1];
        // The second argument is a JSON array of members already chosen, so u-li starts selected;
        // tapping 王五 makes two and the button reads 完成(2).
        SelectGroupMemberActivityKt.selectGroupMember(main, "[{\"IMUserName\":\"u-li\"}]", keep());
        SelectGroupMemberActivity members = picker(main, pick, "王五");
        withText(members, "完成");
        tap(members, "王五");
        tap(members, "完成(2)");
        back(main, pick[0], members);
        String list = (String) picked.get(0);
        // The result is one string rather than beans, so the check only looks for both ids and the
        // preselected member's name inside it; the string also serves as the failure message.
        assertTrue(list, list.contains("u-li") && list.contains("u-wang") && list.contains("李四"));
    }

    @Test
    public void staffOfADepartmentGoesBackWithItsDepartment() throws Exception {
        String phone = "13902710104";
        Activity main = main(phone);
        // 调度部 is a child of org1 with userCount 1, shown as 调度部（1） with full-width brackets; 张三
        // sits directly in org1 and 孙七 in d1.
        StandInServer.seed("imOrgDepartments", phone, new JSONObject().put("id", "d1").put("parentID", "org1").put("title", "调度部").put("userCount", 1));
        StandInServer.seed("imOrgStaff", phone, new JSONObject().put("orgId", "org1").put("name", "张三").put("role", "经理").put("ImUserName", "u-zhang"));
        StandInServer.seed("imOrgStaff", phone, new JSONObject().put("orgId", "d1").put("name", "孙七").put("role", "调度员").put("ImUserName", "u-sun"));
        ShadowActivity.IntentForResult[] pick = new ShadowActivity.IntentForResult[1];
        SelectDepartmentFriendActivityKt.selectDepartmentFriend(main, "org1", "龙顶物流", keep());
        SelectDepartmentFriendActivity staff = picker(main, pick, "调度部（1）");
        withText(staff, "龙顶物流");
        withText(staff, "张三");
        withText(staff, "经理");
        tap(staff, "调度部（1）");
        // Opening the department replaces the list: 孙七 appears and 张三 from the top level must be
        // gone.
        waitFor(() -> withText(staff.getWindow().getDecorView(), "孙七") != null);
        withText(staff, "调度部");
        assertNull(withText(staff.getWindow().getDecorView(), "张三"));
        tap(staff, "孙七");
        back(main, pick[0], staff);
        // The department picker returns its own Bean, carrying the department the person was
        // picked in as orgId and title.
        SelectDepartmentFriendActivity.Bean bean = (SelectDepartmentFriendActivity.Bean) picked.get(0);
        assertEquals("u-sun", bean.getImUserName());
        assertEquals("d1", bean.getOrgId());
        assertEquals("调度部", bean.getTitle());
    }
}
