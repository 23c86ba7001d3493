/*
 * Tests the oil card centre, its default-card radio, the card picker and the transfer pages
 * against cards and records seeded per phone. card seeds one card and returns its id. centre logs
 * in, opens the centre by link and waits until cards finds count OilCardItemView rows; cards walks
 * the listView tree through collect, so rows come back in view order. Tests index cards(page) in
 * seed order. balance looks a card up by id in StandInServer.records, so a test can check that a
 * transfer changed, or left alone, the stored balance rather than the shown one.
 */
package com.ld.item_oil.ui.oilcard;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.build;
import static com.ld.technology.station.AppSteps.follow;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.lastToast;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.nextStarted;
import static com.ld.technology.station.AppSteps.ok;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.tap;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ld.item_oil.R;
import com.ld.item_oil.ui.oil2.OilCard2TransferActivity;
import com.ld.library.view.LdSearchView;
import com.lorsator.ktui.KtUi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

/** The oil card centre, the default card, the card picker and transfers to a card. */
@RunWith(RobolectricTestRunner.class)
public class OilCardJobsTest {

    /** A card the platform issued to the user; returns its id. */
    private static String card(String phone, int type, String name, String no, double balance, boolean isDefault) throws Exception {
        // type picks the behaviour the tests check: type 2 opens OilCard2TransferActivity, type 3
        // opens OilCardTransferActivity, and type 1 opens no transfer page.
        return StandInServer.seed("oilCards", phone, new JSONObject().put("oilCardType", type).put("oilCardTypeStr", name)
                .put("cardNo", no).put("balance", balance).put("isDefault", isDefault));
    }

    /** Logs in and opens the centre as a link does; waits for its cards. */
    private static OilCardActivity centre(String phone, int count) throws Exception {
        agreed();
        OilCardActivity page = open(loginByCode(phone), "oilCard");
        // Waiting on the row count, not on a text, makes sure every seeded card is laid out before
        // a test indexes into cards(page).
        waitFor(() -> cards(page).size() == count);
        return page;
    }

    private static List<OilCardItemView> cards(Activity page) {
        List<OilCardItemView> found = new ArrayList<>();
        // The rows are collected fresh on each call, so after a reload the views returned are the
        // current ones.
        collect(page.findViewById(R.id.listView), found);
        return found;
    }

