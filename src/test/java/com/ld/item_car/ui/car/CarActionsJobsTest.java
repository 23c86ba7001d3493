/*
 * Drives the car tab's row buttons, the car claim page and the car pickers under Robolectric,
 * backed by StandInServer. main seeds a road-carrier user with one owned car and logs in. carTab
 * opens the car tab and waits for that row, and button taps its actions. Pages started for a
 * result are built by hand, and their results are handed back with receiveResult, so each test
 * checks both the toasts and the records StandInServer stores. Most of the car's buttons depend on
 * an approved licence (carLicenseStatus 1).
 */
package com.ld.item_car.ui.car;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.build;
import static com.ld.technology.station.AppSteps.follow;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.lastToast;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.nextStarted;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.tap;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.waitForStarted;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ld.item_car.ui.car.select.CarPickInfoActivity;
import com.ld.item_car.ui.car.select.SetCarBankcardActivity;
import com.ld.item_im.ui.friends.select.SelectLinkActivity;
import com.ld.library.bean.CarBean;
import com.ld.library.util.Api_extKt;
import com.ld.library.view.LdSearchView;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.BaseRouterKtKt;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.StandInServer;

/** The car buttons of the car tab: share, create a fleet, delete, receiving account; claiming a car; the car pickers. */
@RunWith(RobolectricTestRunner.class)
public class CarActionsJobsTest {

    /** A road carrier whose one car has its licence in the given state; logged in; returns Main. */
    private static Activity main(String phone, int licence) throws Exception {
        // transTypeCode 1 makes the user a road carrier, which the car tab needs to list
        // transCars.
        agreed();
        StandInServer.user(phone).put("name", "张三").put("transTypeCode", 1).put("transTypeTitle", "公路运输");
        // The car id is the phone plus "c1", so each test owns a distinct car. licence sets
        // carLicenseStatus, and isOwner true puts the car in the own-cars list.
        StandInServer.seed("transCars", phone, new JSONObject().put("id", phone + "c1").put("plateNo", "苏BHF8233").put("plateColor", 1)
                .put("vehicleTypeID", 47).put("owner", "张三").put("carLicenseStatus", licence).put("isOwner", true));
        return loginByCode(phone);
    }

    /** The car tab with the user's car row shown. */
    private static Activity carTab(Activity main) throws Exception {
        // The list shows plates with a space after the first two characters, so the seeded
        // "苏BHF8233" appears as "苏B HF8233".
        Activity page = open(main, "car");
        waitFor(() -> withText(own(page), "苏B HF8233") != null);
        // The extra idle lets the row's buttons finish binding before they are tapped.
        idle(500);
        return page;
    }

    /** The car tab's list of the user's own cars. */
    private static View own(Activity page) {
        return page.findViewById(com.ld.item_car.R.id.recyclerView1);
    }

    /** Taps the own car's button that reads text (unfolding the row's buttons first when asked); the next tap is taken 1 s later. */
    private static void button(Activity page, String text, boolean more) throws InterruptedException {
        // The less common actions sit behind the row's 更多 button, which has to be unfolded first.
        if (more) click(withText(own(page), "更多"));
        click(withText(own(page), text));
        Thread.sleep(1050);
    }

    /**
     * withText may return an inner text view, so the loop climbs to the nearest ancestor with a
     * click listener. It stops at the root if none has one. The short idle lets the click's
     * results run.
     */
    private static void click(View view) {
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        idle(100);
    }

