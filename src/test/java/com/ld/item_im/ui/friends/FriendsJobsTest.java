/*
 * Drives the friends pages of the IM module under Robolectric: the friends tab, search and add by
 * phone or keyword, sending and accepting requests, the new-friends list, remarks and reports.
 * Each test creates other users with other, then logs in through main, which gives the user a
 * bottom menu with a single friends-tab entry and, when a friend is passed, one friend in a 司机
 * friend group. Pages are opened by route or by tapping visible text, and follow picks up the
 * activity each tap starts. Requests arriving from the chat service side are injected through
 * V2TIMManager's friendship manager. Outcomes are checked on screen, in toasts, and in the records
 * StandInServer keeps per phone.
 */
package com.ld.item_im.ui.friends;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.build;
import static com.ld.technology.station.AppSteps.follow;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.lastToast;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.tap;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.waitForStarted;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ld.item_im.R;
import com.ld.item_im.ui.ImReportActivity;
import com.ld.item_im.ui.friends.add.FriendsAddActivity;
import com.ld.item_im.ui.friends.add.FriendsInfo2Activity;
import com.ld.item_im.ui.friends.add.FriendsInfoActivity;
import com.ld.item_im.ui.friends.add.FriendsNewActivity;
import com.ld.item_im.ui.friends.add.RemarkEditActivity;
import com.ld.technology.station.ui.item6_mine.info.UserInfoActivity;
import com.lorsator.ktui.custom.KtFormEditView;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIC2CChatActivity;
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIGroupChatActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/** The friends tab, profiles, search and add by phone, requests, new friends, remark, report. */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest {

    /** Another user of the platform; returns its IM user name. */
    private static String other(String phone, String name) throws Exception {
        StandInServer.start();
        // The IM user name is read back from the user record because StandInServer assigns it;
        // callers use it as the id on routes and in assertions.
        return StandInServer.user(phone).put("name", name).put("org", "龙鼎物流").getString("IMUserName");
    }

    /** A user of org 龙鼎物流 whose bottom menu has the friends tab (with friend and friend group); logged in. */
    private static Activity main(String phone, String friend) throws Exception {
        agreed();
        StandInServer.user(phone).put("name", "张三").put("org", "龙鼎物流").put("transTypeCode", 1)
                .put("_basics", new JSONObject().put("bottomMenu", new JSONArray()
                        .put(new JSONObject().put("id", "4").put("title", "通讯录").put("url", "native://friends"))));
        // With a null friend no friend records are seeded, so the user starts with an empty
        // friends list.
        if (friend != null) {
            // The imUsers record holds the friend flag and remark that the profile tests read
            // back. The imFriendGroups record puts the friend under role 司机 with mobile
            // 13902709999, which the friends tab shows and taps.
            StandInServer.seed("imUsers", phone, new JSONObject().put("id", friend).put("isMyFriend", true).put("isMyColleague", false));
            StandInServer.seed("imFriendGroups", phone, new JSONObject().put("role", "司机").put("lMyFriends", new JSONArray()
                    .put(new JSONObject().put("IMUserName", friend).put("name", "李四").put("mobile", "13902709999"))));
        }
        return loginByCode(phone);
    }

    private static <T extends Activity> T friendInfo(Activity from, String id) throws Exception {
        // The generic return lets each caller assign the page to its own activity type without a
        // cast; the route always asks for a non-colleague profile.
        return open(from, "friendsInfo?id=" + id + "&isColleague=false");
    }

    @Test
    public void friendsTabListsFriendsOrganisationGroupsAndOpensProfilesAsBaseRouterDecides() throws Exception {
        String phone = "13902700001", li = other("13902700091", "李四"), wang = other("13902700092", "王五");
        // The organisation lists the logged-in user himself with role 调度 and 王五 with role 装卸. This
        // is how one list can lead to both the user's own page and a colleague who is not a
        // friend.
        StandInServer.seed("imOrgs", phone, new JSONObject().put("orgTitle", "龙鼎物流").put("lUser", new JSONArray()
                .put(new JSONObject().put("name", "张三").put("IMUserName", StandInServer.user(phone).getString("IMUserName")).put("role", "调度"))
                .put(new JSONObject().put("name", "王五").put("IMUserName", wang).put("role", "装卸"))));
        StandInServer.seed("imGroups", phone, new JSONObject().put("groupId", "g270").put("name", "车队群"));
        Activity main = main(phone, li);
        // A pending request from the chat service, which the new-friend point must count.
        V2TIMManager.getFriendshipManager().receiveFriendApplication("u-new-270", "周九", "");
        // Waits until both the seeded group 车队群 and the text 共1人 are on the friends tab before
        // looking further.
        waitFor(() -> withText(main.getWindow().getDecorView(), "车队群") != null && withText(main.getWindow().getDecorView(), "共1人") != null);
        withText(main, "龙鼎物流");
        withText(main, "司机");
        assertTrue(((com.ld.library.view.PointView) main.findViewById(R.id.pointNewFriend)).getCount() > 0); // the request below

        // Tapping 司机 expands that friend group, so its friend's mobile becomes tappable.
        tap(main, "司机"); // the group opens: its friend
        tap(main, "13902709999");
        // A friend's entry opens FriendsInfoActivity, carrying the friend's IM user name as id.
        assertEquals(li, follow(FriendsInfoActivity.class).getIntent().getStringExtra("id"));
        tap(main, "王五"); // the organisation (the first is open): a colleague not a friend, and the user

        // 王五 is a colleague but not a friend, so the entry opens FriendsInfo2Activity, the request
        // page, and that page loads his name.
        FriendsInfo2Activity add = follow(FriendsInfo2Activity.class);
        waitFor(() -> "王五".contentEquals(((TextView) add.findViewById(R.id.textName)).getText()));
        tap(main, "调度");
        // The user's own entry, role 调度, opens UserInfoActivity instead of a friend profile.
        follow(UserInfoActivity.class);
        tap(main, "车队群");
        Intent chat = waitForStarted().get(0);
        assertEquals(TUIGroupChatActivity.class.getName(), chat.getComponent().getClassName());
        // A group entry starts the group chat with the group's id as chatId.
        assertEquals("g270", chat.getStringExtra("chatId"));
    }

    @Test
    public void searchByPhoneInvitesANonUserAndOpensAUsersRequestPage() throws Exception {
        String phone = "13902700002", wang = other("13902700093", "王五");
        FriendsAddActivity page = open(main(phone, null), "addFriend");
        tap(page, "搜索");
        // An empty search with no keyword typed is refused with a toast, and nothing is sent.
        assertEquals("请输入手机号", lastToast());
        ((EditText) page.findViewById(R.id.editSearch)).setText("13902700094");
        tap(page, "搜索");
        // 13902700094 belongs to no user, so the result offers 邀请注册, and the invite is recorded
        // with that mobile.
        waitFor(() -> withText(page.getWindow().getDecorView(), "邀请注册") != null);
        tap(page, "邀请注册");
        waitFor(() -> "邀请短信已发送".equals(lastToast()));
        assertEquals("13902700094", StandInServer.records("imInvites", phone).get(0).getString("mobile"));

        ((EditText) page.findViewById(R.id.editSearch)).setText("13902700093");
        // Waits 1250 ms between the two taps on 搜索; the test relies on that gap.
        Thread.sleep(1250);
        tap(page, "搜索");
        waitFor(() -> withText(page.getWindow().getDecorView(), "添加") != null);
        tap(page, "添加");
        // A registered number offers 添加, which opens the request page for that user's IM user
        // name.
        FriendsInfo2Activity info = follow(FriendsInfo2Activity.class);
        assertEquals(wang, info.getIntent().getStringExtra("id"));
        waitFor(() -> "*五".contentEquals(((TextView) info.findViewById(R.id.textName)).getText())); // the name stays hidden
        // The searched phone number is shown in full even though the name is masked.
        withText(info, "13902700093");
    }

    @Test
    public void searchFromTheFriendsTabFindsFriendsByNameAndAsksForAKeyword() throws Exception {
        String phone = "13902700003", li = other("13902700095", "李四");
        Activity main = main(phone, li);
        // Entering search from the friends tab opens FriendsAddActivity in keyword mode (titled
        // 搜索好友), so the empty-search toast asks for a keyword instead of a phone number.
        tap(main, "搜索");
        FriendsAddActivity page = follow(FriendsAddActivity.class);
        withText(page, "搜索好友");
        tap(page, "搜索");
        assertEquals("请输入关键字", lastToast());
        ((EditText) page.findViewById(R.id.editSearch)).setText("李");
        Thread.sleep(1250);
        tap(page, "搜索");
        // The single character 李 is enough to find 李四; the result also shows his organisation.
        waitFor(() -> withText(page.getWindow().getDecorView(), "李四") != null);
        withText(page, "龙鼎物流");
        tap(page, "李四");
        assertEquals(li, follow(FriendsInfoActivity.class).getIntent().getStringExtra("id"));
    }

    @Test
    public void aFriendRequestWithARemarkIsAcceptedAndTheFriendIsListed() throws Exception {
        String phone = "13902700004", wang = other("13902700096", "王五");
        Activity main = main(phone, null);
        // With hide=false the request page shows the full name 王五, unlike the masked *五 reached
        // from the phone search.
        FriendsInfo2Activity page = open(main, "friendsInfo2?id=" + wang + "&hide=false");
        waitFor(() -> "王五".contentEquals(((TextView) page.findViewById(R.id.textName)).getText()));
        ((EditText) page.findViewById(R.id.editRemark)).setText("王师傅");
        ((EditText) page.findViewById(R.id.editMsg)).setText("我是张三");
        tap(page, "添加好友");
        waitFor(() -> "好友申请已发送".equals(lastToast()));
        // The remark and message typed on the page travel in the request record as remark and
        // addWording.
        JSONObject request = StandInServer.records("imFriendRequests", phone).get(0);
        assertEquals("王师傅", request.getString("remark"));
        assertEquals("我是张三", request.getString("addWording"));
        idle(1000);
        // After a second of idling the request page has closed itself.
        assertTrue(page.isFinishing());
        // the other user accepted: a friend now, listed on the friends tab
        com.tencent.qcloud.tuicore.BaseRouter.toFriendsInfo(main, wang, false);
        assertEquals(wang, follow(FriendsInfoActivity.class).getIntent().getStringExtra("id"));
        // The first friend group's first friend is now 王五.
        assertEquals("王五", StandInServer.records("imFriendGroups", phone).get(0).getJSONArray("lMyFriends").getJSONObject(0).getString("name"));
    }

    @Test
    public void newFriendsAcceptOpensTheChatAndDeleteRemovesTheRequest() throws Exception {
        String phone = "13902700005";
        // A request already known to the server, shown with the status 已过期.
        StandInServer.seed("imNewContacts", phone, new JSONObject().put("name", "孙七").put("IMUserName", "u-old-270").put("remark", "").put("status", "已过期"));
        Activity main = main(phone, null);
        V2TIMManager.getFriendshipManager().receiveFriendApplication("u-zhao-270", "赵六", "我是赵六");
        V2TIMManager.getFriendshipManager().receiveFriendApplication("u-qian-270", "钱八", "");
        tap(main, "新的朋友");
        FriendsNewActivity page = follow(FriendsNewActivity.class);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        waitFor(() -> row(list, "已过期") != null); // the server's request after the chat service's
        // Requests from the chat service show this line on their rows.
        withText(page, "请求添加您为好友");

        // The 赵六 row is found by its verification text. Accepting it starts a one-to-one chat with
        // the requester, and the row then reads 已同意.
        row(list, "验证消息：我是赵六").findViewById(R.id.buttonAccept).performClick();
        Intent chat = waitForStarted().get(0);
        assertEquals(TUIC2CChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u-zhao-270", chat.getStringExtra("chatId"));
        waitFor(() -> withText(row(list, "赵六"), "已同意") != null);

        row(list, "钱八").findViewById(R.id.buttonDelete).performClick();
        // Deleting removes only the 钱八 row; 赵六's row stays.
        waitFor(() -> row(list, "钱八") == null);
        withText(page, "赵六");
    }

    /** The shown row of the list that reads this text, or null. */
    private static android.view.View row(RecyclerView list, String text) {
        // Idles first, so rows bound after the last action are in place before they are searched.
        idle(100);
        // Only children the RecyclerView has laid out are searched, so a row scrolled out of view
        // yields null just as a missing one does.
        for (int i = 0; i < list.getChildCount(); i++) if (withText(list.getChildAt(i), text) != null) return list.getChildAt(i);
        return null;
    }

    @Test
    public void friendProfileShowsTheFriendOpensTheChatAndDeletesTheFriend() throws Exception {
        String phone = "13902700006", li = other("13902700097", "李四");
        FriendsInfoActivity page = friendInfo(main(phone, li), li);
        waitFor(() -> "李四".contentEquals(((TextView) page.findViewById(R.id.textName)).getText()));
        withText(page, "13902700097");
        // 发消息 starts a one-to-one chat whose chatId is the friend's IM user name.
        tap(page, "发消息");
        Intent chat = waitForStarted().get(0);
        assertEquals(TUIC2CChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(li, chat.getStringExtra("chatId"));

        tap(page, "删除好友");
        Dialog sure = ShadowDialog.getLatestDialog();
        sure.findViewById(R.id.buttonOk).performClick();
        waitFor(() -> "删除成功".equals(lastToast()));
        // Deletion clears the friend flag in imUsers and empties the friend list of the seeded 司机
        // group.
        assertFalse(StandInServer.records("imUsers", phone).get(0).getBoolean("isMyFriend"));
        assertEquals(0, StandInServer.records("imFriendGroups", phone).get(0).getJSONArray("lMyFriends").length());
    }

    @Test
    public void aRemarkIsSavedAndShownOnTheProfile() throws Exception {
        String phone = "13902700007", li = other("13902700098", "李四");
        FriendsInfoActivity info = friendInfo(main(phone, li), li);
        waitFor(() -> "李四".contentEquals(((TextView) info.findViewById(R.id.textName)).getText()));
        tap(info, "备注");
        RemarkEditActivity page = follow(RemarkEditActivity.class);
        ((KtFormEditView) page.findViewById(R.id.formRemark)).setText("老李");
        tap(page, "保存");
        waitFor(() -> "保存成功".equals(lastToast()));
        assertEquals("老李", StandInServer.records("imUsers", phone).get(0).getString("remark"));
        // The profile that is still open shows the remark with the real name in full-width
        // brackets, 老李（李四）.
        waitFor(() -> "老李（李四）".contentEquals(((TextView) info.findViewById(R.id.textName)).getText()));
    }

    @Test
    public void aReportNeedsAReasonAndADescriptionAndIsSent() throws Exception {
        String phone = "13902700008", li = other("13902700099", "李四");
        FriendsInfoActivity info = friendInfo(main(phone, li), li);
        tap(info, "举报");
        ImReportActivity page = follow(ImReportActivity.class);
        tap(page, "确定");
        // The reason is checked first; without it nothing else is validated.
        assertEquals("请选择举报原因", lastToast());
        page.findViewById(R.id.formSelect).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(com.lorsator.picker.R.id.pickerWheel)).setValue(1);
        picker.findViewById(com.lorsator.picker.R.id.pickerOk).performClick();
        Thread.sleep(1250);
        tap(page, "确定");
        // With a reason but no description the page asks for a description.
        assertEquals("请详细描述举报原因，便于平台判断违规情况", lastToast());
        ((EditText) page.findViewById(R.id.editText)).setText(" 冒充平台客服 ");
        Thread.sleep(1250);
        tap(page, "确定");
        waitFor(() -> withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "举报成功") != null);
        JSONObject sent = StandInServer.records("feedback", phone).get(0);
        // The sent text is the reason, a newline, and then the description with its surrounding
        // spaces trimmed (" 冒充平台客服 " arrives as 冒充平台客服).
        assertEquals("存在欺诈/骗钱行为\n冒充平台客服", sent.getString("text"));
        assertEquals(li, sent.getString("reportImUsername"));
        assertEquals(phone, sent.getString("phone"));
    }
}
