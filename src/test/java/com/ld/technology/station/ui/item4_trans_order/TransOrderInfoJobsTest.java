/*
 * Robolectric tests of the waybill detail page, TransOrderInfoActivity, and of signing a waybill
 * in SignActivity. main() seeds a carrier of the given transport type, puts the phone's location
 * in Nanjing and logs in. waybill() builds a record holding both road and water lines, so one
 * builder serves both types, and site() turns a province-city-area string into a stop. loaded()
 * waits until the detail has filled. Tests reach the detail from the goods tab's floating bar, by
 * route, and through onNewIntent, and check the status, tip and bottom bar for signed, unsigned,
 * foreign and arrived waybills, plus the signature flow.
 */
package com.ld.technology.station.ui.item4_trans_order;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.follow;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.lastToast;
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
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ld.library.selectlocation.MapPositionActivity;
import com.ld.library.view.SignatureView;
import com.ld.technology.station.R;
import com.ld.technology.station.ui.item1_goods.driver.SignActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/** Waybill detail (road and water) and signing the waybill. */
@RunWith(RobolectricTestRunner.class)
public class TransOrderInfoJobsTest {

    /** A carrier of the transport type (1 road, 3 water) logged in through the app, the phone standing in Nanjing; returns Main. */
    private static FragmentActivity main(String phone, int type) throws Exception {
        agreed();
        // The transport title follows the type: 3 gets the water title and anything else the road
        // title.
        StandInServer.user(phone).put("name", "张三").put("transTypeCode", type).put("transTypeTitle", type == 3 ? "水路运输" : "公路运输").put("isVerify", true);
        phoneAt(32.05, 118.79);
        return (FragmentActivity) loginByCode(phone);
    }

    private static JSONObject site(String name, String place, double lon, double lat) throws Exception {
        // The place must have three parts separated by "-", for example "江苏省-南京市-玄武区" gives
        // province, city and area; fewer parts throw ArrayIndexOutOfBoundsException.
        String[] s = place.split("-");
        return new JSONObject().put("name", name).put("harborName", name).put("province", s[0]).put("city", s[1]).put("area", s[2])
                .put("address", name).put("longitude", lon).put("latitude", lat);
    }

    /** A waybill the platform made for the user, the carrier (isTransporter) unless told otherwise. */
    private static JSONObject waybill(String number, int sign, int status, String statusText, boolean transporter) throws Exception {
        // The number is reused as orderID with "o" in front, as sysTranNum, and as orderNum with
        // "HY" in front, so "YD2210001" is shown as "HYYD2210001". tranStatusPreTxt is the tip the
        // first test expects for a signed waybill in transit.
        return new JSONObject().put("orderID", "o" + number).put("sysTranNum", number).put("orderNum", "HY" + number)
                .put("signStatus", sign).put("tranStatus", status).put("tranStatusStr", statusText).put("tranStatusPreTxt", "请按时抵达目的地")
                .put("isTransporter", transporter).put("publisherPhone", "13902219001").put("carriageUser", "王五").put("carriageUserPhone", "13902219003")
                .put("quotationUser", "赵六").put("quotationUserPhone", "13902219002").put("quotationOrderCount", 8).put("quotationOrderCompleteCount", 5)
                .put("goodsName", "钢材").put("goodsTypeTitle", "金属").put("goodsNumber", 30).put("unitTypeTitle", "吨").put("amount", 1200)
                .put("lOrderHighroadLine", new JSONArray().put(site("南京仓", "江苏省-南京市-玄武区", 118.79, 32.05)).put(site("上海仓", "上海市-上海市-浦东新区", 121.5, 31.2)))
                .put("lOrderWaterLine", new JSONArray().put(site("南京港", "江苏省-南京市-鼓楼区", 118.7, 32.1)).put(site("上海港", "上海市-上海市-浦东新区", 121.5, 31.2)));
    }

    private static TransOrderInfoActivity loaded(TransOrderInfoActivity page) {
        // refreshLayout becomes visible once the waybill has loaded. idle lets its lists lay out.
        waitFor(() -> page.findViewById(R.id.refreshLayout).getVisibility() == View.VISIBLE);
        idle(100);
        return page;
    }