    private static void collect(View view, List<OilCardItemView> found) {
        // An OilCardItemView is taken whole, without searching inside it; any other ViewGroup is
        // searched depth first, which keeps the rows in view order.
        if (view instanceof OilCardItemView) found.add((OilCardItemView) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
        }
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static double balance(String phone, String id) throws Exception {
        // A card id that is not stored fails the test with AssertionError instead of yielding a
        // default balance.
        for (JSONObject c : StandInServer.records("oilCards", phone)) if (c.getString("id").equals(id)) return c.getDouble("balance");
        throw new AssertionError("no card " + id);
    }

    @Test
    public void centreShowsTheBalanceOfTheCardsAndTheirRecords() throws Exception {
        String phone = "13902500001";
        card(phone, 1, "中国石化加油卡", "1000113300012345", 1000.5, true);
        card(phone, 2, "企业共享卡", "6200000000002222", 200, false);
        card(phone, 3, "龙鼎能源卡", "3426000005620329", 34.06, false);
        // A type-1 record of 200.00, which the centre is expected to show as new income.
        StandInServer.seed("oilCardRecords", phone, new JSONObject().put("tradeType", 1).put("title", "划拨给企业共享卡").put("money", "200.00"));
        OilCardActivity page = centre(phone, 3);
        // The total is split into a whole part and a tail: 1000.5 + 200 + 34.06 = 1234.56 gives
        // 1234 and .56.
        assertEquals("1234", text(page, R.id.textMoney));
        assertEquals(".56", text(page, R.id.textMoneyTail));
        assertEquals("200.00", text(page, R.id.textNewIncome));
        withText(page, "中国石化加油卡");
        withText(page, "6200000000002222");
        withText(page, "龙鼎能源卡");
        tap(page, "交易记录");
        follow(OilCardOrderActivity.class);
    }

    @Test
    public void tappingACardsRadioMakesItTheDefault() throws Exception {
        String phone = "13902500002";
        String first = card(phone, 1, "中国石化加油卡", "1000113300012345", 10, true);
        String second = card(phone, 3, "龙鼎能源卡", "3426000005620329", 20, false);
        OilCardActivity page = centre(phone, 2);
        // Clicks the radio of the second, non-default card; the wait for the 设置成功 toast makes the
        // icon checks run after the update.
        cards(page).get(1).getTextDefault().performClick();
        waitFor(() -> "设置成功".equals(lastToast()));
        assertEquals(R.mipmap.icon_radio_white_0, (int) cards(page).get(0).getTextDefault().getImageRes());
        assertEquals(R.mipmap.icon_radio_white_1, (int) cards(page).get(1).getTextDefault().getImageRes());
        // The stored records keep seed order, and the default flag moves from the first card to
        // the second, leaving exactly one default.
        List<JSONObject> stored = StandInServer.records("oilCards", phone);
        assertEquals(first, stored.get(0).getString("id"));
        assertFalse(stored.get(0).getBoolean("isDefault"));
        assertEquals(second, stored.get(1).getString("id"));
        assertTrue(stored.get(1).getBoolean("isDefault"));
    }

    @Test
    public void transferInTheCentreFindsTheCardByItsNumber() throws Exception {
        String phone = "13902500003";
        card(phone, 3, "龙鼎能源卡", "3426000005620329", 20, true);
        card(phone, 3, "龙鼎能源卡", "3426000005628888", 0, false);
        OilCardActivity page = centre(phone, 2);
        page.findViewById(R.id.buttonTransfer).performClick();
        // The loop takes started-for-result intents until it finds the one for
        // SelectOilCardActivity; the one-slot array lets the waitFor lambda keep that intent.
        ShadowActivity.IntentForResult[] asked = {null};
        waitFor(() -> (asked[0] = shadowOf(page).getNextStartedActivityForResult()) != null
                && asked[0].intent.getComponent().getClassName().equals(SelectOilCardActivity.class.getName()));
        nextStarted();
        // Built from the captured intent, the picker starts with the extras the centre sent.
        SelectOilCardActivity picker = build(asked[0].intent);
        waitFor(() -> withText(picker.getWindow().getDecorView(), "3426000005620329") != null);
        ((LdSearchView) picker.findViewById(KtUi.INSTANCE.getId("searchView"))).setString("8888");
        waitFor(() -> withText(picker.getWindow().getDecorView(), "3426000005620329") == null);
        tap(picker, "3426000005628888");
        assertTrue(picker.isFinishing());
        // The picker's result code and intent go back to the centre under the original request
        // intent, after which the centre opens the transfer page for the picked card.
        shadowOf(page).receiveResult(asked[0].intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        OilCardTransferActivity transfer = follow(OilCardTransferActivity.class);
        assertEquals("划拨给龙鼎能源卡", text(transfer, R.id.textName));
        assertEquals("3426000005628888", text(transfer, R.id.textCode));
    }

    @Test
    public void transferToACardAddsToItsBalanceAndRecords() throws Exception {
        String phone = "13902500004";
        String id = card(phone, 3, "龙鼎能源卡", "3426000005620329", 100, true);
        OilCardActivity page = centre(phone, 1);
        cards(page).get(0).getButtonTransfer().performClick();
        OilCardTransferActivity transfer = follow(OilCardTransferActivity.class);
        assertEquals("划拨给龙鼎能源卡", text(transfer, R.id.textName));
        ((EditText) transfer.findViewById(R.id.editMoney)).setText("50.5");
        ((EditText) transfer.findViewById(R.id.editRemark)).setText("五月补贴");
        ok(transfer, "划拨成功");
        // The 100 seeded plus the 50.5 transferred gives a stored balance of 150.5.
        assertEquals(150.5, balance(phone, id), 0.001);
        JSONObject record = StandInServer.records("oilCardRecords", phone).get(0);
        // The record keeps the amount with two decimals (50.5 as 50.50) and has tradeType 1, like
        // the seeded income records.
        assertEquals("50.50", record.getString("money"));
        assertEquals("五月补贴", record.getString("remark"));
        assertEquals(1, record.getInt("tradeType"));
        // Advances the looper by 1100 ms, after which the transfer page is expected to be
        // finishing.
        idle(1100);
        assertTrue(transfer.isFinishing());
        page.loadData(); // back on the centre, pulled down
        // After the reload the total 150.5 splits into 150 and .50, and the new income shows the
        // record's 50.50.
        waitFor(() -> "150".equals(text(page, R.id.textMoney)));
        assertEquals(".50", text(page, R.id.textMoneyTail));
        assertEquals("50.50", text(page, R.id.textNewIncome));
    }

    @Test
    public void transferToATypeTwoCardTakesAPayType() throws Exception {
        String phone = "13902500005";
        String id = card(phone, 2, "企业共享卡", "6200000000002222", 0, true);
        OilCardActivity page = centre(phone, 1);
        cards(page).get(0).getButtonTransfer().performClick();
        OilCard2TransferActivity transfer = follow(OilCard2TransferActivity.class);
        assertEquals("划拨给企业共享卡", text(transfer, R.id.textName));
        ((EditText) transfer.findViewById(R.id.editMoney)).setText("300");
        // 企业代付 shows the company name form and 个人支付 hides it again; the transfer is then sent with
        // the personal choice.
        tap(transfer, "企业代付");
        assertEquals(View.VISIBLE, transfer.findViewById(R.id.formCompanyName).getVisibility());
        tap(transfer, "个人支付");
        assertEquals(View.GONE, transfer.findViewById(R.id.formCompanyName).getVisibility());
        ok(transfer, "划拨成功");
        assertEquals(300, balance(phone, id), 0.001);
        // The personal choice is stored on the record as payType 1.
        assertEquals("1", StandInServer.records("oilCardRecords", phone).get(0).getString("payType"));
    }

    @Test
    public void transfersAskForTheAmountAndPayTypeAndTypeOneCardsHaveNone() throws Exception {
        String phone = "13902500006";
        String two = card(phone, 2, "企业共享卡", "6200000000002222", 0, true);
        String three = card(phone, 3, "龙鼎能源卡", "3426000005620329", 5, false);
        card(phone, 1, "中国石化加油卡", "1000113300012345", 10, false);
        OilCardActivity page = centre(phone, 3);
        // Index 2 is the type-1 card, the third one seeded, and its transfer button starts nothing
        // within 500 ms.
        cards(page).get(2).getButtonTransfer().performClick();
        idle(500);
        assertNull(nextStarted());

        cards(page).get(1).getButtonTransfer().performClick();
        OilCardTransferActivity transfer = follow(OilCardTransferActivity.class);
        // Submitting with no amount is refused with the amount prompt.
        ok(transfer, "请输入划拨金额");

        cards(page).get(0).getButtonTransfer().performClick();
        OilCard2TransferActivity transfer2 = follow(OilCard2TransferActivity.class);
        // The type-2 page checks the amount first, then the pay type, then, for company payment,
        // the company name.
        ok(transfer2, "请输入划拨金额");
        ((EditText) transfer2.findViewById(R.id.editMoney)).setText("300");
        ok(transfer2, "请选择支付方式");
        tap(transfer2, "企业代付");
        ok(transfer2, "请选择企业名称");
        // None of the refused submissions changed a balance or wrote a record.
        assertEquals(0, balance(phone, two), 0.001);
        assertEquals(5, balance(phone, three), 0.001);
        assertTrue(StandInServer.records("oilCardRecords", phone).isEmpty());
    }
}
