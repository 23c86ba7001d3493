/*
 * Drives the group pages under Robolectric: starting a chat or a group from ticked friends, adding
 * and removing members, and listing group matters. Most tests go through start, which seeds the
 * share friends 李四 (u-li) and 王五 (u-wang), logs in, opens a route, and waits until 王五 is listed.
 * say pauses, taps a button and waits for the expected toast, which is how most refusals and
 * successes are checked. Member tests first seed, with group, a group whose only member is 李四, and
 * then read its members back from StandInServer as JSON text.
 */
package com.ld.item_im.ui.friends.group;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.follow;
import static com.ld.technology.station.AppSteps.lastToast;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.tap;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.waitForStarted;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ld.item_im.R;
import com.lorsator.ktui.custom.KtTitleView;
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIC2CChatActivity;
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIGroupChatActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.StandInServer;

/** Start a chat or a group from ticked friends, add / remove group members, group matters. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

    private static JSONObject friend(String phone, String im, String name, String letter) throws Exception {
        // namePinyin carries the initial letter the friend list uses; the returned record is not
        // used by the callers here.
        JSONObject f = new JSONObject().put("IMUserName", im).put("name", name).put("namePinyin", letter);
        StandInServer.seed("imShareFriends", phone, f);
        return f;
    }

    /** Logs in with the friends 李四 and 王五, and opens the route. */
    private static <T extends Activity> T start(String phone, String route) throws Exception {
        agreed();
        friend(phone, "u-li", "李四", "L");
        friend(phone, "u-wang", "王五", "W");
        T page = open(loginByCode(phone), route);
        // Waiting for the last seeded friend means the list has loaded before any tap.
        waitFor(() -> withText(page.getWindow().getDecorView(), "王五") != null);
        return page;
    }

    private static void say(Activity page, String text, String toast) throws InterruptedException {
        // A 1250 ms pause before the tap; every step that goes through say relies on that gap from
        // the previous tap.
        Thread.sleep(1250);
        tap(page, text);
        waitFor(() -> toast.equals(lastToast()));
    }

    @Test
    public void severalTickedFriendsMakeAGroupWhoseChatOpens() throws Exception {
        String phone = "13902710001";
        AddGroupActivity page = start(phone, "addGroup");
        tap(page, "李四");
        tap(page, "王五");
        say(page, "完成(2)", "创建成功");
        TUIGroupChatActivity chat = follow(TUIGroupChatActivity.class);
        JSONObject group = StandInServer.records("imGroups", phone).get(0);
        // The group's name joins the picked friends' names with 、, giving 李四、王五. The same text
        // becomes the chatName.
        assertEquals("李四、王五", group.getString("name"));
        assertEquals(group.getString("groupId"), chat.getIntent().getStringExtra("chatId"));
        assertEquals("李四、王五", chat.getIntent().getStringExtra("chatName"));
        // After creating the group the picker page finishes itself.
        assertTrue(page.isFinishing());
    }

    @Test
    public void noFriendIsRefusedAndOneOpensTheirChat() throws Exception {
        AddGroupActivity page = start("13902710002", "addGroup");
        // With nothing ticked the button reads 完成 without a count and is refused.
        say(page, "完成", "请选择好友");
        tap(page, "李四");
        Thread.sleep(1250);
        tap(page, "完成(1)");
        // A single ticked friend opens a one-to-one chat with that friend instead of creating a
        // group, so no imGroups record appears.
        TUIC2CChatActivity chat = follow(TUIC2CChatActivity.class);
        assertEquals("u-li", chat.getIntent().getStringExtra("chatId"));
        assertEquals("李四", chat.getIntent().getStringExtra("chatName"));
        assertTrue(StandInServer.records("imGroups", "13902710002").isEmpty());
    }

    /** A group of the user with 李四 in it. */
    private static String group(String phone) throws Exception {
        JSONObject li = new JSONObject().put("IMUserName", "u-li").put("name", "李四").put("namePinyin", "L");
        // The group id is g- followed by the phone, which the member routes below repeat.
        return StandInServer.seed("imGroups", phone, new JSONObject().put("groupId", "g-" + phone).put("name", "运输群")
                .put("members", new JSONArray().put(li)));
    }

    private static String members(String phone) throws Exception {
        // The members array is returned as JSON text so that membership can be checked with
        // contains on an IM user name.
        return StandInServer.records("imGroups", phone).get(0).getJSONArray("members").toString();
    }

    @Test
    public void friendsAreAddedToTheGroupAndMembersRemoved() throws Exception {
        String phone = "13902710003";
        group(phone);
        GroupMemberAddActivity add = start(phone, "groupMemberAdd?groupId=g-" + phone);
        tap(add, "王五");
        say(add, "完成(1)", "添加成功");
        // The added friend is now in the server's member list, next to the existing 李四.
        assertTrue(members(phone).contains("u-wang"));

        GroupMemberSubActivity sub = open(add, "groupMemberSub?groupId=g-" + phone);
        waitFor(() -> withText(sub.getWindow().getDecorView(), "王五") != null);
        withText(sub, "李四");
        tap(sub, "李四");
        say(sub, "完成(1)", "删除成功");
        // Removal drops only the ticked member: u-li is gone and u-wang stays.
        assertTrue(!members(phone).contains("u-li") && members(phone).contains("u-wang"));
        GroupMemberSubActivity again = open(add, "groupMemberSub?groupId=g-" + phone);
        waitFor(() -> withText(again.getWindow().getDecorView(), "王五") != null);
        // A freshly opened removal page reads the members again and no longer lists 李四.
        assertEquals(null, withText(again.getWindow().getDecorView(), "李四"));
    }

    @Test
    public void presentMembersStayLockedAndNoPickIsRefused() throws Exception {
        String phone = "13902710004";
        group(phone);
        GroupMemberAddActivity add = start(phone, "groupMemberAdd?groupId=g-" + phone);
        // Before anything new is picked the add button reads 添加成员 and refuses with 请选择群成员.
        say(add, "添加成员", "请选择群成员");
        tap(add, "李四");
        // Existing members come pre-ticked and cannot be unticked, so tapping 李四 only shows this
        // toast.
        assertEquals("群成员不可取消选中", lastToast());
        GroupMemberSubActivity sub = open(add, "groupMemberSub?groupId=g-" + phone);
        waitFor(() -> withText(sub.getWindow().getDecorView(), "李四") != null);
        // The removal page also refuses 完成 when no member is ticked.
        say(sub, "完成", "请选择群成员");
    }

    @Test
    public void groupMattersListAndOpenTheirLinks() throws Exception {
        String phone = "13902710005";
        agreed();
        // This matter has content lines, button text and a link route. The second matter for the
        // same group has type 2 and only a title.
        StandInServer.seed("imGroupMatters", phone, new JSONObject().put("groupID", "g1").put("type", 1).put("title", "装货提醒")
                .put("content", new JSONArray().put("货物：钢材").put("时间：明天")).put("btnTxt", "去处理")
                .put("matterLinkUrl", "groupMemberAdd?groupId=g1"));
        StandInServer.seed("imGroupMatters", phone, new JSONObject().put("groupID", "g1").put("type", 2).put("title", "运费结算"));
        // The route asks for group g1 and type 1, so only the first matter should be listed.
        GroupMatterListActivity page = open(loginByCode(phone), "groupMatterList?id=g1&type=1");
        waitFor(() -> withText(page.getWindow().getDecorView(), "装货提醒") != null);
        assertEquals("群待办", ((KtTitleView) page.findViewById(R.id.titleView)).getTextTitleView().getText().toString());
        withText(page, "货物：钢材");
        withText(page, "时间：明天");
        // The type 2 matter 运费结算 stays hidden.
        assertEquals(null, withText(page.getWindow().getDecorView(), "运费结算"));
        tap(page, "去处理");
        List<Intent> started = waitForStarted();
        // The matter's button opens its matterLinkUrl route, which starts GroupMemberAddActivity
        // with groupId g1.
        assertEquals(GroupMemberAddActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals("g1", started.get(0).getStringExtra("groupId"));
    }
}
