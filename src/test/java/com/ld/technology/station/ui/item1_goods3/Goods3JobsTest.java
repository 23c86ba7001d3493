package com.ld.technology.station.ui.item1_goods3;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.app;
import static com.ld.technology.station.AppSteps.build;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.nextStarted;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.phoneAt;
import static com.ld.technology.station.AppSteps.tap;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.waitForStarted;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ld.library.view.LdSearchView;
import com.ld.technology.station.R;
import com.ld.technology.station.adapter.Goods3Adapter;
import com.ld.technology.station.ui.item1_goods.GoodsFragment;
import com.ld.technology.station.ui.item1_goods.GoodsJobsTest;
import com.ld.technology.station.ui.item1_goods.OrderInfoActivity;
import com.ld.technology.station.ui.item1_goods3.driver.LinkTransOrder3Activity;
import com.ld.technology.station.ui.item4_trans_order.TransOrderInfoActivity;
import com.ld.technology.station.ui.pub.SelectAreasActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/** Goods hall (water): 2nd page of the goods tab and the goods3 tab, filters, voice clip, ongoing water waybill bar; linked water waybills. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GoodsJobsTest.Geo.class)
public class Goods3JobsTest {

    /** A water carrier logged in through the app, the phone standing in Nanjing; returns Main. */
    private static FragmentActivity main(String phone, boolean verified) throws Exception {
        agreed();
        // transTypeCode 3 marks a water carrier. The verified flag decides whether tapping an
        // order passes the real-name gate.
        StandInServer.user(phone).put("name", "张三").put("transTypeCode", 3).put("transTypeTitle", "水路运输").put("isVerify", verified);
        Context app = RuntimeEnvironment.getApplication();
        // Location permissions and a fixed position at 32.05, 118.79 let the hall measure and sort
        // by distance from the phone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        phoneAt(32.05, 118.79);
        return (FragmentActivity) loginByCode(phone);
    }

    /**
     * Depth-first over each fragment and then its child fragments, returning the first instance of
     * the type or null. The hall fragment can sit inside GoodsFragment's pager, so a top-level
     * search alone would miss it.
     */
    private static <T> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T child = find(f.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    /** The water goods list of Main, once it has loaded. */
    private static View hall(FragmentActivity main) {
        FragmentManager fm = main.getSupportFragmentManager();
        // The fragment can exist before its view is created, so the wait also requires a non-null
        // view.
        waitFor(() -> find(fm, Goods3Fragment0.class) != null && find(fm, Goods3Fragment0.class).getView() != null);
        return find(fm, Goods3Fragment0.class).getView();
    }

    private static Goods3Adapter rows(View hall, int count) {
        RecyclerView list = hall.findViewById(R.id.recyclerView);
        Goods3Adapter adapter = (Goods3Adapter) list.getAdapter();
        // Waits until the adapter holds exactly count items and at least one row is laid out, then
        // idles 100 ms so row views are bound before checking texts.
        waitFor(() -> adapter.getData().size() == count && list.getChildCount() > 0);
        idle(100);
        return adapter;
    }

    /**
     * Returns the i-th laid-out child, i.e. the i-th visible row, not adapter position i.
     */
    private static View row(View hall, int i) {
        return ((RecyclerView) hall.findViewById(R.id.recyclerView)).getChildAt(i);
    }

    /**
     * site must have the form province-city-area; it is split on '-' into exactly those three
     * fields, and fewer parts throw.
     */
    private static JSONObject port(String harbor, String site, double lon, double lat) throws Exception {
        String[] s = site.split("-");
        return new JSONObject().put("harborName", harbor).put("province", s[0]).put("city", s[1]).put("area", s[2]).put("longitude", lon).put("latitude", lat);
    }

    private static String order(String phone, JSONObject start, JSONObject end, String goods, int method) throws Exception {
        // Derives the id from the phone's last two digits and the start longitude times 100,
        // truncated. Phone 13902100001 with a start at 118.80 gives w01-11880, so one phone's
        // orders need different start longitudes.
        String id = "w" + phone.substring(9) + "-" + (int) (start.getDouble("longitude") * 100);
        // insertTimeStamp is in seconds, set ten minutes before now.
        return StandInServer.seed("goods", phone, new JSONObject().put("id", id).put("orderID", id).put("orderNum", "SD" + goods).put("insertTimeStamp", System.currentTimeMillis() / 1000 - 600)
                .put("mOrderWater", new JSONObject().put("goodsTypeTitle", goods).put("goodsNumber", 500).put("unitTypeTitle", "吨")
                        .put("quotationMethod", method).put("shipmentStartDate", "2026-12-20").put("shipmentEndDate", "2026-12-22")
                        .put("lTranOrderAsk", new JSONArray().put("散货船"))
                        .put("lOrderWaterLine", new JSONArray().put(start).put(end))));
    }

    /** The platform gives this user the water goods hall as its goods tab (route goods3). */
    private static void goods3Tab(String phone) throws Exception {
        StandInServer.user(phone).put("_basics", new JSONObject().put("bottomMenu", new JSONArray()
                .put(new JSONObject().put("id", "1").put("title", "货源").put("url", "native://goods3"))
                .put(new JSONObject().put("id", "3").put("title", "我的").put("url", "native://mine"))));
    }

    @Test
    public void waterHallOnTheGoodsTabListsOrdersNearMeTheFiltersNarrowThemAndAnOrderOpensItsDetail() throws Exception {
        String phone = "13902100001";
        // The Suzhou order's id is kept for the voice-clip URI and the detail-launch checks.
        String suzhou = order(phone, port("苏州港", "江苏省-苏州市-虎丘区", 120.6, 31.3), port("天津港", "天津市-天津市-滨海新区", 117.7, 39.0), "煤炭", 1);
        order(phone, port("南京港", "江苏省-南京市-玄武区", 118.80, 32.05), port("武汉港", "湖北省-武汉市-江岸区", 114.3, 30.6), "钢材", 2);
        order(phone, port("武汉港", "湖北省-武汉市-江岸区", 114.3, 30.6), port("南京港", "江苏省-南京市-鼓楼区", 118.7, 32.0), "钢材", 2);
        // This order is seeded under another phone. The hall of this user is expected to hold only
        // its own three.
        order("13902100099", port("南京港", "江苏省-南京市-玄武区", 118.80, 32.05), port("武汉港", "湖北省-武汉市-江岸区", 114.3, 30.6), "钢材", 2);
        FragmentActivity main = main(phone, true);
        tap(main, "货源");
        waitFor(() -> find(main.getSupportFragmentManager(), GoodsFragment.class) != null);
        ViewPager pager = find(main.getSupportFragmentManager(), GoodsFragment.class).getView().findViewById(R.id.viewPager);
        // Page 1 of the goods tab's pager is the water hall.
        pager.setCurrentItem(1);
        View hall = hall(main);
        rows(hall, 3);

        // origin: all of 江苏省, picked in the area picker
        hall.findViewById(R.id.viewSelect1).performClick();
        // The area picker is started for result. The test builds it from that intent, drives it,
        // and hands its result intent back to Main with receiveResult.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        SelectAreasActivity picker = build(pick);
        waitFor(() -> withText(picker.getWindow().getDecorView(), "江苏省") != null);
        tap(picker, "江苏省");
        tap(picker, "全省");
        picker.findViewById(R.id.buttonOk).performClick();
        idle(100);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("江苏省", ((TextView) hall.findViewById(R.id.textSelect1)).getText().toString());
        // Limiting the origin to 江苏省 keeps the Suzhou and Nanjing starts and drops the one
        // starting in Wuhan.
        rows(hall, 2);
        // nearest first, the ports of the line as the row's sites
        assertNotNull(withText(row(hall, 0), "南京港"));
        // The Nanjing port lies 0.01° of longitude east of the phone's position and is the
        // nearest, so it is row 0, showing that distance as 0.9nm.
        assertEquals("0.9nm", ((TextView) row(hall, 0).findViewById(R.id.textMeters)).getText().toString());
        assertNotNull(withText(row(hall, 1), "苏州港"));

        // the filter dialog (the water entry of the tab's resource): goods type 煤炭
        hall.findViewById(R.id.viewFilter).performClick();
        idle(300);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitFor(() -> withText(dialog, "煤炭") != null);
        withText(dialog, "煤炭").performClick();
        dialog.findViewById(com.ld.library.R.id.buttonOk).performClick();
        // Filtering on goods type 煤炭 leaves only the Suzhou order. Its quotationMethod 1 shows as
        // 一口价.
        Goods3Adapter adapter = rows(hall, 1);
        assertNotNull(withText(row(hall, 0), "煤炭丨500吨"));
        assertNotNull(withText(row(hall, 0), "一口价"));

        // the speaker plays the order's voice clip the stand-in serves
        row(hall, 0).findViewById(R.id.buttonPlay).performClick();
        waitFor(() -> adapter.getPlayer().getPlayer() != null);
        assertEquals(StandInServer.start() + "/upload/voice-" + suzhou + ".wav",
                adapter.getPlayer().getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
        // playId empties again once playback of the clip has ended.
        waitFor(() -> adapter.getPlayId().isEmpty());

        // 抢单 → the order's detail
        nextStarted();
        withText(row(hall, 0), "抢单").performClick();
        Intent detail = waitForStarted().get(0);
        assertEquals(OrderInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(suzhou, detail.getStringExtra("id"));
    }

    @Test
    public void onTheGoods3TabAnUnverifiedUserTappingAnOrderGetsTheVerifyGate() throws Exception {
        String phone = "13902100002";
        order(phone, port("南京港", "江苏省-南京市-玄武区", 118.80, 32.05), port("武汉港", "湖北省-武汉市-江岸区", 114.3, 30.6), "钢材", 2);
        app();
        goods3Tab(phone);
        View hall = hall(main(phone, false));
        rows(hall, 1);
        while (nextStarted() != null) ;
        // With the user unverified, tapping the row shows the ID-upload prompt dialog instead of
        // opening the order.
        row(hall, 0).findViewById(R.id.viewItem).performClick();
        idle(300);
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "未进行实名认证，请先上传身份证"));
        assertNull(nextStarted());
    }

    /**
     * signStatusStr follows sign: 0 gives 待签约, and any other value gives 已签约.
     */
    private static String waybill(String phone, String orderID, String number, String captain, String ship, int sign, int status, String statusText) throws Exception {
        return StandInServer.seed("transOrders", phone, new JSONObject().put("orderID", orderID).put("sysTranNum", number)
                .put("captainName", captain).put("shipName", ship).put("shipType", "散货船").put("signStatus", sign)
                .put("signStatusStr", sign == 0 ? "待签约" : "已签约").put("tranStatus", status).put("tranStatusStr", statusText)
                .put("name", "赵六").put("mobilePhone", "13902100050").put("quotationMethodStr", "一口价").put("amount", 52000).put("unitTypeTitle", "元/船"));
    }

    @Test
    public void anOngoingWaterWaybillShowsTheBarWhichOpensItsDetail() throws Exception {
        String phone = "13902100003";
        // Two waybills on one order: status 4 (已完成) and status 2 (运输中). The bar must open the
        // ongoing one.
        waybill(phone, "w1", "SY2026100", "李四", "长江一号", 1, 4, "已完成");
        String ongoing = waybill(phone, "w1", "SY2026101", "王五", "长江二号", 1, 2, "运输中");
        app();
        goods3Tab(phone);
        View hall = hall(main(phone, true));
        View bar = hall.findViewById(R.id.orderFloatView);
        // The bar starts hidden and becomes visible once an ongoing waybill is found.
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
        assertNotNull(withText(bar, "您有一个运单运输中"));
        nextStarted();
        withText(bar, "查看").performClick();
        Intent detail = waitForStarted().get(0);
        assertEquals(TransOrderInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(ongoing, detail.getStringExtra("id"));
    }

    /**
     * Depth-first over the view tree, returning the root itself if it matches, else the first
     * match among children in order, else null.
     */
    private static <T> T first(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Counts adapter items rather than laid-out rows, so it reflects the search result even before
     * layout.
     */
    private static int linked(RecyclerView list) {
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    @Test
    public void linkedWaterWaybillsOfAnOrderAreSearchedAndARowOpensItsDetail() throws Exception {
        String phone = "13902100004";
        // Order w7 links two waybills. The one on w8, SY2026202, must never appear on w7's page.
        waybill(phone, "w7", "SY2026200", "李四", "长江一号", 1, 2, "运输中");
        String wang = waybill(phone, "w7", "SY2026201", "王五", "长江二号", 1, 4, "已完成");
        waybill(phone, "w8", "SY2026202", "王五", "长江二号", 1, 2, "运输中");
        LinkTransOrder3Activity page = open(main(phone, true), "linkTransOrder3?id=w7");
        RecyclerView list = first(page.getWindow().getDecorView(), RecyclerView.class);
        LdSearchView search = first(page.getWindow().getDecorView(), LdSearchView.class);
        waitFor(() -> linked(list) == 2);

        // by ship, by waybill number (another order's waybill is not linked), by captain
        for (String[] s : new String[][]{{"长江一号", "1"}, {"SY2026202", "0"}}) {
            search.setString(s[0]);
            Thread.sleep(1250); // a repeat tap on 搜索 counts after 1.2 s
            tap(page, "搜索");
            waitFor(() -> linked(list) == Integer.parseInt(s[1]));
        }
        search.setString("王五");
        Thread.sleep(1250);
        tap(page, "搜索");
        // 王五 captains waybills on both orders, but only SY2026201 of w7 is listed. The wait also
        // needs its row laid out so it can be tapped.
        waitFor(() -> linked(list) == 1 && list.getChildCount() == 1 && withText(list, "运单编号：SY2026201") != null);
        idle(100);
        assertNotNull(withText(page, "运单编号：SY2026201"));
        assertNotNull(withText(page, "长江二号"));
        assertNotNull(withText(page, "已完成"));
        nextStarted();
        tap(page, "运单编号：SY2026201");
        // Tapping the row opens the waybill detail with that waybill's own id.
        Intent detail = waitForStarted().get(0);
        assertEquals(TransOrderInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(wang, detail.getStringExtra("id"));
    }
}
