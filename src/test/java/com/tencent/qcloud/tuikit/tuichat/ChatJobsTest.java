/*
 * Tests TUIC2CChatActivity against StandInServer and the IM message manager: what the more panel's
 * extras send or open, and what each custom card opens when tapped. Cards are JSON payloads told
 * apart by businessID. The chat helper logs in, delivers the given payloads as messages from the
 * other user and then opens the chat, so the payloads are its rows in that order. Taps go through
 * tapCard. Results are read from the next started intent, the latest dialog, the server's records,
 * or the message history with the peer.
 */
package com.tencent.qcloud.tuikit.tuichat;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.build;
import static com.ld.technology.station.AppSteps.follow;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.lastToast;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.nextStarted;
import static com.ld.technology.station.AppSteps.receive;
import static com.ld.technology.station.AppSteps.tap;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.waitForStarted;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ld.item_im.ui.friends.select.SelectFriendActivity;
import com.ld.library.bean.CustomCarMessage;
import com.ld.library.bean.CustomPickMessage;
import com.ld.library.selectlocation.MapPositionActivity;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.demo.ImModel;
import com.tencent.qcloud.tuicore.dao.SpCache;
import com.tencent.qcloud.tuicore.ui.SelectLocationActivity;
import com.tencent.qcloud.tuikit.tuichat.bean.CustomGoodsMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.CustomMotorcadeMessage;
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIC2CChatActivity;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageRecyclerView;
import com.lorsator.mvp.util.LoeRouter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.List;

import server.StandInServer;

