package com.ld.technology.station.ui.item1_goods.quoter.trans_car;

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

import android.app.Activity;
import android.widget.EditText;

import com.ld.library.view.LdSearchView;
import com.ld.technology.station.R;
import com.ld.technology.station.ui.item1_goods.OrderInfoActivity;
import com.ld.technology.station.ui.item1_goods.quoter.trans_car.select.SelectTransBankcardActivity;
import com.ld.technology.station.ui.item1_goods.quoter.trans_car.select.SelectTransCarActivity;
import com.ld.technology.station.ui.item1_goods.quoter.trans_car.select.SelectTransDriverActivity;
import com.lorsator.ktui.KtUi;
import com.lorsator.ktui.custom.KtFormEditView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/** Assigning the won vehicles of a road order and its vehicle / driver / bank-account pickers. */
@RunWith(RobolectricTestRunner.class)
public class TransCarJobsTest {

    /**
     * A road carrier with two cars, two drivers and accounts, whose quote on an order the platform
     * published won one 9.6m slot (freight limit 3000); logged in; returns the slot list reached
     * from the order detail's 选择承运车辆.
     */
    private Activity wonSlots(String phone) throws Exception {
        agreed();
        // The user is a road carrier (transTypeCode 1), which is why the order detail reached
        // below offers 选择承运车辆.
        StandInServer.user(phone).put("name", "张三").put("transTypeCode", 1).put("transTypeTitle", "公路运输");
        // Car c1 is usable and its vehicleTypeID 47 matches the won slot's. The picker shows its
        // plate with a space, as 苏B HF8233, and the tests choose it by that text.
        StandInServer.seed("transCars", phone, new JSONObject().put("id", phone + "c1").put("plateNo", "苏BHF8233").put("plateColor", 1)
                .put("vehicleTypeID", 47).put("useCharacter", "货运").put("owner", "张三").put("tonnage", 18).put("vehicleLength", "9.6m").put("usableState", 1));
        // Car c2 is unusable (usableState 0). The car-picker test expects its unuseMsg back as the
        // toast when it is tapped.
        StandInServer.seed("transCars", phone, new JSONObject().put("id", phone + "c2").put("plateNo", "苏A12345").put("plateColor", 2)
                .put("owner", "张三").put("tonnage", 10).put("usableState", 0).put("unuseMsg", "道路运输证已过期"));
        // Driver d1 is idle (userStatus 0), and its mobilePhone is what the detail page copies
        // into the link-phone field once the driver is chosen.
        StandInServer.seed("transDrivers", phone, new JSONObject().put("id", phone + "d1").put("userID", phone + "d1").put("userName", "李四")
                .put("mobilePhone", "13800000001").put("userStatus", 0).put("userStatusMsg", "空闲中").put("tranOrderCount", 12));
        // Driver d2 is busy (userStatus 1). This is the driver the driver picker refuses.
        StandInServer.seed("transDrivers", phone, new JSONObject().put("id", phone + "d2").put("userID", phone + "d2").put("userName", "王五")
                .put("mobilePhone", "13800000002").put("userStatus", 1).put("userStatusMsg", "运输中"));
        // Accounts b1 and b2 belong to car c1 through vehicleID, and b3 to car c2. The account
        // picker for a slot holding c1 is expected to list only the first two.
        StandInServer.seed("transBankcards", phone, new JSONObject().put("id", phone + "b1").put("vehicleID", phone + "c1")
                .put("bankName", "中国工商银行").put("accountName", "张三").put("accountNumber", "6222020000000001"));
        StandInServer.seed("transBankcards", phone, new JSONObject().put("id", phone + "b2").put("vehicleID", phone + "c1")
                .put("bankName", "中国银行").put("accountName", "张三").put("accountNumber", "6217000000000002"));
        StandInServer.seed("transBankcards", phone, new JSONObject().put("id", phone + "b3").put("vehicleID", phone + "c2")
                .put("bankName", "中国银行").put("accountName", "张三").put("accountNumber", "6217000000000003"));
        // The returned id opens this order. Its wonSlots array carries the one slot with
        // freightLimit 3000, and the payment amounts are checked against that limit.
        String id = StandInServer.seed("goods", phone, new JSONObject().put("mOrderBasic", new JSONObject()
                .put("orderID", phone + "o").put("title", "南京某物流").put("isCompany", true).put("orderCount", 3).put("orderCompleteCount", 1)
                .put("mOrderHighroad", new JSONObject().put("orderNum", "HR" + phone).put("quotationMethod", 2).put("unitTypeTitle", "吨")
                        .put("goodsName", "钢材").put("goodsNumber", 30)
                        .put("lOrderHighroadLine", new JSONArray()
                                .put(new JSONObject().put("cArea", "玄武区").put("latitude", 32.05).put("longitude", 118.8))
                                .put(new JSONObject().put("cArea", "江岸区").put("latitude", 30.6).put("longitude", 114.3)))
                        .put("mMyOrderHighroadQuotation", new JSONObject().put("quotationStatus", 2).put("marginStatus", 1)
                                .put("lMyProlMyOrderHighroadQuotationVehNum", new JSONArray().put(new JSONObject()
                                        .put("length", 9.6).put("myVehCount", 1).put("myMoney", 5.4))))))
                .put("wonSlots", new JSONArray().put(new JSONObject().put("id", phone + "q").put("index", "1").put("vehicleTypeID", "47")
                        .put("title", "9.6m车辆1").put("inOffer", "竞价").put("price", "5.4").put("unit", "元/吨")
                        .put("freightLimit", 3000).put("advancePayment", true).put("arrivePayment", true).put("balancePayment", true))));
        OrderInfoActivity order = open(loginByCode(phone), "orderInfo?id=" + id);
        // The 选择承运车辆 button only exists once the detail has loaded, so the tap waits for it.
        waitFor(() -> withText(order.getWindow().getDecorView(), "选择承运车辆") != null);
        tap(order, "选择承运车辆");
        Activity slots = follow(TransCarActivity.class);
        // The slot list is ready once the row titled 9.6m车辆1 has appeared; callers rely on that
        // row to open the car picker.
        waitFor(() -> withText(slots.getWindow().getDecorView(), "9.6m车辆1") != null);
        return slots;
    }