    private static String text(TransOrderInfoActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void theGoodsBarOpensTheWaybillWithStatusRouteCarriageGoodsAndTimelineWhoseAddressOpensTheMap() throws Exception {
        String phone = "13902210001";
        JSONObject record = waybill("YD2210001", 1, 2, "运输中", true).put("plateNo", "苏A22100")
                .put("lTranTimeLineItem", new JSONArray().put(new JSONObject().put("itemStatus", 2).put("title", "已抵达始发地").put("time", "2026-12-16 08:00")
                        .put("address", new JSONObject().put("address", "江苏省南京市玄武区中山路1号").put("latitude", 32.05).put("longitude", 118.79))));
        String id = StandInServer.seed("transOrders", phone, record);
        FragmentActivity main = main(phone, 1);
        tap(main, "货源");
        // The floating waybill bar in the goods tab appears only after the waybill list is
        // fetched.
        waitFor(() -> main.findViewById(R.id.orderFloatView) != null && main.findViewById(R.id.orderFloatView).getVisibility() == View.VISIBLE);
        nextStarted();
        withText(main.findViewById(R.id.orderFloatView), "查看").performClick();
        TransOrderInfoActivity page = loaded(follow(TransOrderInfoActivity.class));
        // 查看 opens the detail with the seeded id as its id extra.
        assertEquals(id, page.getIntent().getStringExtra("id"));

        assertEquals("运输中", text(page, R.id.textOrderStatus));
        assertEquals("请按时抵达目的地", text(page, R.id.textOrderTip));
        assertNotNull(withText(page, "HYYD2210001"));
        assertNotNull(withText(page, "王五"));
        assertNotNull(withText(page, "钢材"));
        assertNotNull(withText(page, "报价人：赵六"));
        assertNotNull(withText(page, "已抵达始发地"));
        // A signed waybill in transit (status 2), where the user is the carrier, shows the
        // check-in button with the bottom bar visible.
        assertEquals("运输打卡", text(page, R.id.buttonGo));
        assertEquals(View.VISIBLE, page.findViewById(R.id.viewBottom).getVisibility());

        nextStarted();
        // The address text is shown with three ideographic spaces in front, and tap matches the
        // full text.
        tap(page, "　　　江苏省南京市玄武区中山路1号");
        Intent map = waitForStarted().get(0);
        assertEquals(MapPositionActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(32.05, map.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals("江苏省南京市玄武区中山路1号", map.getStringExtra("desc"));

        page.findViewById(R.id.buttonCallPhone).performClick();
        Intent dial = waitForStarted().get(0);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The call button dials the quotation user's number, not the publisher's or the carriage
        // user's.
        assertEquals("tel:13902219002", dial.getDataString());
    }

    @Test
    public void aWaterCarrierSignsAnUnsignedWaybillAndItShowsSignedWithCheckIn() throws Exception {
        String phone = "13902210002";
        // signStatus 0 and tranStatus 0 make the waybill unsigned.
        String id = StandInServer.seed("transOrders", phone, waybill("SY2210002", 0, 0, "", true).put("shipName", "长江三号"));
        FragmentActivity main = main(phone, 3);
        TransOrderInfoActivity page = loaded(open(main, "transOrderInfo?id=" + id));
        assertEquals("待签约", text(page, R.id.textOrderStatus));
        assertEquals("请确认运单信息，尽快签约", text(page, R.id.textOrderTip));
        assertNotNull(withText(page, "长江三号"));

        tap(page, "去签约");
        SignActivity sign = follow(SignActivity.class);
        assertEquals(id, sign.getIntent().getStringExtra("id"));
        SignatureView pad = sign.findViewById(R.id.signatureView);
        long t = SystemClock.uptimeMillis();
        // One down-move-up stroke puts a line on the pad, so 确定 accepts the signature.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 120, 60, 0));
        tap(sign, "确定");
        waitFor(() -> "签约成功".equals(lastToast()));
        JSONObject stored = StandInServer.records("transOrders", phone).get(0);
        assertEquals(1, stored.getInt("signStatus"));
        // Signing stores signStatus 1 and a signUrl pointing at the uploaded signature.
        assertTrue(stored.getString("signUrl").contains("/upload/"));

        // The idle gets past the wait after the success toast, once the detail page has been
        // started again; it then shows the signed waybill as waiting to depart.
        idle(1100);
        TransOrderInfoActivity signed = loaded(follow(TransOrderInfoActivity.class));
        assertEquals("待发车", text(signed, R.id.textOrderStatus));
        assertEquals("运输打卡", text(signed, R.id.buttonGo));
        assertNotNull(withText(signed, "已签约"));
    }

    @Test
    public void nothingDrawnIsNotSignedAndOnlyTheCarrierSignsOrChecksInBeforeArrival() throws Exception {
        String phone = "13902210003";
        String mine = StandInServer.seed("transOrders", phone, waybill("YD2210003", 0, 0, "", true));
        String other = StandInServer.seed("transOrders", phone, waybill("YD2210004", 0, 0, "", false));
        String arrived = StandInServer.seed("transOrders", phone, waybill("YD2210005", 1, 3, "已到达", true));
        FragmentActivity main = main(phone, 1);

        SignActivity sign = open(main, "sign?id=" + mine);
        nextStarted();
        // With nothing drawn, 确定 only shows a toast: no page is started and the record keeps
        // signStatus 0.
        tap(sign, "确定");
        assertEquals("请在虚框内签字", lastToast());
        idle(1100);
        assertNull(nextStarted());
        assertEquals(0, StandInServer.records("transOrders", phone).get(0).getInt("signStatus"));

        TransOrderInfoActivity page = loaded(open(main, "transOrderInfo?id=" + other));
        assertEquals("待签约", text(page, R.id.textOrderStatus));
        // For a waybill where the user is not the carrier, the tip says the driver's signature is
        // awaited and there is no bottom bar.
        assertEquals("等待司机签约", text(page, R.id.textOrderTip));
        assertEquals(View.GONE, page.findViewById(R.id.viewBottom).getVisibility());
        page = loaded(open(main, "transOrderInfo?id=" + arrived));
        assertEquals("已到达", text(page, R.id.textOrderStatus));
        // An arrived waybill (status 3) has no bottom bar either, although the user is its
        // carrier.
        assertEquals(View.GONE, page.findViewById(R.id.viewBottom).getVisibility());

        // the page handed a new intent shows the waybill it names
        TransOrderInfoActivity reused = page;
        // onNewIntent reloads the page with the id from the new intent, so the arrived waybill's
        // view switches to the unsigned foreign one.
        reused.onNewIntent(new Intent().putExtra("id", other));
        waitFor(() -> "待签约".equals(text(reused, R.id.textOrderStatus)));
        assertEquals("等待司机签约", text(reused, R.id.textOrderTip));
    }
}
