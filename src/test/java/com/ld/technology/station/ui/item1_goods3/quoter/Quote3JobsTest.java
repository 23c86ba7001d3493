/*
 * Robolectric tests of quoting a water order by ship type, run against StandInServer. order()
 * seeds a water carrier and a bidding order with two ship types, and quotePage() logs in, opens
 * the order detail and follows 我要报价 into Quote3Activity. row(), pick() and submit() then work the
 * page's RecyclerView rows through the type picker dialog, the count widget, the price field and
 * the confirm button. After submitting, tests read back the records StandInServer kept under the
 * same phone and reopen the detail to check the status it shows. Each test seeds under its own
 * phone number.
 */
package com.ld.technology.station.ui.item1_goods3.quoter;

import static com.ld.technology.station.AppSteps.agreed;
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
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ld.technology.station.R;
import com.ld.technology.station.ui.item1_goods.OrderInfoActivity;
import com.ld.technology.station.view.SubAddView;
import com.ld.technology.station.wxapi.PayActivity;
import com.lorsator.ktui.custom.KtFormEditView;
import com.lorsator.ktui.custom.KtFormSelectView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/** Quote a water order by ship types. */
@RunWith(RobolectricTestRunner.class)
public class Quote3JobsTest {

    /** A water carrier logged in, and a bidding order the platform published with two ship types. */
    private String order(String phone, double bond, int openContainer) throws Exception {
        agreed();
        StandInServer.user(phone).put("name", "李四").put("transTypeCode", 3).put("transTypeTitle", "水路运输");
        // The first type has a demand of 2 and the second takes openContainer, so order(phone, 0,
        // 0) leaves the container type with nothing left to quote, which the second test relies
        // on.
        JSONArray types = new JSONArray()
                .put(new JSONObject().put("shipTypeID", "s1").put("shipType", "散货船").put("num", 2).put("money", 0))
                .put(new JSONObject().put("shipTypeID", "s2").put("shipType", "集装箱船").put("num", openContainer).put("money", 0));
        // The bond goes into earnestMoney: with 0 a submitted quote finishes the page, and with
        // 300 (third test) it starts PayActivity instead. quotationStatus 0 is what the detail
        // shows as 未报价.
        JSONObject water = new JSONObject().put("orderNum", "SD0001").put("quotationMethod", 2).put("earnestMoney", bond)
                .put("goodsName", "煤炭").put("lOrderWaterShip", types)
                .put("mMyOrderWaterQuotation", new JSONObject().put("quotationStatus", 0));
        // seed returns the id the detail route takes as orderInfo?id=.
        return StandInServer.seed("goods", phone, new JSONObject().put("mOrderBasic",
                new JSONObject().put("orderID", "SD0001").put("title", "长江航运").put("mOrderWater", water)));
    }

    /** From the order detail, 我要报价 opens the ship quote page once it shows the order's types. */
    private Quote3Activity quotePage(String phone, String id) throws Exception {
        OrderInfoActivity info = open(loginByCode(phone), "orderInfo?id=" + id);
        // Waits for the 未报价 status before tapping, since the detail fills its views only after
        // StandInServer answers.
        waitFor(() -> "未报价".contentEquals(text(info, R.id.textOrderStatus)));
        tap(info, "我要报价");
        Quote3Activity page = follow(Quote3Activity.class);
        // Rows have no types to offer until the page's original list is loaded, so the page is
        // returned only after that.
        waitFor(() -> !page.getOriginalList().isEmpty());
        return page;
    }