    /** The slot the user won, the record the stand-in keeps. */
    private static JSONObject slot(String phone) throws Exception {
        // Takes the phone's first goods record and its first won slot. After a successful 确认, this
        // slot gains mOrderHighroadVehice.
        return StandInServer.records("goods", phone).get(0).getJSONArray("wonSlots").getJSONObject(0);
    }

    /**
     * Sets the picker's search text and idles 100 ms so the filtered list has settled before the
     * caller checks it.
     */
    private static void search(Activity picker, String text) {
        ((LdSearchView) picker.findViewById(KtUi.INSTANCE.getId("searchView"))).setString(text);
        idle(100);
    }

    /** From the slot list: 添加 → a usable car → the detail page of the slot with that car. */
    private static TransCarDetailActivity withCar(Activity slots) throws Exception {
        // Tapping the slot row opens the car picker. Choosing the car closes it and starts the
        // slot's detail page, which follow picks up.
        SelectTransCarActivity cars = openPicker(slots, "9.6m车辆1");
        choose(slots, cars, "苏B HF8233");
        TransCarDetailActivity detail = follow(TransCarDetailActivity.class);
        // The detail is treated as loaded once the freight limit shows as 3000元.
        waitFor(() -> withText(detail.getWindow().getDecorView(), "3000元") != null);
        return detail;
    }

    /**
     * Fills the six cash fields in the order listed, one value each, taking only as many as are
     * passed. An empty string leaves its field blank, and more than six values would index past
     * ids.
     */
    private static void amounts(Activity detail, String... cash) {
        int[] ids = {R.id.editCash11, R.id.editCash12, R.id.editCash21, R.id.editCash22, R.id.editCash31, R.id.editCash32};
        for (int i = 0; i < cash.length; i++) ((EditText) detail.findViewById(ids[i])).setText(cash[i]);
    }

    @Test
    public void wonSlotGetsACarADriverAnAccountAndAmounts() throws Exception {
        String phone = "13902030001";
        Activity slots = wonSlots(phone);
        TransCarDetailActivity detail = withCar(slots);
        withText(detail, "所有人：张三");

        // Choosing 李四 must also fill the link-phone form field with his number, 13800000001.
        choose(detail, openPicker(detail, "请选择司机"), "李四");
        assertEquals("13800000001", ((KtFormEditView) detail.findViewById(R.id.formLinkPhone)).getString());
        choose(detail, openPicker(detail, "请选择"), "6222020000000001");
        // Sets fields 11, 21 and 31 to 1000 each and leaves 12 and 22 blank. The total of 3000
        // equals the freight limit, so confirm goes through, whereas the next test's 3000.5 is
        // refused.
        amounts(detail, "1000", "", "1000", "", "1000");
        tap(detail, "确认");
        waitFor(() -> "提交成功".equals(lastToast()));

        JSONObject car = slot(phone).getJSONObject("mOrderHighroadVehice");
        assertEquals("苏BHF8233", car.getString("plateNo"));
        assertEquals("李四", car.getString("carriageDriver"));
        assertEquals("6222020000000001", car.getString("collectionNo"));
        assertEquals(1000, car.getDouble("arrivePaymentCash"), 0);
        // the assignment made the user's waybill, unsigned
        JSONObject bill = StandInServer.records("transOrders", phone).get(0);
        // Joins four waybill fields into one string. vehicleType 9.6 prints as "9.6", and
        // signStatus 0 marks the waybill unsigned.
        assertEquals("苏BHF8233 李四 9.6 0", bill.getString("plateNo") + " " + bill.getString("driverName") + " " + bill.getDouble("vehicleType") + " " + bill.getInt("signStatus"));
        // the slot list shows the assignment
        waitFor(() -> withText(slots.getWindow().getDecorView(), "修改") != null);
        withText(slots, "承运司机：李四 13800000001");
        withText(slots, "收款账户：6222020000000001");
    }