/** In a chat: the "more" panel's extras and the custom cards and their taps. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /** Logs in as phone and opens the chat with the other user as a profile's 发消息 does. */
    /** Logs in, gets the other user's custom messages, opens the chat with the other user as the app does. */
    private static TUIC2CChatActivity chat(String phone, String other, String... cards) throws Exception {
        agreed();
        Activity main = loginByCode(phone);
        // Payloads are received before the chat opens, so they are already in the history when it
        // loads.
        for (String card : cards) receive(other, card);
        ImModel.INSTANCE.toChat(main, other, "李雷", 0);
        return follow(TUIC2CChatActivity.class);
    }

    /**
     * Starts the server and returns the IM user name it keeps for phone, so the peer of a chat is
     * a user the server knows.
     */
    private static String im(String phone) throws Exception {
        StandInServer.start();
        return StandInServer.user(phone).getString("IMUserName");
    }

    /**
     * Searches the window's whole view tree for the message list.
     */
    private static MessageRecyclerView list(Activity chat) {
        return find(chat.getWindow().getDecorView());
    }

    /**
     * Returns the first MessageRecyclerView found depth first, or null if the tree holds none.
     */
    private static MessageRecyclerView find(View view) {
        if (view instanceof MessageRecyclerView) return (MessageRecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            MessageRecyclerView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the content of the i-th message of the chat. */
    /** Taps the card of row i, past the 1.2 s guard against double taps (the list reuses the rows' views). */
    private static void tapCard(Activity chat, int i) throws InterruptedException {
        // Sleeping 1250 ms, just over the 1.2 s guard, keeps successive taps from being dropped as
        // double taps.
        Thread.sleep(1250);
        MessageRecyclerView list = list(chat);
        // Scrolling first gives row i a bound view; findViewHolderForAdapterPosition returns null
        // for rows that have none.
        list.scrollToPosition(i);
        idle(100);
        // The clickable part of a row is found by its tag, msgContentFrame.
        list.findViewHolderForAdapterPosition(i).itemView.findViewWithTag("msgContentFrame").performClick();
        idle(100);
    }

    /**
     * Resolves a router path to its activity class name, so tests compare against the router's
     * mapping.
     */
    private static String route(String path) {
        return LoeRouter.INSTANCE.getClass(path).getName();
    }

    /**
     * Opens the more panel, then taps the action by its label text.
     */
    private static void more(Activity chat, String action) {
        tap(chat, "更多");
        tap(chat, action);
    }

    /**
     * Reads up to 20 messages of history with other. The list is read right after the call
     * returns, so this expects the callback to have run by then; the result is null if onError
     * ran.
     */
    private static List<V2TIMMessage> history(String other) {
        Object[] got = new Object[1];
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(other, 20, null, new V2TIMValueCallback<List<V2TIMMessage>>() {
            public void onSuccess(List<V2TIMMessage> list) { got[0] = list; }
            public void onError(int code, String desc) { }
        });
        return (List<V2TIMMessage>) got[0];
    }

    private static JSONObject payload(V2TIMMessage m) throws Exception {
        // Custom message data is JSON text in UTF-8 bytes.
        return new JSONObject(new String(m.getCustomElem().getData(), StandardCharsets.UTF_8));
    }

    @Test
    public void morePanelSendsALocationAPersonCardOpensTheCarPageAndRemindsToClaim() throws Exception {
        String phone = "13902720001", other = im("13902720002");
        // Seeds the share-friend list so the friend picker has one entry to choose.
        StandInServer.seed("imShareFriends", phone, new JSONObject().put("IMUserName", other).put("name", "李雷").put("namePinyin", "L"));
        TUIC2CChatActivity chat = chat(phone, other);

        more(chat, "位置");
        // The location action opens SelectLocationActivity for a result.
        ShadowActivity.IntentForResult map = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(SelectLocationActivity.class.getName(), map.intent.getComponent().getClassName());
        // the map picker hands back the place the user chose
        shadowOf(chat).receiveResult(map.intent, Activity.RESULT_OK, new Intent()
                .putExtra("latitude", 32.05).putExtra("longitude", 118.78).putExtra("desc", "南京市玄武区中山路1号"));
        // The chosen place's text shows in the chat once the location message is sent.
        waitFor(() -> withText(chat.getWindow().getDecorView(), "南京市玄武区中山路1号") != null);

        more(chat, "名片");
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        // build creates the friend picker from the intent the chat requested.
        SelectFriendActivity friends = build(pick.intent);
        waitFor(() -> withText(friends.getWindow().getDecorView(), "李雷") != null);
        tap(friends, "李雷");
        shadowOf(chat).receiveResult(pick.intent, shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
        // The history holds the card and the location. Index 0 is the card, which was sent last,
        // so the newest message comes first.
        waitFor(() -> history(other).size() == 2);
        JSONObject card = payload(history(other).get(0)), place = payload(history(other).get(1));
        assertEquals("ld_person_card", card.getString("businessID"));
        assertEquals(other, card.getString("IMUserName"));
        assertEquals("ld_location", place.getString("businessID"));
        assertEquals(32.05, place.getDouble("latitude"), 0);
        // Both sent messages also show as chat rows.
        assertEquals(2, list(chat).getAdapter().getItemCount());

        more(chat, "车辆");
        // The vehicle action opens a web page whose url is the host, the select-vehicle path and
        // the peer's IM user name.
        assertEquals(SpCache.INSTANCE.getHost() + "/page/vehicle/selectVehicle.html?IMUserName=" + other, nextStarted().getStringExtra("url"));

        more(chat, "邀请认领");
        // The claim reminder is recorded on the server under imReminds for the sender's phone,
        // with the peer as its target.
        waitFor(() -> "已提醒对方认领证件".equals(lastToast()));
        assertEquals(other, StandInServer.records("imReminds", phone).get(0).getString("IMUserName"));
    }

    @Test
    public void locationIsNotOfferedTo13800000000AndAReminderNeedsAUser() throws Exception {
        // u-nobody is not a user the server knows.
        TUIC2CChatActivity chat = chat("13800000000", "u-nobody");
        more(chat, "位置");
        // For this phone the location action shows a not-supported toast and starts nothing.
        assertEquals("暂不支持该功能", lastToast());
        assertNull(nextStarted());
        more(chat, "邀请认领");
        // The reminder fails with the missing-user toast, and nothing is recorded.
        waitFor(() -> "该用户不存在".equals(lastToast()));
        assertTrue(StandInServer.records("imReminds", "13800000000").isEmpty());
    }

    @Test
    public void eachCardFromTheOtherUserOpensWhatItsHolderOpens() throws Exception {
        String phone = "13902720011", other = im("13902720012");
        // Seeds the profile for u-han as not yet a friend; the person card later opens
        // friendsInfo2 with that id.
        StandInServer.seed("imUsers", phone, new JSONObject().put("id", "u-han").put("isMyFriend", false));
        TUIC2CChatActivity chat = chat(phone, other,
                "{\"businessID\":\"ld_huoyuan\",\"orderId\":\"77\",\"startName\":\"南京市\",\"endName\":\"苏州市\",\"type\":1}",
                "{\"businessID\":\"ld_car\",\"id\":\"9\",\"plateNo\":\"苏A12345\",\"url\":\"/page/vehicle/info.html?id=9\",\"message\":\"请查看车辆\"}",
                "{\"businessID\":\"ld_remind\",\"userName\":\"李雷\",\"desc\":\"驾驶证待认领\",\"url\":\"/page/claim.html\"}",
                "{\"businessID\":\"ld_location\",\"desc\":\"苏州站\",\"latitude\":31.3,\"longitude\":120.6}",
                "{\"businessID\":\"ld_matter\",\"title\":\"待办事项\",\"content\":[\"装货\"],\"btnTxt\":\"去处理\",\"link_value_android\":\"friendsNew\"}",
                "{\"businessID\":\"ld_motorcade\",\"id\":\"m5\",\"title\":\"车队消息\",\"message\":\"邀请加入\",\"plateNo\":\"苏A12345\"}",
                "{\"businessID\":\"ld_person_card\",\"name\":\"韩梅梅\",\"header\":\"\",\"IMUserName\":\"u-han\"}",
                "{\"businessID\":\"ld_system\",\"msg\":\"系统通知\",\"toast\":\"\",\"androidLink\":\"\"}",
                "{\"businessID\":\"ld_huoyuan\",\"orderId\":\"78\",\"startName\":\"宁波\",\"endName\":\"上海\",\"type\":3}");
        // Nine payloads give nine rows, in the order given.
        assertEquals(9, list(chat).getAdapter().getItemCount());

        // Row 0 is a goods card with orderId 77 and type 1; it opens orderInfo with id 77.
        tapCard(chat, 0);
        Intent order = nextStarted();
        assertEquals(route("orderInfo"), order.getComponent().getClassName());
        assertEquals("77", order.getStringExtra("id"));
        tapCard(chat, 1);
        // The car and remind cards open web pages at the host plus their url.
        assertEquals(SpCache.INSTANCE.getHost() + "/page/vehicle/info.html?id=9", nextStarted().getStringExtra("url"));
        tapCard(chat, 2);
        assertEquals(SpCache.INSTANCE.getHost() + "/page/claim.html", nextStarted().getStringExtra("url"));
        tapCard(chat, 3);
        // A location card opens MapPositionActivity carrying its desc.
        Intent map = nextStarted();
        assertEquals(MapPositionActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("苏州站", map.getStringExtra("desc"));
        tapCard(chat, 4);
        // The matter card's link_value_android value, friendsNew, is used as a router path.
        assertEquals(route("friendsNew"), nextStarted().getComponent().getClassName());
        tapCard(chat, 5);
        Intent fleet = nextStarted();
        assertEquals(route("motorcadeMessage"), fleet.getComponent().getClassName());
        assertEquals("m5", fleet.getStringExtra("id"));
        tapCard(chat, 6);
        // The person card's start is awaited with waitForStarted rather than read at once.
        Intent profile = waitForStarted().get(0);
        assertEquals(route("friendsInfo2"), profile.getComponent().getClassName());
        assertEquals("u-han", profile.getStringExtra("id"));
        tapCard(chat, 7);
        // The system card starts nothing; its msg text is just shown in the chat.
        assertNotNull(withText(chat, "系统通知"));
        assertNull(nextStarted());

        // Row 8, a goods card of type 3, brings a type-mismatch dialog instead of the order page.
        tapCard(chat, 8);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(withText(dialog, "订单类型不匹配"));
        assertNotNull(withText(dialog, "该订单为水路订单，是否去切换运输类型"));
        View ok = withText(dialog, "确认");
        while (!ok.hasOnClickListeners()) ok = (View) ok.getParent();
        ok.performClick();
        idle(100);
        assertEquals(route("selectTransType"), nextStarted().getComponent().getClassName());
        // Confirming opens selectTransType and finishes the chat.
        assertTrue(chat.isFinishing());
    }

    @Test
    public void ownCardsDoNothingAndALocationIsHandedBackToTheLocationPicker() throws Exception {
        String phone = "13902720021", other = im("13902720022");
        agreed();
        Activity main = loginByCode(phone);
        // Four cards are sent from this user to other, and each send must toast success.
        CustomGoodsMessage goods = new CustomGoodsMessage();
        goods.orderId = "5";
        CustomCarMessage car = new CustomCarMessage();
        car.url = "/page/vehicle/info.html";
        CustomPickMessage claim = new CustomPickMessage();
        claim.url = "/page/claim.html";
        CustomMotorcadeMessage fleet = new CustomMotorcadeMessage();
        fleet.id = "m1";
        for (Object card : new Object[]{goods, car, claim, fleet}) {
            ImModel.INSTANCE.sendMessage(other, card, "发送");
            assertEquals("发送成功", lastToast());
        }
        receive(other, "{\"businessID\":\"ld_location\",\"desc\":\"苏州站\",\"latitude\":31.3,\"longitude\":120.6}");

        // toChatSelectLocation opens the chat in a location-picking mode with its own title.
        ImModel.INSTANCE.toChatSelectLocation(main, other);
        TUIC2CChatActivity chat = follow(TUIC2CChatActivity.class);
        assertEquals("选择位置", chat.getTitle().toString());
        // This user's own cards, rows 0 to 3, start nothing when tapped.
        for (int i = 0; i < 4; i++) tapCard(chat, i);
        assertNull(nextStarted());
        // Row 4, the received location, finishes the chat with RESULT_OK and the place in the
        // result intent.
        tapCard(chat, 4);
        assertTrue(chat.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chat).getResultCode());
        assertEquals("苏州站", shadowOf(chat).getResultIntent().getStringExtra("desc"));
        assertEquals(31.3, shadowOf(chat).getResultIntent().getDoubleExtra("latitude", 0), 0);
    }
}