    private static CharSequence text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText();
    }

    private static View row(Quote3Activity page, int i) {
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // idle lets the list lay out first, because getChildAt counts laid-out children only and
        // would return null before that.
        idle(100);
        return list.getChildAt(i);
    }

    /** Picks the ship type at this place of the row's picker. */
    private static void pick(View row, int at) {
        // Clicking the select opens a picker dialog. It is the latest dialog, its wheel is set to
        // the position and pickerOk confirms it; position 0 gives 散货船 and 1 gives 集装箱船, as the
        // assertions show.
        row.findViewById(R.id.formCarLen).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(com.lorsator.picker.R.id.pickerWheel)).setValue(at);
        picker.findViewById(com.lorsator.picker.R.id.pickerOk).performClick();
        idle(100);
    }

    /** Submits the rows, typing this price into the first. */
    private static void submit(Quote3Activity page, String price) {
        ((KtFormEditView) row(page, 0).findViewById(R.id.formPrice)).getEditTextView().setText(price);
        page.findViewById(R.id.buttonOk).performClick();
        idle(100);
    }

    @Test
    public void aQuoteOfTheOrdersShipTypesIsKeptAndTheDetailShowsItQuoted() throws Exception {
        String phone = "13902110001";
        // No bond, and the container type has a demand of 1.
        String id = order(phone, 0, 1);
        Quote3Activity page = quotePage(phone, id);
        withText(page, "报价船舶1");
        withText(page, "船舶类型");

        pick(row(page, 0), 0);
        assertEquals("散货船", ((KtFormSelectView) row(page, 0).findViewById(R.id.formCarLen)).getText().toString());
        ((SubAddView) row(page, 0).findViewById(R.id.subAddAccount)).setValue(2);
        submit(page, "1500");
        waitFor(() -> "报价成功".equals(lastToast()));
        // The page finishes some time after the success toast, so the test idles past that before
        // checking isFinishing.
        idle(1100);
        assertTrue(page.isFinishing());

        JSONObject mine = StandInServer.records("goods", phone).get(0).getJSONObject("mOrderBasic")
                .getJSONObject("mOrderWater").getJSONObject("mMyOrderWaterQuotation");
        // Submitting moves quotationStatus from 0 to 1 and stores one entry per row with the type
        // id, count and typed price.
        assertEquals(1, mine.getInt("quotationStatus"));
        JSONObject quoted = mine.getJSONArray("lMyOrderWaterQuotationShipNum").getJSONObject(0);
        assertEquals("s1", quoted.getString("shipTypeID"));
        assertEquals(2, quoted.getInt("num"));
        assertEquals(1500.0, quoted.getDouble("money"), 0);

        // Reopened, the detail reads the updated record and offers 重新报价.
        OrderInfoActivity info = open(page, "orderInfo?id=" + id);
        waitFor(() -> "已报价".contentEquals(text(info, R.id.textOrderStatus)));
        withText(info, "散货船");
        withText(info, "重新报价");
    }

    @Test
    public void rowsStayWithinTheOrdersShipTypesAndCounts() throws Exception {
        String phone = "13902110002";
        Quote3Activity page = quotePage(phone, order(phone, 0, 0));

        // Submitting a row with no type chosen is refused before anything is sent.
        page.findViewById(R.id.buttonOk).performClick();
        idle(100);
        assertEquals("请选择船舶类型", lastToast());

        // − and + of the count: at least one ship, at most the type's demand (1 while no type is chosen)
        ViewGroup count = row(page, 0).findViewById(R.id.subAddAccount);
        // The count starts at its lowest, so − is refused. With no type chosen the maximum is 1,
        // so + is refused too.
        count.getChildAt(0).performClick();
        assertEquals("您至少需要选择一艘船", lastToast());
        count.getChildAt(2).performClick();
        assertEquals("您超出了该船舶最大需求数量了", lastToast());

        // The only row cannot be deleted.
        row(page, 0).findViewById(R.id.buttonDelete).performClick();
        assertEquals("您至少需要添加一种类型船舶", lastToast());

        // With two ship types, the first tap adds a second row and the second tap is refused.
        page.findViewById(R.id.buttonAddQuote).performClick();
        page.findViewById(R.id.buttonAddQuote).performClick();
        assertEquals("您无法添加更多类型船舶了", lastToast());

        // the container ships are all quoted: the second row can't take them
        pick(row(page, 0), 0);
        // The second row is refused, and its select stays empty, as the next assertion checks.
        pick(row(page, 1), 0);
        assertEquals("该类型船舶已被报完，无法报价", lastToast());
        assertEquals("", ((KtFormSelectView) row(page, 1).findViewById(R.id.formCarLen)).getText().toString());

        // a row that held 散货船 and is refused 集装箱船 holds no type: the quote is not sent
        row(page, 1).findViewById(R.id.buttonDelete).performClick();
        // Row 0 held 散货船 and now asks for the used-up container type; after the refusal it holds
        // no type at all.
        pick(row(page, 0), 1);
        assertEquals("", ((KtFormSelectView) row(page, 0).findViewById(R.id.formCarLen)).getText().toString());
        Thread.sleep(1250); // past 确认's guard
        submit(page, "1500");
        assertEquals("请选择船舶类型", lastToast());
    }

    @Test
    public void aQuoteOfAnOrderWithABondGoesToThePayPage() throws Exception {
        String phone = "13902110003";
        // A bond of 300 makes the quote go through payment.
        String id = order(phone, 300, 1);
        Quote3Activity page = quotePage(phone, id);
        pick(row(page, 0), 0);
        submit(page, "1400");
        // the goods tab may ask for the location permission meanwhile
        Intent pay = null;
        while (pay == null) for (Intent i : waitForStarted()) if (i.getComponent() != null) pay = i;
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // PayActivity gets type 2 and a JSON data extra whose id is the seeded order id.
        assertEquals(2, pay.getIntExtra("type", 0));
        assertEquals(id, new JSONObject(pay.getStringExtra("data")).getString("id"));

        OrderInfoActivity info = open(page, "orderInfo?id=" + id);
        // With the bond unpaid, the detail shows the quoted-but-unpaid status and offers 确认报价并支付.
        waitFor(() -> "已报价(未支付)".contentEquals(text(info, R.id.textOrderStatus)));
        withText(info, "确认报价并支付");
    }
}
