/*
 * Robolectric tests that seed a carrier, its waybills and goods into StandInServer, log in, open
 * the waybill tab and check the tab's two lists. tab builds the data and reaches the tab. lists
 * then finds the tab's fragment through page and waits for row counts with rows. It narrows each
 * list through filter, opens a row with open and checks the intent that row starts. The road and
 * water tests share every helper and differ only in transport type, bottom-menu route and fragment
 * class. The seeded data is arranged so that each filter leaves exactly one row.
 */
package com.ld.technology.station.ui.item4_trans_order;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.nextStarted;
import static com.ld.technology.station.AppSteps.tap;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.waitForStarted;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ld.technology.station.R;
import com.ld.technology.station.ui.item1_goods.OrderInfoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/** The waybill tabs, road and water: my waybills and my quoted goods, each with its server filter. */
@RunWith(RobolectricTestRunner.class)
public class TransOrderJobsTest {

    /**
     * A verified carrier of the transport type whose bottom menu has the waybill tab (route) of the
     * filter resource 7, with two waybills of that type, one of the other, and three goods of which
     * it quoted two (quotationStatus 1 and 2); logged in; returns Main showing the tab.
     */
    private static FragmentActivity tab(String phone, boolean water, String route) throws Exception {
        agreed();
        // transTypeCode is 3 for water and 1 for road. The same code goes into transportType of
        // the first two waybills and the opposite code into the third, so the tab should list two
        // waybills, not three.
        StandInServer.user(phone).put("name", "张三").put("isVerify", true).put("transTypeCode", water ? 3 : 1)
                .put("_basics", new JSONObject().put("bottomMenu", new JSONArray()
                        .put(new JSONObject().put("id", "7").put("title", "运单").put("url", "native://" + route))
                        .put(new JSONObject().put("id", "3").put("title", "我的").put("url", "native://mine"))));
        // Sign status 0 gives the only unsigned waybill, with signStatusStr 待签约. It is the single
        // row left after the 待签约 filter.
        waybill(phone, water ? 3 : 1, "YD" + phone + "1", 0, "");
        waybill(phone, water ? 3 : 1, "YD" + phone + "2", 1, "运输中");
        // This waybill has the other transport type, so it must stay out of listView0 and keep its
        // count at two.
        waybill(phone, water ? 1 : 3, "YD" + phone + "3", 1, "运输中");
        // The goods payload and its quote sit under keys that depend on the transport type, which
        // lets one loop serve both tests.
        String part = water ? "mOrderWater" : "mOrderHighroad", quote = water ? "mMyOrderWaterQuotation" : "mMyOrderHighroadQuotation";
        for (int i = 0; i < 3; i++) {
            JSONObject order = new JSONObject().put("orderNum", "HR" + phone + i).put("quotationMethod", 2).put("goodsTypeTitle", "钢材");
            // i = 0 gets no quote object, i = 1 gets quotationStatus 1 and i = 2 gets 2. That
            // makes two quoted goods, matching recyclerView1's count of 2, and only HR…2 is left
            // after the 已中标 filter.
            if (i > 0) order.put(quote, new JSONObject().put("quotationStatus", i));
            // The goods id is phone + "o" + i. For i = 2 this is the id extra that lists expects
            // on the opened order.
            StandInServer.seed("goods", phone, new JSONObject().put("id", phone + "o" + i).put("mOrderBasic", new JSONObject().put(part, order)));
        }
        FragmentActivity main = (FragmentActivity) loginByCode(phone);
        // Taps the menu entry titled 运单 seeded above, whose url carries the route.
        tap(main, "运单");
        return main;
    }

    private static void waybill(String phone, int type, String number, int sign, String status) throws Exception {
        // tranStatus is sign * 2, so it is 0 for the unsigned waybill and 2 for the signed ones.
        // id and sysTranNum both hold the number, which the detail intent's id extra is checked
        // against.
        StandInServer.seed("transOrders", phone, new JSONObject().put("id", number).put("transportType", type).put("sysTranNum", number)
                .put("signStatus", sign).put("signStatusStr", sign == 0 ? "待签约" : "已签约").put("tranStatus", sign * 2).put("tranStatusStr", status)
                .put("plateNo", "苏A12345").put("vehicleType", 9.6).put("driverName", "李四").put("shipName", "苏宁航888").put("shipType", "散货船").put("captainName", "李四")
                .put("name", "张三").put("mobilePhone", phone).put("quotationMethodStr", "竞价").put("amount", 5.4).put("unitTypeTitle", "元/吨"));
    }

