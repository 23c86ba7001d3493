/*
 * Robolectric tests of assigning a ship, a captain, a bank account and payment amounts to a won
 * slot of a water order. wonSlots() seeds StandInServer with two ships (one usable, one not), two
 * captains (one idle, one busy), three accounts (two tied to the usable ship) and an order whose
 * wonSlots holds one bulk-carrier slot. It then logs in and goes from the order detail to
 * TransCar3Activity. withShip() picks the usable ship, which leads to TransCar3DetailActivity, and
 * amounts() fills its cash fields. Tests tap 确认 and read back the slot and the waybill
 * StandInServer keeps, or check the pickers' search filtering and refusal toasts.
 */
package com.ld.technology.station.ui.item1_goods3.quoter.trans_car;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.choose;
import static com.ld.technology.station.AppSteps.follow;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.lastToast;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.openPicker;
import static com.ld.technology.station.AppSteps.tap;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;

import com.ld.item_car.ui.car3.Car3AddActivity;
import com.ld.library.view.LdSearchView;
import com.ld.technology.station.R;
import com.ld.technology.station.ui.item1_goods.OrderInfoActivity;
import com.ld.technology.station.ui.item1_goods.quoter.trans_car.select.SelectTransBankcardActivity;
import com.ld.technology.station.ui.item1_goods.quoter.trans_car.select.SelectTransDriverActivity;
import com.ld.technology.station.ui.item1_goods3.quoter.trans_car.select.SelectTransCar3Activity;
import com.lorsator.ktui.KtUi;
import com.lorsator.ktui.custom.KtFormEditView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/** Assigning the won ships of a water order and its ship / captain / bank-account pickers. */
@RunWith(RobolectricTestRunner.class)
public class TransCar3JobsTest {

