/*
 * Drives the oil card record pages under Robolectric, one phone number per test. Each test seeds
 * its records through StandInServer.seed before opening the page under test by link with open. It
 * then follows taps into detail pages and checks the formatted texts. rows and shows wait for
 * asynchronous loads before any withText check runs. card2 seeds two type-2 cards and returns the
 * id of the second, fully filled one, which the type-2 tests put into the oilCard2Info link. The
 * last test checks that the customer picker's callback gets its row only after the picker's result
 * is handed back to the calling page.
 */
package com.ld.item_oil.ui.oil2;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.answer;
import static com.ld.technology.station.AppSteps.follow;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.picker;
import static com.ld.technology.station.AppSteps.tap;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ld.item_oil.R;
import com.ld.item_oil.ui.oil1.OilOrderActivity;
import com.ld.item_oil.ui.oilcard.OilCardInfoActivity;
import com.ld.item_oil.ui.oilcard.OilCardOrderActivity;
import com.ld.item_oil.ui.oilcard.OilCardOrderInfoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/** Oil card records and card details and the customer picker. */
@RunWith(RobolectricTestRunner.class)
public class OilRecordsJobsTest {

    /**
     * Accepts the agreement before logging in by code; later open calls start from the returned
     * Activity.
     */
    private static Activity login(String phone) throws Exception {
        agreed();
        return loginByCode(phone);
    }

    /** Waits until the list holds n records (the empty view counts as an item). */
    private static void rows(Activity page, int list, int n) {
        // The view is cast to RecyclerView and its adapter to BaseQuickAdapter, so list must name
        // a RecyclerView backed by that adapter type. waitFor polls until the data size equals n,
        // and idle(100) then gives the rows time to bind before any text is read.
        waitFor(() -> ((BaseQuickAdapter<?, ?>) ((RecyclerView) page.findViewById(list)).getAdapter()).getData().size() == n);
        idle(100);
    }

    private static void shows(Activity page, String text) {
        // Searches the whole decor view, so text anywhere in the window counts; it is used as the
        // first check after a page opens, so the withText calls that follow run after loading.
        waitFor(() -> withText(page.getWindow().getDecorView(), text) != null);
    }

    /** A type-2 card of the user and one other card. */
    private static String card2(String phone) throws Exception {
        // This first card has only a number and its id is dropped, so the user owns two cards and
        // the detail pages must pick the right one by id.
        StandInServer.seed("oilCards", phone, new JSONObject().put("oilCardType", 2).put("cardNo", "1000119900001111"));
        // The id returned here goes into the oilCard2Info link; these fields are the ones the
        // base-info checks read, for example limiTrefuelCount 3 shown as 3次.
        return StandInServer.seed("oilCards", phone, new JSONObject().put("oilCardType", 2).put("oilCardTypeStr", "中石化加油卡")
                .put("cardNo", "1000113300002222").put("balance", 500).put("balanceProvisions", 20.5)
                .put("integralBalance", 8).put("integralBalanceProvisions", 0).put("bind", "已绑定").put("cardholder", "李四")
                .put("cardTypeTxt", "副卡").put("limiTrefuelCount", 3).put("plateNo", "苏A12345").put("plateColor", 1)
                .put("limitProviceName", "江苏省").put("cardPlace", "南京").put("insertUser", "平台").put("insertTime", "2024-01-02 10:00")
                .put("remark", "车队共用"));
    }

