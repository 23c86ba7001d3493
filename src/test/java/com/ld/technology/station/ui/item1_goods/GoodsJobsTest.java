/*
 * Tests of the road goods hall, the ongoing-waybill bar and an order's linked waybills. order()
 * and waybill() seed records for a phone, and main() logs that phone in with its position fixed.
 * The Geo shadow answers reverse geocoding with the same Nanjing address every time. hall() taps
 * 货源 and searches the fragment tree for GoodsFragment0. rows() waits for a given data count before
 * rows are read by child index. Filters are applied as a user would, through the area picker or
 * the filter dialog, and each step is checked by the number of rows left.
 */
package com.ld.technology.station.ui.item1_goods;

import static com.ld.technology.station.AppSteps.agreed;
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

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ld.library.view.LdSearchView;
import com.ld.technology.station.R;
import com.ld.technology.station.adapter.GoodsAdapter;
import com.ld.technology.station.ui.item1_goods.driver.LinkTransOrderActivity;
import com.ld.technology.station.ui.item4_trans_order.TransOrderInfoActivity;
import com.ld.technology.station.ui.pub.SelectAreasActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import server.StandInServer;

/** Goods hall (road): orders near me, filters, voice clip, ongoing waybill bar; linked waybills of an order. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GoodsJobsTest.Geo.class)
public class GoodsJobsTest {

    /** The platform's reverse geocoding, as the map SDK would answer it for the phone's position. */
    @Implements(Geocoder.class)
    public static class Geo {
        /**
         * Geocoder reports itself present, so the app's geocoding path runs under Robolectric.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address a = new Address(Locale.CHINA);
            a.setAddressLine(0, "江苏省南京市玄武区");
            return Collections.singletonList(a);
        }
    }

    /** A road carrier logged in through the app, the phone standing in Nanjing; returns Main. */
    private static FragmentActivity main(String phone, boolean verified) throws Exception {
        agreed();
        StandInServer.user(phone).put("name", "张三").put("transTypeCode", 1).put("transTypeTitle", "公路运输").put("isVerify", verified);
        // The phone is placed at latitude 32.05, longitude 118.79. That is 0.01 degrees west of
        // the Nanjing orders, which is about 0.01 × 111.3 km × cos 32.05° ≈ 0.94 km, shown as
        // "0.9km".
        phoneAt(32.05, 118.79);
        return (FragmentActivity) loginByCode(phone);
    }

    private static GoodsFragment0 find(FragmentManager fm) {
        // The search is depth-first over each fragment and its child fragment manager, because the
        // goods fragment sits below the tab's top-level fragment.
        for (Fragment f : fm.getFragments()) {
            if (f instanceof GoodsFragment0) return (GoodsFragment0) f;
            GoodsFragment0 child = find(f.getChildFragmentManager());
            if (child != null) return child;
        }
        return null;
    }

    /** The goods tab (货源) of Main: the road goods list, once it has loaded. */
    private static View hall(FragmentActivity main) {
        tap(main, "货源");
        // The fragment and its view may appear later than the tap, so both must exist before the
        // view is returned.
        waitFor(() -> find(main.getSupportFragmentManager()) != null && find(main.getSupportFragmentManager()).getView() != null);
        return find(main.getSupportFragmentManager()).getView();
    }

    private static GoodsAdapter rows(View hall, int count) {
        RecyclerView list = hall.findViewById(R.id.recyclerView);
        GoodsAdapter adapter = (GoodsAdapter) list.getAdapter();
        // The data count must equal count exactly, and at least one row must be laid out, before
        // rows are read by child index.
        waitFor(() -> adapter.getData().size() == count && list.getChildCount() > 0);
        idle(100);
        return adapter;
    }

    private static View row(View hall, int i) {
        // Child i is the i-th laid-out row, which equals adapter position i only while the list is
        // unscrolled.
        return ((RecyclerView) hall.findViewById(R.id.recyclerView)).getChildAt(i);
    }

    private static String order(String phone, String start, String end, double lon, double lat, String goods, int method) throws Exception {
        // start and end are written as "province-city-area" and split on "-".
        String[] s = start.split("-"), e = end.split("-");
        // The id is "g", the phone's last two digits, "-" and the start longitude × 100 as an int.
        // For example, phone ...0002 with longitude 118.80 gives "g02-11880".
        String id = "g" + phone.substring(9) + "-" + (int) (lon * 100);
        // The timestamp is 600 seconds before now. Only the start line carries coordinates, and
        // those are what the distance is worked from. The return value of seed is what the tests
        // later compare with a started page's "id" extra.
        return StandInServer.seed("goods", phone, new JSONObject().put("id", id).put("orderID", id).put("orderNum", "DD" + goods).put("insertTimeStamp", System.currentTimeMillis() / 1000 - 600)
                .put("mOrderHighroad", new JSONObject().put("goodsTypeTitle", goods).put("goodsNumber", 30).put("unitTypeTitle", "吨")
                        .put("quotationMethod", method).put("shipmentStartDate", "2026-12-20").put("shipmentEndDate", "2026-12-22")
                        .put("lTranOrderAsk", new JSONArray().put("高栏"))
                        .put("lOrderHighroadLine", new JSONArray()
                                .put(new JSONObject().put("province", s[0]).put("city", s[1]).put("area", s[2]).put("longitude", lon).put("latitude", lat))
                                .put(new JSONObject().put("province", e[0]).put("city", e[1]).put("area", e[2])))));
    }

    @Test
    public void goodsHallListsOrdersNearMeTheFiltersNarrowThemAndAnOrderOpensItsDetail() throws Exception {
        String phone = "13902000001";
        String suzhou = order(phone, "江苏省-苏州市-虎丘区", "北京市-北京市-朝阳区", 120.6, 31.3, "煤炭", 1);
        order(phone, "江苏省-南京市-玄武区", "湖北省-武汉市-江岸区", 118.80, 32.05, "钢材", 2);
        order(phone, "北京市-北京市-东城区", "江苏省-南京市-鼓楼区", 116.4, 39.9, "钢材", 2);
        // This order is seeded for another phone with the same route, and it must not appear among
        // this user's three rows.
        order("13902000099", "江苏省-南京市-玄武区", "湖北省-武汉市-江岸区", 118.80, 32.05, "钢材", 2);
        FragmentActivity main = main(phone, true);
        View hall = hall(main);
        rows(hall, 3);

        // origin: all of 江苏省, picked in the area picker
        hall.findViewById(R.id.viewSelect1).performClick();
        // The area picker is started for result, so its intent is taken from the for-result queue
        // and built with build().
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        SelectAreasActivity picker = build(pick);
        waitFor(() -> withText(picker.getWindow().getDecorView(), "江苏省") != null);
        tap(picker, "江苏省");
        tap(picker, "全省");
        picker.findViewById(R.id.buttonOk).performClick();
        idle(100);
        // The picker's result intent is handed back to Main on the request it came from, as
        // finishing the picker would do.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("江苏省", ((TextView) hall.findViewById(R.id.textSelect1)).getText().toString());
        // With origin 江苏省 the Beijing-origin order drops out, leaving 2 rows.
        rows(hall, 2);
        // nearest first: the distance is from the phone's position in Nanjing
        assertNotNull(withText(row(hall, 0), "南京市-玄武区"));
        // The 玄武区 order starts at 118.80, 32.05, about 0.94 km east of the phone, so it sorts
        // first and reads "0.9km".
        assertEquals("0.9km", ((TextView) row(hall, 0).findViewById(R.id.textMeters)).getText().toString());
        assertNotNull(withText(row(hall, 1), "苏州市-虎丘区"));

        // the filter dialog (config of the tab's resource): goods type 煤炭
        hall.findViewById(R.id.viewFilter).performClick();
        idle(300);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitFor(() -> withText(dialog, "煤炭") != null);
        // Picking 煤炭 and confirming leaves only the 苏州 order. Seeded with quotation method 1, it
        // is labelled 一口价.
        withText(dialog, "煤炭").performClick();
        dialog.findViewById(com.ld.library.R.id.buttonOk).performClick();
        rows(hall, 1);
        assertNotNull(withText(row(hall, 0), "煤炭丨30吨"));
        assertNotNull(withText(row(hall, 0), "一口价"));

        // the speaker plays the order's voice clip the stand-in serves
        GoodsAdapter adapter = rows(hall, 1);
        row(hall, 0).findViewById(R.id.buttonPlay).performClick();
        waitFor(() -> adapter.getPlayer().getPlayer() != null);
        // The player's media item must be the server's upload path for this order's id.
        assertEquals(StandInServer.start() + "/upload/voice-" + suzhou + ".wav",
                adapter.getPlayer().getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
        // An empty play id is taken as the clip having ended, and the player must report no error.
        waitFor(() -> adapter.getPlayId().isEmpty());
        assertNull(adapter.getPlayer().getPlayer().getPlayerError());

        // 抢单 → the order's detail
        nextStarted();
        withText(row(hall, 0), "抢单").performClick();
        Intent detail = waitForStarted().get(0);
        assertEquals(OrderInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(suzhou, detail.getStringExtra("id"));
    }

    @Test
    public void anUnverifiedUserTappingAnOrderGetsTheVerifyGate() throws Exception {
        String phone = "13902000002";
        order(phone, "江苏省-南京市-玄武区", "湖北省-武汉市-江岸区", 118.80, 32.05, "钢材", 2);
        FragmentActivity main = main(phone, false);
        View hall = hall(main);
        rows(hall, 1);
        while (nextStarted() != null) ;
        // For an unverified user, tapping the row shows the VERIFY dialog and opens no detail.
        row(hall, 0).findViewById(R.id.viewItem).performClick();
        idle(300);
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "未进行实名认证，请先上传身份证"));
        assertNull(nextStarted());
    }

    private static <T> T first(View view, Class<T> type) {
        // The check is depth-first and includes the view itself. It returns the first match or
        // null.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            T found = first(((android.view.ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static int linked(RecyclerView list) {
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    private static String waybill(String phone, String orderID, String number, String driver, String plate, int sign, int status, String statusText) throws Exception {
        return StandInServer.seed("transOrders", phone, new JSONObject().put("orderID", orderID).put("sysTranNum", number)
                .put("driverName", driver).put("plateNo", plate).put("colorType", 1).put("vehicleType", 9.6).put("signStatus", sign)
                .put("signStatusStr", sign == 0 ? "待签约" : "已签约").put("tranStatus", status).put("tranStatusStr", statusText)
                .put("name", "赵六").put("mobilePhone", "13902000050").put("quotationMethodStr", "一口价").put("amount", 1200).put("unitTypeTitle", "元/车"));
    }

    @Test
    public void anOngoingWaybillShowsTheBarWhichOpensItsDetail() throws Exception {
        String phone = "13902000003";
        // The first waybill is signed and finished. The second, unsigned with status 0, is the one
        // the bar is expected to offer.
        waybill(phone, "o1", "YD2026100", "李四", "苏A12345", 1, 4, "已完成");
        String ongoing = waybill(phone, "o1", "YD2026101", "王五", "苏A54321", 0, 0, "");
        View hall = hall(main(phone, true));
        View bar = hall.findViewById(R.id.orderFloatView);
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
        // The bar's text names the waybill waiting for signing, and 查看 opens that waybill's
        // detail.
        assertNotNull(withText(bar, "您有一个运单待签约"));
        nextStarted();
        withText(bar, "查看").performClick();
        Intent detail = waitForStarted().get(0);
        assertEquals(TransOrderInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(ongoing, detail.getStringExtra("id"));
    }

    @Test
    public void linkedWaybillsOfAnOrderAreSearchedAndARowOpensItsDetail() throws Exception {
        String phone = "13902000004";
        // Order o7 has two waybills and o8 has one, so the linked list for o7 starts at 2.
        waybill(phone, "o7", "YD2026200", "李四", "苏A12345", 1, 2, "运输中");
        String wang = waybill(phone, "o7", "YD2026201", "王五", "苏A54321", 1, 4, "已完成");
        waybill(phone, "o8", "YD2026202", "王五", "苏A54321", 1, 2, "运输中");
        LinkTransOrderActivity page = open(main(phone, true), "linkTransOrder?id=o7");
        RecyclerView list = first(page.getWindow().getDecorView(), RecyclerView.class);
        LdSearchView search = first(page.getWindow().getDecorView(), LdSearchView.class);
        waitFor(() -> linked(list) == 2);

        // by plate, by waybill number (another order's waybill is not linked), by driver
        for (String[] s : new String[][]{{"苏A12345", "1"}, {"YD2026202", "0"}}) {
            // A plate leaves 1 row. The waybill number of o8's waybill leaves 0, because only o7's
            // waybills are linked.
            search.setString(s[0]);
            tap(page, "搜索");
            waitFor(() -> linked(list) == Integer.parseInt(s[1]));
        }
        search.setString("王五");
        tap(page, "搜索");
        // The driver matches waybills on both orders, but only the o7 one is listed. The test
        // waits until it is laid out, so the tap below finds its text.
        waitFor(() -> linked(list) == 1 && list.getChildCount() == 1 && withText(list, "运单编号：YD2026201") != null);
        assertNotNull(withText(page, "已完成"));
        nextStarted();
        tap(page, "运单编号：YD2026201");
        Intent detail = waitForStarted().get(0);
        assertEquals(TransOrderInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(wang, detail.getStringExtra("id"));
    }
}