    /**
     * A water carrier with two ships, two captains and accounts, whose quote on an order the platform
     * published won one bulk-carrier slot (freight limit 3000); logged in; returns the slot list reached
     * from the order detail's 选择承运船舶 (location allowed: the detail asks for it).
     */
    private Activity wonSlots(String phone) throws Exception {
        // The location permissions are granted before any page opens, so the detail's request for
        // them is already answered.
        shadowOf(agreed()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        StandInServer.user(phone).put("name", "张三").put("transTypeCode", 3).put("transTypeTitle", "水路运输");
        // usableState 1 makes this ship selectable. The second ship has usableState 0 and an
        // unuseMsg, which the ship picker shows as a toast when that ship is tapped.
        StandInServer.seed("transShips", phone, new JSONObject().put("id", phone + "s1").put("shipName", "苏宁航888").put("owner", "张三")
                .put("tonnage", 1200).put("imo", "CN20180001").put("shipBookStatus", 1).put("usableState", 1));
        StandInServer.seed("transShips", phone, new JSONObject().put("id", phone + "s2").put("shipName", "长江货9").put("owner", "张三")
                .put("tonnage", 800).put("imo", "CN20150002").put("usableState", 0).put("unuseMsg", "船舶营运证已过期"));
        // userStatus 0 with its message marks the idle captain; the second captain has userStatus
        // 1 and is refused by the captain picker.
        StandInServer.seed("transCaptains", phone, new JSONObject().put("id", phone + "d1").put("userID", phone + "d1").put("userName", "李四")
                .put("mobilePhone", "13800000001").put("userStatus", 0).put("userStatusMsg", "空闲中"));
        StandInServer.seed("transCaptains", phone, new JSONObject().put("id", phone + "d2").put("userID", phone + "d2").put("userName", "王五")
                .put("mobilePhone", "13800000002").put("userStatus", 1).put("userStatusMsg", "运输中"));
        // Accounts carry a shipID: the first two belong to ship s1 and the third to s2. The
        // account picker for a slot holding s1 lists only the first two, as the last test asserts.
        StandInServer.seed("transBankcards", phone, new JSONObject().put("id", phone + "b1").put("shipID", phone + "s1")
                .put("bankName", "中国工商银行").put("accountName", "张三").put("accountNumber", "6222020000000001"));
        StandInServer.seed("transBankcards", phone, new JSONObject().put("id", phone + "b2").put("shipID", phone + "s1")
                .put("bankName", "中国银行").put("accountName", "张三").put("accountNumber", "6217000000000002"));
        StandInServer.seed("transBankcards", phone, new JSONObject().put("id", phone + "b3").put("shipID", phone + "s2")
                .put("bankName", "中国银行").put("accountName", "张三").put("accountNumber", "6217000000000003"));
        // Record ids are built from the phone, so each test's seeded data stays distinct. The
        // order carries a quotation with quotationStatus 2 and marginStatus 1, and the won slot
        // has freightLimit 3000, which caps the total of the entered amounts.
        String id = StandInServer.seed("goods", phone, new JSONObject().put("mOrderBasic", new JSONObject()
                .put("orderID", phone + "o").put("title", "南京某航运").put("isCompany", true).put("orderCount", 3).put("orderCompleteCount", 1)
                .put("mOrderWater", new JSONObject().put("orderNum", "WT" + phone).put("quotationMethod", 2).put("unitTypeTitle", "吨")
                        .put("goodsName", "煤炭").put("goodsNumber", 1000)
                        .put("lOrderWaterLine", new JSONArray()
                                .put(new JSONObject().put("cArea", "鼓楼区").put("latitude", 32.07).put("longitude", 118.77))
                                .put(new JSONObject().put("cArea", "江岸区").put("latitude", 30.6).put("longitude", 114.3)))
                        .put("mMyOrderWaterQuotation", new JSONObject().put("quotationStatus", 2).put("marginStatus", 1)
                                .put("lMyOrderWaterQuotationShipNum", new JSONArray().put(new JSONObject()
                                        .put("shipType", "散货船").put("myShipCount", 1).put("myMoney", 5.4))))))
                .put("wonSlots", new JSONArray().put(new JSONObject().put("id", phone + "q").put("index", "1").put("shipTypeID", "12")
                        .put("shipType", "散货船").put("title", "散货船1").put("inOffer", "竞价").put("price", "5.4").put("unit", "元/吨")
                        .put("freightLimit", 3000).put("advancePayment", true).put("arrivePayment", true).put("balancePayment", true))));
        OrderInfoActivity order = open(loginByCode(phone), "orderInfo?id=" + id);
        // The detail shows 选择承运船舶 only after StandInServer answers, so the test waits for it
        // before tapping.
        waitFor(() -> withText(order.getWindow().getDecorView(), "选择承运船舶") != null);
        tap(order, "选择承运船舶");
        Activity slots = follow(TransCar3Activity.class);
        waitFor(() -> withText(slots.getWindow().getDecorView(), "散货船1") != null);
        return slots;
    }

    /** The slot the user won, the record the stand-in keeps. */
    private static JSONObject slot(String phone) throws Exception {
        // The slot is the first wonSlots entry of the first goods record; submitting the detail
        // adds mOrderWaterShip to it.
        return StandInServer.records("goods", phone).get(0).getJSONArray("wonSlots").getJSONObject(0);
    }

    private static void search(Activity picker, String text) {
        ((LdSearchView) picker.findViewById(KtUi.INSTANCE.getId("searchView"))).setString(text);
        idle(100);
    }

    /** From the slot list: 添加 → a usable ship → the detail page of the slot with that ship. */
    private static TransCar3DetailActivity withShip(Activity slots) throws Exception {
        // openPicker taps the slot's entry and returns the ship picker, and choose selects the
        // named ship. The slot list then starts the detail page, which follow returns.
        SelectTransCar3Activity ships = openPicker(slots, "散货船1");
        choose(slots, ships, "苏宁航888");
        TransCar3DetailActivity detail = follow(TransCar3DetailActivity.class);
        // The detail is ready once it shows the slot's freight limit of 3000元.
        waitFor(() -> withText(detail.getWindow().getDecorView(), "3000元") != null);
        return detail;
    }

    private static void amounts(Activity detail, String... cash) {
        // The six fields are filled in this order, and only as many as are passed. An empty string
        // leaves a field blank. For example, "1000", "", "1000", "", "1000" fills editCash11,
        // editCash21 and editCash31, totalling exactly the 3000 limit.
        int[] ids = {R.id.editCash11, R.id.editCash12, R.id.editCash21, R.id.editCash22, R.id.editCash31, R.id.editCash32};
        for (int i = 0; i < cash.length; i++) ((EditText) detail.findViewById(ids[i])).setText(cash[i]);
    }

    @Test
    public void wonSlotGetsAShipACaptainAnAccountAndAmounts() throws Exception {
        String phone = "13902120001";
        Activity slots = wonSlots(phone);
        TransCar3DetailActivity detail = withShip(slots);
        withText(detail, "船舶识别号：CN20180001");

        choose(detail, openPicker(detail, "请选择船长"), "李四");
        // Choosing a captain copies the captain's mobile number into formLinkPhone.
        assertEquals("13800000001", ((KtFormEditView) detail.findViewById(R.id.formLinkPhone)).getString());
        choose(detail, openPicker(detail, "请选择"), "6222020000000001");
        // Three fields of 1000 sum to 3000, equal to the freight limit, so the total is accepted.
        amounts(detail, "1000", "", "1000", "", "1000");
        tap(detail, "确认");
        waitFor(() -> "提交成功".equals(lastToast()));

        JSONObject ship = slot(phone).getJSONObject("mOrderWaterShip");
        assertEquals(phone + "s1", ship.getString("shipID"));
        assertEquals("李四", ship.getString("userName"));
        assertEquals("6222020000000001", ship.getString("collectionNo"));
        // The fifth value went into editCash31 and comes back as balancePaymentCash.
        assertEquals(1000, ship.getDouble("balancePaymentCash"), 0);
        // the assignment made the user's waybill, unsigned
        JSONObject bill = StandInServer.records("transOrders", phone).get(0);
        // The assignment also creates a waybill for the user, holding the ship, type and captain,
        // with signStatus 0.
        assertEquals("苏宁航888 散货船 李四 0", bill.getString("shipName") + " " + bill.getString("shipType") + " " + bill.getString("captainName") + " " + bill.getInt("signStatus"));
        // the slot list shows the assignment
        waitFor(() -> withText(slots.getWindow().getDecorView(), "修改") != null);
        withText(slots, "苏宁航888");
        withText(slots, "承运船长：李四 13800000001");
        withText(slots, "收款账户：6222020000000001");
    }

    @Test
    public void confirmWantsACaptainAnAccountAndAmountsWithinTheFreightLimit() throws Exception {
        String phone = "13902120002";
        TransCar3DetailActivity detail = withShip(wonSlots(phone));
        // 确认 checks its fields in order: captain first, then account, then amounts.
        tap(detail, "确认");
        assertEquals("请选择船长", lastToast());

        choose(detail, openPicker(detail, "请选择船长"), "李四");
        // The sleep gets past 确认's guard against repeated taps, so the next tap is handled.
        Thread.sleep(1250);
        tap(detail, "确认");
        assertEquals("请选择收款账户", lastToast());

        choose(detail, openPicker(detail, "请选择"), "6222020000000001");
        // 1000 + 1000 + 1000 + 0.5 = 3000.5, which is over the 3000 limit.
        amounts(detail, "1000", "1000", "1000", "0.5");
        Thread.sleep(1250);
        tap(detail, "确认");
        assertEquals("填写总金额大于运费上限，请重新填写", lastToast());
        // The refused confirm leaves the slot record without mOrderWaterShip.
        assertFalse(slot(phone).has("mOrderWaterShip"));
    }

    @Test
    public void shipPickerSearchesAndTellsWhyAShipCannotBeUsed() throws Exception {
        Activity slots = wonSlots("13902120003");
        SelectTransCar3Activity ships = openPicker(slots, "散货船1");
        waitFor(() -> withText(ships.getWindow().getDecorView(), "长江货9") != null);
        // Tapping the unusable ship shows its seeded unuseMsg, and the picker stays open.
        tap(ships, "长江货9");
        assertEquals("船舶营运证已过期", lastToast());
        assertFalse(ships.isFinishing());

        // Only the ship whose name contains the search text remains in the list.
        search(ships, "宁航");
        waitFor(() -> withText(ships.getWindow().getDecorView(), "长江货9") == null);
        withText(ships, "苏宁航888");

        // 新增 in the ship picker starts Car3AddActivity.
        tap(ships, "新增");
        follow(Car3AddActivity.class);
    }

    @Test
    public void captainPickerRefusesABusyCaptainAndAccountsAreTheShips() throws Exception {
        TransCar3DetailActivity detail = withShip(wonSlots("13902120004"));
        SelectTransDriverActivity captains = openPicker(detail, "请选择船长");
        withText(captains, "选择承运船长");
        waitFor(() -> withText(captains.getWindow().getDecorView(), "王五") != null);
        // The busy captain is refused, and the picker stays open.
        tap(captains, "王五");
        assertEquals("该用户不在空闲中", lastToast());
        assertFalse(captains.isFinishing());
        // The captain picker's start request is taken off the detail's queue without an answer
        // before the account picker is opened.
        shadowOf(detail).getNextStartedActivityForResult(); // left without an answer

        SelectTransBankcardActivity accounts = openPicker(detail, "请选择");
        waitFor(() -> withText(accounts.getWindow().getDecorView(), "6217000000000002") != null);
        withText(accounts, "6222020000000001");
        // The third account belongs to the other ship, so it is not listed.
        assertNull(withText(accounts.getWindow().getDecorView(), "6217000000000003"));
        // Searching 0002 keeps only the account number containing it.
        search(accounts, "0002");
        waitFor(() -> withText(accounts.getWindow().getDecorView(), "6222020000000001") == null);
        withText(accounts, "6217000000000002");
    }
}
