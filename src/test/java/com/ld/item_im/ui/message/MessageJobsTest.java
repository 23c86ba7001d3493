package com.ld.item_im.ui.message;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.build;
import static com.ld.technology.station.AppSteps.follow;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.nextStarted;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.receive;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.waitForStarted;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ld.item_im.R;
import com.ld.library.util.Platform;
import com.lorsator.ktui.custom.KtTitleView;
import com.lorsator.mvp.util.LoeRouter;
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIC2CChatActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import server.StandInServer;

/** The conversation list (route message) and the system messages with the ImModel calls it makes. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    /**
     * Logs in with a system message group, gets the other user's custom messages, and opens the route
     * message as a tab's link does.
     */
    private static Activity messages(String phone, String from, String... cards) throws Exception {
        // Seeded before login so the group is already stored when the logged-in app loads the
        // list; the row waited for below is this group's title.
        StandInServer.seed("imSystemMessageGroups", phone, new JSONObject().put("groupID", "sys-order").put("title", "订单消息")
                .put("icon", "").put("contents", "您的订单已发布").put("time", "12-01 10:00"));
        agreed();
        Activity main = loginByCode(phone);
        // With no cards the loop never runs, so from can be null, as the system-message test
        // passes it.
        for (String card : cards) receive(from, card);
        Activity page = open(main, "message");
        waitFor(() -> withText(page.getWindow().getDecorView(), "订单消息") != null);
        return page;
    }

    private static BaseQuickAdapter<?, ?> adapter(Activity page) {
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) page.findViewById(R.id.recyclerView)).getAdapter();
    }

    private static View row(Activity page, int i) {
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // list is scrolled to it and given 100 ms to lay out first.
        list.scrollToPosition(i);
        idle(100);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static void click(View row) {
        // The click goes to the row's viewItem child, the view these tests treat as the row's tap
        // target.
        row.findViewById(R.id.viewItem).performClick();
        idle(100);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the dialog's button that reads this text. */
    private static void dialogTap(String text) {
        View button = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        while (!button.hasOnClickListeners()) button = (View) button.getParent();
        button.performClick();
        idle(100);
    }

    @Test
    public void conversationsShowLastMessageAndUnreadOpenTheChatAndArePinnedOrHidden() throws Exception {
        // other is the IM user name of a second seeded user, used both as the sender of the card
        // and as the name the chat row shows.
        String phone = "13902720101", other = StandInServer.user("13902720102").getString("IMUserName");
        // One custom message with businessID ld_huoyuan, which the row shows as [货源] with an
        // unread count of 1.
        Activity page = messages(phone, other, "{\"businessID\":\"ld_huoyuan\",\"orderId\":\"7\",\"startName\":\"南京\",\"endName\":\"苏州\"}");
        // Two rows: the system group at 0 and the chat with other at 1.
        waitFor(() -> adapter(page).getData().size() == 2);
        View chatRow = row(page, 1);
        assertEquals(other, text(chatRow, R.id.textName));
        assertEquals("[货源]", text(chatRow, R.id.textMessage));
        assertEquals("1", text(chatRow, R.id.textUnread));
        assertEquals(View.GONE, row(page, 0).findViewById(R.id.textUnread).getVisibility());

        chatRow.findViewById(R.id.viewItem).performClick();
        // The chat is started with the peer's id and the unread count, and is then built so the
        // chat page runs before the list is used again.
        Intent chat = waitForStarted().get(0);
        assertEquals(TUIC2CChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(other, chat.getStringExtra("chatId"));
        assertEquals(1, chat.getIntExtra("unRead", 0));
        build(chat);

        row(page, 1).findViewById(R.id.viewItem).performLongClick();
        dialogTap("置顶");
        // After pinning, the name gains the [置顶] prefix and the row stays at position 1, now with
        // no unread badge.
        waitFor(() -> ("[置顶] " + other).equals(text(row(page, 1), R.id.textName)));
        assertEquals(View.GONE, row(page, 1).findViewById(R.id.textUnread).getVisibility());

        row(page, 1).findViewById(R.id.viewItem).performLongClick();
        dialogTap("删除");
        // Deleting the chat leaves only the system group row.
        waitFor(() -> adapter(page).getData().size() == 1);
        assertEquals("订单消息", text(row(page, 0), R.id.textName));
    }

    @Test
    public void systemMessagesOfTheGroupOpenTheirUrlAndAreMarkedRead() throws Exception {
        String phone = "13902720111";
        // seed returns the stored record's id, kept so this record can be found again after it is
        // marked read.
        String read = StandInServer.seed("imSystemMessages", phone, new JSONObject().put("groupID", "sys-order").put("title", "订单已发布")
                .put("contents", "点击查看新的朋友").put("time", "12-01 10:00").put("link_value_android", "friendsNew")
                .put("checkStatus", true).put("checkedStatus", 0));
        StandInServer.seed("imSystemMessages", phone, new JSONObject().put("groupID", "sys-order").put("title", "站点通知")
                .put("contents", "请前往另一版查看").put("link_value_android", "friendsNew").put("checkStatus", false).put("checkedStatus", 0));
        StandInServer.seed("imSystemMessages", phone, new JSONObject().put("groupID", "sys-order").put("title", "无链接通知")
                .put("contents", "仅供阅读").put("link_value_android", "").put("checkedStatus", 0));
        // Three of the four messages belong to sys-order; this sys-pay one must not show in that
        // group's list.
        StandInServer.seed("imSystemMessages", phone, new JSONObject().put("groupID", "sys-pay").put("title", "支付通知"));
        Activity page = messages(phone, null);
        // Row 0 of the conversation list is the system group seeded in messages().
        click(row(page, 0));
        SystemMessageActivity list = follow(SystemMessageActivity.class);
        assertEquals("订单消息", ((KtTitleView) list.findViewById(R.id.titleView)).textTitleView.getText().toString());
        waitFor(() -> adapter(list).getData().size() == 3);
        assertNull(withText(list.getWindow().getDecorView(), "支付通知"));
        // Row 0 is the first seeded message, still unread with checkStatus true, so its dot shows.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.viewPoint).getVisibility());

        click(row(list, 0));
        // Tapping it starts the class the router maps to its link value friendsNew, then hides the
        // dot and sets checkedStatus to 1 in the store.
        assertEquals(LoeRouter.INSTANCE.getClass("friendsNew").getName(), nextStarted().getComponent().getClassName());
        waitFor(() -> row(list, 0).findViewById(R.id.viewPoint).getVisibility() == View.GONE);
        assertEquals(1, StandInServer.records("imSystemMessages", phone).stream().filter(r -> r.optString("id").equals(read)).findFirst().get().getInt("checkedStatus"));

        // The message with an empty link starts nothing and stays unread in the store.
        click(row(list, 2));
        assertNull(nextStarted());
        assertEquals(0, StandInServer.records("imSystemMessages", phone).get(2).getInt("checkedStatus"));

        click(row(list, 1));
        // The message with checkStatus false is not opened here; the dialog names the other app
        // edition, 商家 on the driver platform and 站点 otherwise, and confirming starts that
        // edition's app URI.
        String app = Platform.INSTANCE.isDriver() ? "商家" : "站点";
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "当前消息只能在样例" + app + "版查看，是否确认前往？"));
        dialogTap("确认");
        assertEquals(Platform.INSTANCE.isDriver() ? "app://ld.chain" : "app://ld.station", nextStarted().getDataString());
        // Going to the other edition leaves the message unread.
        assertEquals(0, StandInServer.records("imSystemMessages", phone).get(1).getInt("checkedStatus"));
    }
}
