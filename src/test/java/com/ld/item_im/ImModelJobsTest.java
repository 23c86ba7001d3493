/*
 * Runs two app-level scenarios under Robolectric. Each one seeds StandInServer records for a phone
 * number, logs in, drives pages through the AppSteps helpers, and then checks both the views and
 * the records StandInServer holds afterwards. The first creates a group from two share friends and
 * shares a car into it through two nested pickers, whose results are handed back by hand with
 * answer. It then checks the conversation row and the chat that row starts. The second has a
 * friend send a message, deletes that friend from the profile, and checks that the conversation
 * leaves the list and the friend flag is cleared.
 */
package com.ld.item_im;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.build;
import static com.ld.technology.station.AppSteps.follow;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.lastToast;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.receive;
import static com.ld.technology.station.AppSteps.tap;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.waitForStarted;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ld.item_im.ui.friends.add.FriendsInfoActivity;
import com.ld.item_im.ui.friends.group.AddGroupActivity;
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIGroupChatActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


import server.StandInServer;

/** ImModel / BaseIm calls the pages reach: a group chat opened from the conversation list, a car sent to a group, a deleted friend's conversation. */
@RunWith(RobolectricTestRunner.class)
public class ImModelJobsTest {

    /** Taps the view that reads text (or the clickable view around it) inside root. */
    private static void click(View root, String text) {
        // Other tests compare withText's result with null, so it can return null, and then the
        // loop below throws. The matched text view often has no listener of its own, so the walk
        // climbs to the nearest ancestor that has one.
        View view = withText(root, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        // Gives the work the click started a short idle before the caller looks at the screen
        // again.
        idle(100);
    }

    /** Hands the picker's answer back to the page that asked for it. */
    private static void answer(Activity page, ShadowActivity.IntentForResult pick, Activity picker) {
        // Robolectric's receiveResult matches pick.intent to the request the page started and
        // calls the page's onActivityResult with the code and intent the picker set. The picker
        // must therefore have set its result before this runs.
        shadowOf(page).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle(100);
    }

    @Test
    public void aCarSharedToANewGroupListsItsConversationWhichOpensTheGroupChatByName() throws Exception {
        String phone = "13902730001";
        agreed();
        StandInServer.user(phone).put("name", "张三").put("transTypeCode", 1).put("transTypeTitle", "公路运输");
        StandInServer.seed("transCars", phone, new JSONObject().put("id", phone + "c1").put("plateNo", "苏BHF8233").put("plateColor", 1)
                .put("vehicleTypeID", 47).put("owner", "张三").put("carLicenseStatus", 1).put("isOwner", true));
        StandInServer.seed("imShareFriends", phone, new JSONObject().put("IMUserName", "u-imx-li").put("name", "李四").put("namePinyin", "L"));
        StandInServer.seed("imShareFriends", phone, new JSONObject().put("IMUserName", "u-imx-wang").put("name", "王五").put("namePinyin", "W"));
        Activity main = loginByCode(phone);
        AddGroupActivity add = open(main, "addGroup");
        waitFor(() -> withText(add.getWindow().getDecorView(), "王五") != null);
        tap(add, "李四");
        tap(add, "王五");
        tap(add, "完成(2)");
        follow(TUIGroupChatActivity.class);
        // The group made by 完成(2) is the first imGroups record for this phone. Its id is what the
        // chat opened from the conversation list must carry at the end.
        String group = StandInServer.records("imGroups", phone).get(0).getString("groupId");

        // the car tab's 分享车辆 → 分享给好友 → 群聊 → the group
        Activity cars = open(main, "car");
        View own = cars.findViewById(com.ld.item_car.R.id.recyclerView1);
        // The plate is seeded as 苏BHF8233 but the car list shows it with a space after 苏B, so the
        // searched text has the space.
        waitFor(() -> withText(own, "苏B HF8233") != null);
        idle(500);
        click(own, "分享车辆");
        while (shadowOf(cars).getNextStartedActivityForResult() != null) ;
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "分享给好友");
        ShadowActivity.IntentForResult pick = shadowOf(cars).getNextStartedActivityForResult();
        Activity links = build(pick.intent);
        tap(links, "群聊");
        ShadowActivity.IntentForResult pickGroup = shadowOf(links).getNextStartedActivityForResult();
        Activity groups = build(pickGroup.intent);
        waitFor(() -> withText(groups.getWindow().getDecorView(), "李四、王五") != null);
        tap(groups, "李四、王五");
        // Results go back innermost first: the group picker answers the links page before the
        // links page's result is handed to the car page.
        answer(links, pickGroup, groups);
        answer(cars, pick, links);
        waitFor(() -> "分享成功".equals(lastToast()));

        // the conversation list shows the group's conversation; a tap opens its chat with the group's name
        Activity messages = open(main, "message");
        waitFor(() -> withText(messages.getWindow().getDecorView(), "李四、王五") != null);
        View row = withText(messages, "李四、王五");
        while (row.getId() != R.id.viewItem) row = (View) row.getParent();
        // The conversation's last message is the shared car, shown in summary as [车辆].
        assertEquals("[车辆]", ((TextView) row.findViewById(R.id.textMessage)).getText().toString());
        row.performClick();
        Intent chat = waitForStarted().get(0);
        assertEquals(TUIGroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(group, chat.getStringExtra("chatId"));
        assertEquals("李四、王五", chat.getStringExtra("chatName"));
    }

    @Test
    public void aDeletedFriendsConversationLeavesTheConversationList() throws Exception {
        String phone = "13902730002";
        StandInServer.start();
        // StandInServer hands out the IM user name itself; the test only reads it back from the
        // user record.
        String li = StandInServer.user("13902730092").put("name", "李四").put("org", "龙鼎物流").getString("IMUserName");
        agreed();
        StandInServer.user(phone).put("name", "张三").put("org", "龙鼎物流").put("transTypeCode", 1)
                .put("_basics", new JSONObject().put("bottomMenu", new JSONArray()
                        .put(new JSONObject().put("id", "4").put("title", "通讯录").put("url", "native://friends"))));
        // Marks li as a friend and not a colleague; this is the record whose isMyFriend flag is
        // checked at the end.
        StandInServer.seed("imUsers", phone, new JSONObject().put("id", li).put("isMyFriend", true).put("isMyColleague", false));
        Activity main = loginByCode(phone); // its friends tab hears the chat service's friend events
        // A message from li creates the conversation, which the message tab then lists under li's
        // IM user name.
        receive(li, "{\"businessID\":\"ld_huoyuan\",\"orderId\":\"8\",\"startName\":\"南京\",\"endName\":\"苏州\"}");
        Activity messages = open(main, "message");
        waitFor(() -> withText(messages.getWindow().getDecorView(), li) != null);

        FriendsInfoActivity info = open(main, "friendsInfo?id=" + li + "&isColleague=false");
        waitFor(() -> "李四".contentEquals(((TextView) info.findViewById(R.id.textName)).getText()));
        tap(info, "删除好友");
        // Confirms the deletion in the dialog that 删除好友 opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        // The same message page, still open, drops the conversation once the friend is deleted.
        waitFor(() -> withText(messages.getWindow().getDecorView(), li) == null);
        assertFalse(StandInServer.records("imUsers", phone).get(0).getBoolean("isMyFriend"));
    }
}