    @Test
    public void cardRecordsListAndOpenTheirDetail() throws Exception {
        String phone = "13902510001";
        // A type-1 record with no remark: the list is expected to show +100.00 and a remark line
        // with the placeholder 无.
        StandInServer.seed("oilCardRecords", phone, new JSONObject().put("tradeType", 1).put("title", "油卡划拨")
                .put("time", "2024-03-01 09:00").put("money", "100.00").put("balance", "100.00"));
        // money is the string 35.5, which the list shows unformatted as -35.5 and the detail shows
        // with two decimals as ￥-35.50.
        StandInServer.seed("oilCardRecords", phone, new JSONObject().put("tradeType", 2).put("title", "加油消费")
                .put("time", "2024-03-02 18:30").put("money", "35.5").put("balance", "64.50").put("remark", "夜班")
                .put("orderNum", "OC20240302001").put("oilSite", "中石化南京站").put("cardNo", "8800123456")
                .put("oilType", "92#").put("num", 5).put("price", "7.10"));
        OilCardOrderActivity list = open(login(phone), "oilCardOrder");
        rows(list, R.id.recyclerView, 2);
        withText(list, "+100.00");
        withText(list, "备注：无");
        withText(list, "备注：夜班");
        // Opens that record's detail by tapping its money text.
        tap(list, "-35.5");
        OilCardOrderInfoActivity info = follow(OilCardOrderInfoActivity.class);
        shows(info, "￥-35.50");
        withText(info, "加油消费");
        withText(info, "OC20240302001");
        withText(info, "中石化南京站");
        // num 5 is shown with two decimals and a unit as 5.00升, and price 7.10 as 7.10元/升.
        withText(info, "5.00升");
        withText(info, "7.10元/升");
    }

    @Test
    public void type3CardDetailShowsTheCardAndOpensItsStationRecords() throws Exception {
        String phone = "13902510002";
        // A default type-3 card whose balance 1234.5 is expected on the detail page as 1234.50.
        String id = StandInServer.seed("oilCards", phone, new JSONObject().put("oilCardType", 3).put("oilCardTypeStr", "企业油卡")
                .put("cardNo", "6600112233").put("isDefault", true).put("name", "王五").put("balance", 1234.5));
        OilCardInfoActivity page = open(login(phone), "oilCardInfo?id=" + id);
        shows(page, "1234.50");
        withText(page, "王五");
        withText(page, "企业油卡");
        withText(page, "6600112233");
        page.findViewById(R.id.formRecord).performClick();
        follow(OilOrderActivity.class);
    }

    @Test
    public void type2CardDetailBaseInfoAndPurchases() throws Exception {
        String phone = "13902510003";
        String id = card2(phone);
        // This purchase belongs to another card id; rows(orders, ..., 1) below shows the purchase
        // list keeps only the opened card's purchase.
        StandInServer.seed("oil2Purchases", phone, new JSONObject().put("cardId", "other").put("addOilPlace", "别的站"));
        StandInServer.seed("oil2Purchases", phone, new JSONObject().put("cardId", id).put("addOilPlace", "中石化雨花站")
                .put("oilType", "0#柴油").put("num", 40).put("money", "280.00").put("time", "2024-04-01 08:00")
                .put("oilSite", "中石化雨花站").put("cardNo", "1000113300002222").put("cardholderName", "李四")
                .put("tradeTypeStr", "消费").put("price", "7.00").put("balance", "220.00"));
        OilCard2InfoActivity page = open(login(phone), "oilCard2Info?id=" + id);
        // card2's balance 500 and balanceProvisions 20.5 are expected as 500.00 and 20.50.
        shows(page, "500.00");
        withText(page, "20.50");
        withText(page, "中石化加油卡");
        page.findViewById(R.id.form5).performClick();
        OilCard2BaseInfoActivity base = follow(OilCard2BaseInfoActivity.class);
        shows(base, "3次");
        withText(base, "李四");
        withText(base, "副卡");
        withText(base, "江苏省");
        withText(base, "车队共用");
        // The card detail page is still open under the base info page, so its form6 can be clicked
        // next.
        page.findViewById(R.id.form6).performClick();
        Oil2OrderActivity orders = follow(Oil2OrderActivity.class);
        rows(orders, R.id.recyclerView, 1);
        withText(orders, "油站：中石化雨花站");
        tap(orders, "-280.00");
        Oil2OrderInfoActivity order = follow(Oil2OrderInfoActivity.class);
        shows(order, "￥-280.00");
        // num 40 becomes 40.00升 and balance 220.00 gets 元 appended.
        withText(order, "40.00升");
        withText(order, "220.00元");
    }