    /** The stand-in's records of the table for the phone. */
    private static List<JSONObject> records(String table, String phone) {
        // Turns the checked JSONException into an AssertionError so callers, including waitFor
        // conditions, need not handle it.
        try {
            return StandInServer.records(table, phone);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Forgets the pages started for an answer so far (the page itself among them). */
    private static void forget(Activity page) {
        while (shadowOf(page).getNextStartedActivityForResult() != null) ;
    }

    /**
     * Searches only the most recently shown dialog, so it must be called after that dialog has
     * opened.
     */
    private static View inDialog(String text) {
        return withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /**
     * Shares the car twice. The first share goes to a recent contact through the link picker, and
     * the test checks that the IM message carries the car as JSON. The second shows a QR code,
     * which the test reads back with ZXing.
     */
    @Test
    public void shareCarSendsItsCardToAFriendInChatOrShowsItsQrCode() throws Exception {
        String phone = "13902330001";
        StandInServer.seed("imRecentContacts", phone, new JSONObject().put("IMUserName", "u-car-li").put("name", "李四"));
        StandInServer.seed("imUsers", phone, new JSONObject().put("id", "u-car-li").put("name", "李四"));
        Activity page = carTab(main(phone, 1));

        button(page, "分享车辆", false);
        // Clears earlier started-for-result pages so the next lookup returns the picker this tap
        // starts.
        forget(page);
        inDialog("分享给好友").performClick();
        idle(100);
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        SelectLinkActivity links = build(pick.intent);
        waitFor(() -> withText(links.getWindow().getDecorView(), "李四") != null);
        tap(links, "李四");
        // Robolectric does not deliver results between pages on its own, so the picker's result
        // code and Intent are passed back to the car tab by hand.
        shadowOf(page).receiveResult(pick.intent, shadowOf(links).getResultCode(), shadowOf(links).getResultIntent());
        waitFor(() -> "分享成功".equals(lastToast()));
        List<?>[] sent = new List<?>[1];
        // The send runs asynchronously, so the contact's C2C history is polled until the message
        // shows up. The one-element array lets the callback hand the list out.
        waitFor(() -> {
            V2TIMManager.getMessageManager().getC2CHistoryMessageList("u-car-li", 10, null, new V2TIMValueCallback<List<V2TIMMessage>>() {
                public void onSuccess(List<V2TIMMessage> list) { sent[0] = list; }
                public void onError(int code, String desc) { }
            });
            return sent[0] != null && !sent[0].isEmpty();
        });
        // The custom element's bytes are UTF-8 JSON, which carries the car id and the unspaced
        // plate.
        JSONObject card = new JSONObject(new String(((V2TIMMessage) sent[0].get(0)).getCustomElem().getData(), "UTF-8"));
        assertEquals(phone + "c1", card.getString("id"));
        assertEquals("苏BHF8233", card.getString("plateNo"));

        button(page, "分享车辆", false);
        inDialog("分享二维码").performClick();
        idle(100);
        Bitmap qr = ((BitmapDrawable) ((ImageView) ShadowDialog.getLatestDialog().findViewById(com.ld.item_car.R.id.imageQr)).getDrawable()).getBitmap();
        // The bitmap's ARGB pixels feed an RGBLuminanceSource so that QRCodeReader can decode the
        // image.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // For this test the decoded text is SHARE_URL followed by "?scan=car&id=13902330001c1".
        assertEquals(Api_extKt.getSHARE_URL() + "?scan=car&id=" + phone + "c1", read);
    }

    @Test
    public void shareCarToSeveralFriendsSendsItToAllOfThem() throws Exception {
        String phone = "13902330008";
        // Friends for multi-select come from imShareFriends, which is separate from the recent
        // contacts used by the link picker.
        StandInServer.seed("imShareFriends", phone, new JSONObject().put("IMUserName", "u-car-zhao").put("name", "赵六").put("namePinyin", "Z"));
        StandInServer.seed("imShareFriends", phone, new JSONObject().put("IMUserName", "u-car-sun").put("name", "孙七").put("namePinyin", "Z"));
        Activity page = carTab(main(phone, 1));
        button(page, "分享车辆", false);
        forget(page);
        inDialog("分享给好友").performClick();
        idle(100);
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        SelectLinkActivity links = build(pick.intent);
        tap(links, "好友");
        // The friend picker is started from the link picker, so its result goes back to links
        // first and then from links to the car tab.
        ShadowActivity.IntentForResult pickFriends = shadowOf(links).getNextStartedActivityForResult();
        Activity friends = build(pickFriends.intent);
        waitFor(() -> withText(friends.getWindow().getDecorView(), "孙七") != null);
        tap(friends, "多选");
        tap(friends, "赵六");
        tap(friends, "孙七");
        // The done button shows the count of friends selected, here 2.
        tap(friends, "完成(2)");
        shadowOf(links).receiveResult(pickFriends.intent, shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
        idle(100);
        shadowOf(page).receiveResult(pick.intent, shadowOf(links).getResultCode(), shadowOf(links).getResultIntent());
        waitFor(() -> "分享成功".equals(lastToast()));
        // sharedTo stores each picked IM name with a leading comma, in the order they were tapped.
        assertEquals(",u-car-zhao,u-car-sun", records("transCars", phone).get(0).getString("sharedTo"));
    }

    @Test
    public void carButtonsNeedAnApprovedLicence() throws Exception {
        String phone = "13902330002";
        Activity page = carTab(main(phone, 0));
        // The last dialog is kept so the test can show that no share dialog opened.
        Dialog before = ShadowDialog.getLatestDialog();
        button(page, "分享车辆", false);
        assertEquals("行驶证未审核通过，无法操作", lastToast());
        assertSame(before, ShadowDialog.getLatestDialog());
        button(page, "创建车队", true);
        assertEquals("行驶证未审核通过，无法操作", lastToast());
        // The blocked fleet creation leaves the fleets table empty.
        assertTrue(StandInServer.records("fleets", phone).isEmpty());
    }

    @Test
    public void onlyTheCarsOwnerMayJoinAFleet() throws Exception {
        String phone = "13902330009";
        agreed();
        StandInServer.user(phone).put("name", "张三").put("transTypeCode", 1).put("transTypeTitle", "公路运输");
        // isOwner false puts the car in recyclerView0 instead of the own-cars list recyclerView1.
        StandInServer.seed("transCars", phone, new JSONObject().put("id", phone + "c1").put("plateNo", "苏BHF8233").put("plateColor", 1)
                .put("vehicleTypeID", 47).put("owner", "李四").put("carLicenseStatus", 1).put("isOwner", false));
        Activity page = open(loginByCode(phone), "car");
        View cars = page.findViewById(com.ld.item_car.R.id.recyclerView0);
        waitFor(() -> withText(cars, "苏B HF8233") != null);
        idle(500);
        click(withText(cars, "更多"));
        click(withText(cars, "加盟车队"));
        assertEquals("您不是该辆车车主，无法操作", lastToast());
        // Joining is refused with a toast and no page is started.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void createFleetFromACarMakesTheUsersFleet() throws Exception {
        String phone = "13902330003";
        Activity page = carTab(main(phone, 1));
        button(page, "创建车队", true);
        waitFor(() -> "车队创建成功".equals(lastToast()));
        // The new fleet records the car's id as vehicleID.
        assertEquals(phone + "c1", StandInServer.records("fleets", phone).get(0).getString("vehicleID"));
    }

    @Test
    public void deleteCarAfterConfirmingRemovesItsRow() throws Exception {
        String phone = "13902330004";
        Activity page = carTab(main(phone, 1));
        button(page, "删除车辆", true);
        // This looks up the confirm prompt first, which ensures the dialog opened before its
        // button is pressed.
        inDialog("您确认要删除这辆车吗？");
        inDialog("确定删除").performClick();
        // The stored record is removed first, and the row disappears when the list reloads.
        waitFor(() -> records("transCars", phone).isEmpty());
        waitFor(() -> withText(own(page), "苏B HF8233") == null);
    }

    @Test
    public void claimACarFromItsQrMakesItTheUsers() throws Exception {
        String phone = "13902330005";
        // seed returns the new record's id, which the claim page route takes as its id query.
        String id = StandInServer.seed("transCars", "13902330095", new JSONObject().put("plateNo", "苏A12345").put("plateColor", 2)
                .put("vehicleTypeID", 47).put("owner", "王五"));
        CarPickInfoActivity page = open(main(phone, 1), "carPickInfo?id=" + id);
        waitFor(() -> withText(page.getWindow().getDecorView(), "认领") != null);
        withText(page, "苏A12345");
        // plateColor 2 is shown as 蓝色.
        withText(page, "蓝色");
        withText(page, "王五");
        tap(page, "认领");
        waitFor(() -> "认领成功".equals(lastToast()));
        // Claiming moves the car to the user, giving two cars, and leaves the previous owner with
        // none.
        assertEquals(2, StandInServer.records("transCars", phone).size());
        assertTrue(StandInServer.records("transCars", "13902330095").isEmpty());
    }

    @Test
    public void receivingAccountListsTheUsersCardsAndKeepsTheCarsDefault() throws Exception {
        String phone = "13902330006";
        // The two cards are stored in this order, so index 1 is 中国银行.
        StandInServer.seed("bankCards", phone, new JSONObject().put("id", phone + "b1").put("bankName", "中国工商银行").put("accountName", "张三")
                .put("accountNumber", "6222020000000001").put("accountNumberPoint", "**** 0001"));
        StandInServer.seed("bankCards", phone, new JSONObject().put("id", phone + "b2").put("bankName", "中国银行").put("accountName", "张三")
                .put("accountNumber", "6217000000000002").put("accountNumberPoint", "**** 0002"));
        Activity tab = carTab(main(phone, 1));
        button(tab, "收款设置", true);
        SetCarBankcardActivity page = follow(SetCarBankcardActivity.class);
        waitFor(() -> withText(page.getWindow().getDecorView(), "中国银行") != null);
        withText(page, "中国工商银行");

        ((LdSearchView) page.findViewById(com.ld.item_car.R.id.searchView)).setString("0002");
        // idle lets the search text reach the filter before the test waits for the 中国工商银行 row to
        // drop out.
        idle(100);
        waitFor(() -> withText(page.getWindow().getDecorView(), "中国工商银行") == null);
        tap(page, "中国银行");
        // Tapping a card links it to the car by writing the car id into that card's vehicleID.
        waitFor(() -> (phone + "c1").equals(records("bankCards", phone).get(1).optString("vehicleID")));
        // optString returns "" for a missing key, so this asserts that the other card was not
        // linked.
        assertEquals("", StandInServer.records("bankCards", phone).get(0).optString("vehicleID"));

        while (nextStarted() != null) ;
        // The started-activity queue was drained just before, so the first started page is the one
        // this tap opens.
        tap(page, "新增");
        assertEquals("com.ld.item_bankcard.ui.BankcardActivity", waitForStarted().get(0).getComponent().getClassName());
    }

    @Test
    public void carPickersReturnTheSharedOrAnyCarFoundByPlate() throws Exception {
        String phone = "13902330007";
        Activity main = main(phone, 1);
        // The user's IM name is read back from the user record so the seeded cars can be shared to
        // it.
        String im = StandInServer.user(phone).getString("IMUserName");
        // Both cars belong to another phone and list this user's IM name in sharedTo, so only the
        // shared-car picker offers them.
        StandInServer.seed("transCars", "13902330096", new JSONObject().put("id", phone + "s1").put("plateNo", "苏A11111").put("plateColor", 2)
                .put("owner", "王五").put("sharedTo", "," + im));
        StandInServer.seed("transCars", "13902330096", new JSONObject().put("id", phone + "s2").put("plateNo", "苏A22222").put("plateColor", 2)
                .put("owner", "王五").put("sharedTo", "," + im));
        // A one-element array lets the callback lambdas store the picked car.
        CarBean[] got = new CarBean[1];

        // Clears earlier started-for-result pages so that the next lookup returns the shared-car
        // picker.
        forget(main);
        // The callback returns kotlin.Unit.INSTANCE because it is a Kotlin function type that
        // returns Unit.
        BaseRouterKtKt.selectCar(main, car -> { got[0] = car; return kotlin.Unit.INSTANCE; });
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        Activity picker = build(pick.intent);
        waitFor(() -> withText(picker.getWindow().getDecorView(), "苏A 22222") != null);
        withText(picker, "苏A 11111");
        // The user's own car is left out of the shared-car list.
        assertNull(withText(picker.getWindow().getDecorView(), "苏B HF8233"));
        ((LdSearchView) picker.findViewById(com.ld.item_car.R.id.searchView)).setString("22222");
        // idle lets the search filter apply before the wait.
        idle(100);
        waitFor(() -> withText(picker.getWindow().getDecorView(), "苏A 11111") == null);
        tap(picker, "苏A 22222");
        shadowOf(main).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle(100);
        assertEquals(phone + "s2", got[0].getId());

        // The picker for every user's cars searches on a button tap instead of as the text
        // changes.
        BaseRouterKtKt.selectAllCar(main, car -> { got[0] = car; return kotlin.Unit.INSTANCE; });
        ShadowActivity.IntentForResult pickAll = shadowOf(main).getNextStartedActivityForResult();
        Activity all = build(pickAll.intent);
        RecyclerView rows = all.findViewById(com.ld.item_car.R.id.recyclerView); // every user's cars, the earlier tests' too
        // The test waits for the first load so that the search result can be told apart from the
        // initial list.
        waitFor(() -> !((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().isEmpty());
        ((android.widget.TextView) all.findViewById(com.ld.item_car.R.id.editSearch)).setText("A11111");
        all.findViewById(com.ld.item_car.R.id.buttonSearch).performClick();
        // The search "A11111" should narrow the rows to exactly the one plate 苏A 11111.
        waitFor(() -> ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size() == 1 && withText(rows, "苏A 11111") != null);
        tap(all, "苏A 11111");
        shadowOf(main).receiveResult(pickAll.intent, shadowOf(all).getResultCode(), shadowOf(all).getResultIntent());
        idle(100);
        // The callback now holds the car picked from the second picker, s1.
        assertEquals(phone + "s1", got[0].getId());
    }
}