    private static View page(FragmentActivity main, Class<? extends Fragment> type) {
        // Polls until a fragment of the requested type exists and has a view, since the tab's
        // fragment and its view appear only after the tap.
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f) && f.getView() != null) return true;
            return false;
        });
        // A second scan returns the view that the wait found.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        return null;
    }

    private static void rows(View page, int id, int count) {
        RecyclerView list = page.findViewById(id);
        // Waits for both the adapter count and at least one laid-out child, because withText
        // searches drawn views and a count alone can be reached before any row is drawn.
        waitFor(() -> list.getAdapter().getItemCount() == count && list.getChildCount() > 0);
        idle(100);
    }

    /** Picks the value in the first filter of the list's filter bar. */
    private static void filter(View page, int filterId, String value) {
        View bar = page.findViewById(filterId);
        // viewSelect1 is the first filter control in the bar. Clicking it opens its choices, and
        // the pause lets them appear before withText searches the bar for value.
        bar.findViewById(com.ld.library.R.id.viewSelect1).performClick();
        idle(200);
        click(withText(bar, value));
        idle(200);
    }

    private static void click(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /** Taps the row that reads text and returns the intent of the page it opens. */
    private static Intent open(View page, String text) {
        // nextStarted is called before the click and its result is dropped; after the click, the
        // first entry of waitForStarted is the page the row opened.
        nextStarted();
        click(withText(page, text));
        return waitForStarted().get(0);
    }

    /** Both lists of the tab (the screen shows the first rows of each): the tab's waybills and quoted goods, filtered on the server; rows open their details. */
    private static void lists(FragmentActivity main, Class<? extends Fragment> type, String phone) throws Exception {
        View page = page(main, type);
        // Unfiltered, each list holds the two rows of this tab's transport type.
        rows(page, R.id.listView0, 2);
        rows(page, R.id.recyclerView1, 2);
        assertNotNull(withText(page, "运单编号：YD" + phone + "1"));
        assertNotNull(withText(page, "待签约"));
        assertNotNull(withText(page, "订单编号：HR" + phone + "1"));
        assertNotNull(withText(page, "已报价"));

        // After 待签约, only YD…1 (signStatus 0) remains, and its detail intent carries the waybill
        // id "YD" + phone + "1".
        filter(page, R.id.filterView0, "待签约");
        rows(page, R.id.listView0, 1);
        Intent detail = open(page, "运单编号：YD" + phone + "1");
        assertEquals(TransOrderInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("YD" + phone + "1", detail.getStringExtra("id"));

        // After 已中标, only the goods with quotationStatus 2 remains. HR…2 opens OrderInfoActivity
        // with id phone + "o2".
        filter(page, R.id.filterView1, "已中标");
        rows(page, R.id.recyclerView1, 1);
        Intent order = open(page, "订单编号：HR" + phone + "2");
        assertEquals(OrderInfoActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(phone + "o2", order.getStringExtra("id"));
    }

    @Test
    public void roadWaybillTabListsMyWaybillsAndQuotedGoodsByTheirFilters() throws Exception {
        // Each test uses its own phone, so records seeded under one phone do not show up in
        // another test's lists.
        String phone = "13902200001";
        lists(tab(phone, false, "order"), TransOrderFragment.class, phone);
    }

    @Test
    public void waterWaybillTabListsMyWaybillsAndQuotedGoodsByTheirFilters() throws Exception {
        // The water tab uses route order3 and its own fragment class but the same checks.
        String phone = "13902200002";
        lists(tab(phone, true, "order3"), com.ld.technology.station.ui.item4_trans_order3.TransOrder3Fragment.class, phone);
    }
}