    @Test
    public void type2CardTransfersAndTransferAppliesOpenTheirDetails() throws Exception {
        String phone = "13902510004";
        String id = card2(phone);
        StandInServer.seed("oil2Transfers", phone, new JSONObject().put("cardId", id).put("amount", "300").put("status", 4)
                .put("statusTxt", "划拨成功").put("transferBatch", "B2024050001").put("cardNo", "1000113300002222")
                .put("handleTime", "2024-05-01 12:00").put("transferType", "现金划拨"));
        // Builds four audit steps, handelType 1 to 4, each marked successful, and one record per
        // step whose handleUser ends in the step number; the apply detail is expected to list the
        // first one.
        JSONArray steps = new JSONArray(), records = new JSONArray();
        for (int i = 1; i <= 4; i++) {
            steps.put(new JSONObject().put("handelType", i).put("handleSuccess", 1).put("submitType", 1));
            records.put(new JSONObject().put("handleData", new JSONArray().put(new JSONObject()
                    .put("handleUser", "审核员" + i).put("handleTime", "2024-05-0" + i).put("handleStatus", "通过"))));
        }
        StandInServer.seed("oil2Applies", phone, new JSONObject().put("cardId", id).put("amount", "800").put("orgTitle", "龙鼎物流")
                .put("auditResult", 1).put("auditResultTxt", "审核通过").put("oilCardNo", "1000113300002222")
                .put("insertTime", "2024-05-02 09:00").put("mStep", new JSONObject().put("setupIndex", 2)
                        .put("handleSetupData", steps).put("recordData", records)));
        OilCard2InfoActivity page = open(login(phone), "oilCard2Info?id=" + id);
        page.findViewById(R.id.form7).performClick();
        Oil2TransferListActivity list = follow(Oil2TransferListActivity.class);
        // The transfer list page holds one list for transfers and one for applies, and each is
        // waited on alone, since each seeded collection has one entry.
        rows(list, R.id.recyclerView1, 1);
        rows(list, R.id.recyclerView2, 1);
        withText(list, "批次号：B2024050001");
        // Opens the apply by its company line; amount 800 is expected as 800.00元.
        tap(list, "代付企业：龙鼎物流");
        Oil2TransferApplyInfoActivity apply = follow(Oil2TransferApplyInfoActivity.class);
        shows(apply, "审核通过");
        withText(apply, "800.00元");
        withText(apply, "审核员1");
        // The list page is still open under the apply detail, so its transfer row can be tapped
        // next; amount 300 is expected as ￥300.00.
        tap(list, "批次号：B2024050001");
        Oil2TransferInfoActivity transfer = follow(Oil2TransferInfoActivity.class);
        shows(transfer, "现金划拨");
        withText(transfer, "￥300.00");
        withText(transfer, "划拨成功");
    }

    @Test
    public void customerPickerReturnsThePickedRow() throws Exception {
        Activity main = login("13902510005");
        // A one-slot array lets the lambda store the bean, since a Java lambda can only capture
        // effectively final locals.
        SelectOilCustomActivity.Bean[] picked = {null};
        SelectOilCustomActivityKt.selectDemo(main, bean -> {
            picked[0] = bean;
            // The callback is a Kotlin function returning Unit, so from Java it returns null.
            return null;
        });
        SelectOilCustomActivity picker = picker(main);
        String row = "这里是客户公司名称这里是客户公司名称这里是客户公司名称这里是客户公司名称";
        shows(picker, row);
        // Nothing is delivered while the picker is only shown.
        assertNull(picked[0]);
        tap(picker, row);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The callback is expected to fire only once answer passes the picker's result back to
        // main.
        answer(main, picker);
        assertTrue(picked[0] != null);
    }
}