    @Test
    public void confirmWantsADriverAnAccountAndAmountsWithinTheFreightLimit() throws Exception {
        String phone = "13902030002";
        TransCarDetailActivity detail = withCar(wonSlots(phone));
        tap(detail, "确认");
        assertEquals("请选择司机", lastToast());

        choose(detail, openPicker(detail, "请选择司机"), "李四");
        // The 1.25 s pause puts this 确认 tap more than 1.2 s after the previous one.
        Thread.sleep(1250);
        tap(detail, "确认");
        assertEquals("请选择收款账户", lastToast());

        choose(detail, openPicker(detail, "请选择"), "6222020000000001");
        // Four amounts, 1000 + 1000 + 1000 + 0.5 = 3000.5, exceed the 3000 limit by 0.5 and
        // trigger the over-limit toast.
        amounts(detail, "1000", "1000", "1000", "0.5");
        Thread.sleep(1250);
        tap(detail, "确认");
        assertEquals("填写总金额大于运费上限，请重新填写", lastToast());
        // A refused confirm stores nothing on the slot.
        assertFalse(slot(phone).has("mOrderHighroadVehice"));
    }

    @Test
    public void carPickerSearchesAndTellsWhyACarCannotBeUsed() throws Exception {
        Activity slots = wonSlots("13902030003");
        SelectTransCarActivity cars = openPicker(slots, "9.6m车辆1");
        // Waits for the unusable car's row before tapping it.
        waitFor(() -> withText(cars.getWindow().getDecorView(), "苏A 12345") != null);
        tap(cars, "苏A 12345");
        assertEquals("道路运输证已过期", lastToast());
        // After the toast the picker stays open instead of returning a choice.
        assertFalse(cars.isFinishing());

        // "HF8" matches only c1's plate, so c2's row drops out of the list.
        search(cars, "HF8");
        waitFor(() -> withText(cars.getWindow().getDecorView(), "苏A 12345") == null);
        withText(cars, "苏B HF8233");
    }

    @Test
    public void driverPickerSearchesAndRefusesABusyDriver() throws Exception {
        TransCarDetailActivity detail = withCar(wonSlots("13902030004"));
        SelectTransDriverActivity drivers = openPicker(detail, "请选择司机");
        waitFor(() -> withText(drivers.getWindow().getDecorView(), "王五") != null);
        tap(drivers, "王五");
        // A driver whose status is not idle is refused with this toast, and the picker stays open.
        assertEquals("该用户不在空闲中", lastToast());
        assertFalse(drivers.isFinishing());

        // The search matches a driver's phone number as well, leaving only 李四.
        search(drivers, "13800000001");
        waitFor(() -> withText(drivers.getWindow().getDecorView(), "王五") == null);
        withText(drivers, "李四");
    }

    @Test
    public void accountPickerListsTheCarsAccountsBySearchedNumber() throws Exception {
        TransCarDetailActivity detail = withCar(wonSlots("13902030005"));
        SelectTransBankcardActivity accounts = openPicker(detail, "请选择");
        // c1's accounts are listed once 6217000000000002 shows, and c2's account 6217000000000003
        // must be absent.
        waitFor(() -> withText(accounts.getWindow().getDecorView(), "6217000000000002") != null);
        withText(accounts, "6222020000000001");
        assertNull(withText(accounts.getWindow().getDecorView(), "6217000000000003"));

        // "0002" matches only b2's number, so b1's row disappears.
        search(accounts, "0002");
        waitFor(() -> withText(accounts.getWindow().getDecorView(), "6222020000000001") == null);
        withText(accounts, "6217000000000002");
    }
}
