package com.ld.item_oil.ui.oil1;

import static com.ld.item_oil.ui.oil1.OilStationJobsTest.login;
import static com.ld.item_oil.ui.oil1.OilStationJobsTest.main;
import static com.ld.item_oil.ui.oil1.OilStationJobsTest.rows;
import static com.ld.item_oil.ui.oil1.OilStationJobsTest.text;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.follow;
import static com.ld.technology.station.AppSteps.lastToast;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.tap;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ld.item_oil.R;
import com.ld.technology.station.ui.item1_goods.GoodsJobsTest;
import com.tencent.qcloud.tuicore.ui.enter.ModifyPayPassActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.StandInServer;

/** Paying for fuel at a station with the card and the pay password; the station records. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GoodsJobsTest.Geo.class)
public class OilPayJobsTest {

    /** The pay page from the station detail's 去支付 (station and card), once the station shows. */
    private static OilPayActivity pay(String phone) throws Exception {
        // The ids follow what OilStationJobsTest seeds: phone plus n for the near 玄武 station,
        // phone plus c for the card.
        OilPayActivity pay = open(main(phone), "oilPay?oilStationID=" + phone + "n&oilCardID=" + phone + "c");
        waitFor(() -> "玄武加油站".contentEquals(((TextView) pay.findViewById(R.id.textStation)).getText()));
        return pay;
    }

    /** Enters the money and taps 去支付 past its 1.2 s guard. */
    private static void toPay(OilPayActivity pay, String money) throws InterruptedException {
        ((EditText) pay.findViewById(R.id.editMoney)).setText(money);
        // 1250 ms exceeds the 1.2 s guard, so each call clears it even right after a previous tap.
        Thread.sleep(1250);
        tap(pay, "去支付");
    }

    /** The shown dialog that holds the view. */
    private static Dialog dialog(int id) {
        // The confirm dialog and the keypad are separate dialogs; requiring the view id keeps the
        // wait going until the wanted one is the latest shown.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String shown(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** 92#汽油 for 75 元, confirmed; returns the keypad. */
    private static Dialog keypad(OilPayActivity pay) throws Exception {
        tap(pay, "92#汽油");
        toPay(pay, "75");
        Dialog confirm = dialog(R.id.buttonConfirm);
        // 75 元 at 7.50 元 per litre gives the 10 升 shown.
        assertEquals("玄武加油站 92#汽油 10升 7.50元/升 75.00元", shown(confirm, R.id.textName) + " " + shown(confirm, R.id.textOilType) + " "
                + shown(confirm, R.id.textAmount) + " " + shown(confirm, R.id.textPrice) + " " + shown(confirm, R.id.textMoney));
        confirm.findViewById(R.id.buttonConfirm).performClick();
        Dialog keys = dialog(R.id.layoutKey);
        assertEquals("付款给-玄武加油站 ￥75.00", shown(keys, R.id.textMessage) + " " + shown(keys, R.id.textMoney));
        return keys;
    }

    private static void type(Dialog keys, String digits) {
        // Each digit is pressed by finding the keypad view whose text is that digit.
        for (char c : digits.toCharArray()) withText(keys.findViewById(R.id.layoutKey), String.valueOf(c)).performClick();
    }

    /** The status of the user's n-th order (0 waiting, 1 paid, 2 cancelled). */
    private static int status(String phone, int n) {
        try {
            List<JSONObject> orders = StandInServer.records("oilOrders", phone);
            // An index past the end yields -1 instead of throwing, so waitFor can keep polling
            // until the order exists.
            return orders.size() <= n ? -1 : orders.get(n).getInt("status");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void fuelPaidWithThePayPasswordShowsSuccessAndTheOrder() throws Exception {
        String phone = "13902520011";
        OilPayActivity pay = pay(phone);
        // The password is put on the user record after the page opens and before the keypad asks
        // for it.
        StandInServer.user(phone).put("_payPwd", "123456");
        assertEquals("龙鼎能源卡 尾号1234丨账户余额500元", ((TextView) pay.findViewById(R.id.textCompanyName1)).getText() + " "
                + ((TextView) pay.findViewById(R.id.textCardInfo1)).getText());
        type(keypad(pay), "123456");
        OilPaySuccessActivity success = follow(OilPaySuccessActivity.class);
        waitFor(() -> success.findViewById(R.id.viewBottom).getVisibility() == View.VISIBLE);
        assertNotNull(withText(success, "￥75"));
        assertNotNull(withText(success, "10.00升"));
        // 500 minus the 75 paid leaves 425 on the card.
        assertEquals(425, StandInServer.records("oilCards", phone).get(0).getDouble("balance"), 0);
        assertEquals(1, status(phone, 0));
        tap(success, "订单详情");
        OilOrderInfoActivity info = follow(OilOrderInfoActivity.class);
        waitFor(() -> withText(info.getWindow().getDecorView(), "￥-75.00") != null);
        // The order number shown is JY followed by the stored order id, next to the card number
        // seeded in login.
        assertNotNull(withText(info, "JY" + StandInServer.records("oilOrders", phone).get(0).getString("id")));
        assertNotNull(withText(info, "9000100020001234"));
    }

    @Test
    public void payChecksTheInputAndWithoutAPayPasswordOffersToSetIt() throws Exception {
        String phone = "13902520012";
        OilPayActivity pay = pay(phone);
        // The checks come in order: no fuel, then empty amount, then zero, each reported by its
        // own toast.
        tap(pay, "去支付");
        assertEquals("请选择油品", lastToast());
        tap(pay, "92#汽油");
        toPay(pay, "");
        assertEquals("请输入加油金额", lastToast());
        toPay(pay, "0");
        assertEquals("加油金额必须大于0", lastToast());
        toPay(pay, "75");
        // With no _payPwd on the user, the 75 payment stops at a dialog offering to set one, and
        // no order is stored.
        Dialog ask = dialog(R.id.buttonOk);
        assertNotNull(withText(ask.getWindow().getDecorView(), "您未设置支付密码"));
        withText(ask.getWindow().getDecorView(), "去设置").performClick();
        assertEquals("设置", follow(ModifyPayPassActivity.class).getIntent().getStringExtra("title"));
        assertEquals(0, StandInServer.records("oilOrders", phone).size());
    }

    @Test
    public void aWrongPasswordShowsOnTheKeypadAndCancellingCancelsTheOrder() throws Exception {
        String phone = "13902520013";
        OilPayActivity pay = pay(phone);
        StandInServer.user(phone).put("_payPwd", "123456");
        Dialog keys = keypad(pay);
        type(keys, "654321");
        waitFor(() -> "支付密码错误，请重新输入".equals(shown(keys, R.id.textTip)));
        assertNotNull(withText(keys.findViewById(R.id.layoutPassword), ""));
        // Cancelling the keypad marks the order made for this attempt, order 0, as cancelled (2).
        keys.findViewById(R.id.buttonCancel).performClick();
        waitFor(() -> status(phone, 0) == 2);
        // Fuel and amount stay as they were, so paying 75 again makes order 1, and cancelling at
        // the confirm dialog cancels it too; the balance stays 500.
        toPay(pay, "75");
        dialog(R.id.buttonConfirm).findViewById(R.id.buttonCancel).performClick();
        waitFor(() -> status(phone, 1) == 2);
        assertEquals(500, StandInServer.records("oilCards", phone).get(0).getDouble("balance"), 0);

        // Enter on a hardware keyboard pays once, on its key down
        EditText money = pay.findViewById(R.id.editMoney);
        // Both down and up are sent: a third order in waiting status (0) shows the down paid, and
        // after a further 500 ms the count of 3 shows the up did not pay again.
        money.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        money.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> status(phone, 2) == 0);
        idle(500);
        assertEquals(3, StandInServer.records("oilOrders", phone).size());
    }

    @Test
    public void withNoStationNearbyPayingAsksForAStation() throws Exception {
        // Only the card is seeded here, so no station is nearby.
        OilPayActivity pay = open(login("13902520014"), "oilPay?oilCardID=13902520014c");
        waitFor(() -> "附近暂无站点".contentEquals(((TextView) pay.findViewById(R.id.textStation)).getText()));
        // Both 去支付 and 主动付款 refuse without a station, each with its own toast.
        tap(pay, "去支付");
        assertEquals("请选择油站站点", lastToast());
        tap(pay, "主动付款");
        assertEquals("请先选择油站", lastToast());
    }

    @Test
    public void stationRecordsListThePaidOrdersNewestFirstAndOpenTheirDetail() throws Exception {
        String phone = "13902520015";
        String[] money = {"100", "50", "30"};
        for (int i = 0; i < 3; i++) {
            // Three orders are seeded at increasing times; the third is cancelled (status 2), and
            // the list waits for two rows.
            StandInServer.seed("oilOrders", phone, new JSONObject().put("title", "加油消费").put("oilSite", "玄武加油站").put("oilType", "92#汽油")
                    .put("price", "7.50").put("money", money[i]).put("num", 1).put("time", "2024-05-0" + (i + 1) + " 10:00:00")
                    .put("balance", "400").put("tradeType", 2).put("status", i == 2 ? 2 : 1).put("orderNum", "JY00" + i));
        }
        Activity list = open(login(phone), "oilOrder");
        RecyclerView rv = rows(list, 2);
        // Newest first: the 50 order, seeded second, leads and the 100 order follows; amounts show
        // with a minus sign.
        assertEquals("-50 交易时间：2024-05-02 10:00:00 油品：92#汽油", text(rv, 0, R.id.textMoney) + " " + text(rv, 0, R.id.textTime) + " " + text(rv, 0, R.id.textOilType));
        assertEquals("-100", text(rv, 1, R.id.textMoney));
        rv.getChildAt(1).findViewById(R.id.viewItem).performClick();
        OilOrderInfoActivity info = follow(OilOrderInfoActivity.class);
        // Row 1 is the first seeded order, whose orderNum JY000 and money 100 the detail shows.
        waitFor(() -> withText(info.getWindow().getDecorView(), "JY000") != null);
        assertNotNull(withText(info, "￥-100.00"));
        assertNotNull(withText(info, "100元"));
    }
}
