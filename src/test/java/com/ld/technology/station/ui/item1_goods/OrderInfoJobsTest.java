/*
 * Robolectric tests drive the goods order detail page end to end. Most tests seed orders for a
 * phone number in StandInServer, log that user in with a login code, then open the detail page
 * through its link route and wait until the loaded content is visible. The first test walks five
 * pairs of quote state and margin state. For each pair it checks the status text, the bottom
 * button's label and the page that button starts, then checks the route, goods, publisher and dial
 * intent. The share tests decode the QR dialog's bitmap, return a picked friend as an activity
 * result and read back the sent IM message. The last test checks the map-app URI and the route
 * page's coordinates.
 */
package com.ld.technology.station.ui.item1_goods;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.build;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.lastToast;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.nextStarted;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.tap;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.navi.model.NaviLatLng;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ld.item_im.ui.friends.select.SelectFriendActivity;
import com.ld.library.selectlocation.MapRouteActivity;
import com.ld.library.util.Api_extKt;
import com.ld.technology.station.R;
import com.ld.technology.station.ui.item1_goods.quoter.QuoteActivity;
import com.ld.technology.station.ui.item1_goods.quoter.trans_car.TransCarActivity;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.StandInServer;

/** Goods order detail: state and bottom button, share, navigate and route. */
@RunWith(RobolectricTestRunner.class)
public class OrderInfoJobsTest {

    /** A road carrier logged in through the app; returns the main page. */
    private static Activity main(String phone) throws Exception {
        agreed();
        // The user record carries the road transport type before loginByCode runs, so the login
        // answer already holds it.
        StandInServer.user(phone).put("name", "张三").put("transTypeCode", 1).put("transTypeTitle", "公路运输");
        return loginByCode(phone);
    }

    /**
     * One route stop with a fixed province. The detailed address appends a street to the area,
     * e.g. "玄武区中山路1号". The first stop's coordinates, 32.05 and 118.8, are what the navigation test
     * later expects.
     */
    private static JSONObject site(String city, String area, double lat, double lon) throws Exception {
        return new JSONObject().put("province", "江苏省").put("city", city).put("area", area)
                .put("detailedAddress", area + "中山路1号").put("latitude", lat).put("longitude", lon);
    }

    /** A road order the platform published, with the user's quote in this state; returns its id. */
    private static String order(String phone, int status, int margin) throws Exception {
        // Status 0 means no quote yet, so the vehicle list stays empty. Every other status gets
        // one entry whose myVehCount 2 and myMoney 55 produce the "报价：2辆" and "55元/吨" texts
        // asserted later.
        JSONObject mine = new JSONObject().put("quotationStatus", status).put("marginStatus", margin)
                .put("lMyProlMyOrderHighroadQuotationVehNum", status == 0 ? new JSONArray() : new JSONArray().put(new JSONObject()
                        .put("length", 9.6).put("lowMoney", 50).put("myMoney", 55).put("myVehCount", 2).put("myVehAssignCount", 1)));
        // The order number ends in the status digit followed by the margin digit, so status 1 with
        // margin 0 ends in "10" and the five seeded orders differ.
        JSONObject road = new JSONObject().put("orderNum", "DD202612" + status + margin).put("goodsName", "螺纹钢").put("goodsTypeTitle", "钢材")
                .put("goodsNumber", 30).put("unitTypeTitle", "吨").put("quotationMethod", 2).put("kilometers", 301.5)
                .put("shipmentStartDate", "2026-12-20").put("shipmentEndDate", "2026-12-21")
                .put("lOrderHighroadLine", new JSONArray().put(site("南京市", "玄武区", 32.05, 118.8)).put(site("苏州市", "姑苏区", 31.3, 120.6)))
                .put("mMyOrderHighroadQuotation", mine);
        // Seeds under "goods" for this phone and returns the id used in the link. mobile feeds the
        // dial check, and orderCount 12 with orderCompleteCount 10 becomes "发货12单  完成10单".
        return StandInServer.seed("goods", phone, new JSONObject().put("mOrderBasic", new JSONObject().put("orderID", "o" + status)
                .put("title", "南京钢运").put("isCompany", true).put("mobile", "02584001234").put("orderCount", 12)
                .put("orderCompleteCount", 10).put("mOrderHighroad", road)));
    }

    /** The order detail opened as the links open it, once the stand-in's answer shows. */
    private static OrderInfoActivity detail(Activity from, String id) throws Exception {
        // refreshLayout turns VISIBLE only after a successful load; the 404 test sees it stay
        // INVISIBLE. The short idle lets the remaining posted UI work finish before callers
        // assert.
        OrderInfoActivity page = open(from, "orderInfo?id=" + id);
        waitFor(() -> page.findViewById(R.id.refreshLayout).getVisibility() == View.VISIBLE);
        idle(100);
        return page;
    }

    private static String text(Activity page, int id) {
        // The cast throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsRouteGoodsPublisherAndTheButtonFollowsMyQuoteState() throws Exception {
        String phone = "13902010001";
        // Each row holds quotationStatus, marginStatus, the expected status text and the expected
        // button label; a null label means no button. For example, row {"1","0"} is a quote whose
        // margin is unpaid, shown as "已报价(未支付)" with "确认报价并支付".
        String[][] states = {{"0", "0", "未报价", "我要报价"}, {"1", "1", "已报价", "重新报价"},
                {"1", "0", "已报价(未支付)", "确认报价并支付"}, {"2", "1", "已中标", "选择承运车辆"}, {"3", "1", "未中标", null}};
        String[] ids = new String[states.length];
        for (int i = 0; i < states.length; i++) ids[i] = order(phone, Integer.parseInt(states[i][0]), Integer.parseInt(states[i][1]));
        Activity main = main(phone);
        for (int i = 0; i < states.length; i++) {
            OrderInfoActivity page = detail(main, ids[i]);
            assertEquals(states[i][2], text(page, R.id.textOrderStatus));
            // Status 3 (not won) hides the whole bottom bar, yet the quote's vehicle count from
            // myVehCount still shows.
            if (states[i][3] == null) {
                assertEquals(View.GONE, page.findViewById(R.id.viewBottom2).getVisibility());
                assertNotNull(withText(page, "报价：2辆"));
                continue;
            }
            assertEquals(states[i][3], text(page, R.id.buttonGo));
            tap(page, states[i][3]);
            Intent next = nextStarted();
            // Only row 3 (status 2, won) leads to TransCarActivity; every other labelled row opens
            // QuoteActivity. Each started intent must carry the seeded id as its "id" extra.
            assertEquals((i == 3 ? TransCarActivity.class : QuoteActivity.class).getName(), next.getComponent().getClassName());
            assertEquals(ids[i], next.getStringExtra("id"));
        }
        // Reopens the quoted, paid order. "江苏省-南京市-玄武区" joins the first stop's province, city and
        // area, and "30吨" joins goodsNumber with unitTypeTitle.
        OrderInfoActivity page = detail(main, ids[1]);
        assertNotNull(withText(page, "江苏省-南京市-玄武区"));
        assertNotNull(withText(page, "螺纹钢"));
        assertNotNull(withText(page, "30吨"));
        assertNotNull(withText(page, "55元/吨"));
        assertEquals("南京钢运", text(page, R.id.textCustomer));
        assertEquals("发货12单  完成10单", text(page, R.id.textCustomerDescribe));
        // The call button only opens the dialer (ACTION_DIAL) with a tel: URI of the publisher's
        // mobile; it places no call.
        page.findViewById(R.id.buttonCallPhone).performClick();
        idle(100);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02584001234", dial.getDataString());
    }

    /** Taps the title's 分享 and the menu item that reads this text. */
    private static void share(Activity page, String item) {
        tap(page, "分享");
        // The menu comes from the application's latest popup window. The label found by withText
        // may not carry the click listener itself, so the loop climbs parents until a view that
        // does.
        PopupWindow menu = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View row = withText(menu.getContentView(), item);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        idle(100);
    }

    @Test
    public void shareShowsTheOrdersQrAndSendsTheGoodsCardToAFriend() throws Exception {
        String phone = "13902010003";
        String id = order(phone, 0, 0);
        // Seeds the list the friend picker loads, so that "李四" appears with the IM id "u-li".
        StandInServer.seed("imShareFriends", phone, new JSONObject().put("IMUserName", "u-li").put("name", "李四").put("namePinyin", "L"));
        OrderInfoActivity page = detail(main(phone), id);

        share(page, "分享二维码");
        // The QR image is read back from the dialog's ImageView. Its pixels pass through
        // RGBLuminanceSource, HybridBinarizer and QRCodeReader, and the decoded text must be
        // SHARE_URL plus "?scan=orderdetail1&id=" and the order id.
        Bitmap qr = ((BitmapDrawable) ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imageQr)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals(Api_extKt.getSHARE_URL() + "?scan=orderdetail1&id=" + id, read);
        ShadowDialog.getLatestDialog().dismiss();

        idle(1300);
        share(page, "分享给好友");
        // The page starts the friend picker for a result. The test builds that activity from the
        // same intent, taps the friend, and feeds the picker's result code and intent back through
        // receiveResult, which makes the page send the card.
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        SelectFriendActivity friends = build(pick.intent);
        waitFor(() -> withText(friends.getWindow().getDecorView(), "李四") != null);
        idle(100);
        tap(friends, "李四");
        shadowOf(page).receiveResult(pick.intent, shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
        waitFor(() -> "分享成功".equals(lastToast()));
        List<?>[] sent = new List<?>[1];
        // The one-element array carries the list out of the callback. The next lines read sent[0]
        // straight after this call, so onSuccess must already have run inside it.
        V2TIMManager.getMessageManager().getC2CHistoryMessageList("u-li", 10, null, new V2TIMValueCallback<List<V2TIMMessage>>() {
            public void onSuccess(List<V2TIMMessage> list) { sent[0] = list; }
            public void onError(int code, String desc) { }
        });
        // The card is the custom element's bytes read as UTF-8 JSON. startName and endName are
        // city-area of the first and last stops.
        JSONObject card = new JSONObject(new String(((V2TIMMessage) sent[0].get(0)).getCustomElem().getData(), "UTF-8"));
        assertEquals(id, card.getString("orderId"));
        assertEquals("南京市-玄武区", card.getString("startName"));
        assertEquals("苏州市-姑苏区", card.getString("endName"));
    }

    @Test
    public void shareMenuDoesNothingBeforeTheOrderHasLoaded() throws Exception {
        // Id 404 was never seeded, so the load fails with "记录不存在" and refreshLayout stays
        // INVISIBLE.
        OrderInfoActivity page = open(main("13902010004"), "orderInfo?id=404");
        waitFor(() -> "记录不存在".equals(lastToast()));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.refreshLayout).getVisibility());
        Dialog before = ShadowDialog.getLatestDialog();
        while (nextStarted() != null) ; // the pages started so far
        share(page, "分享二维码");
        // assertSame proves the QR share opened no dialog while no order is loaded.
        assertSame(before, ShadowDialog.getLatestDialog());
        idle(1300);
        share(page, "分享给好友");
        assertNull(nextStarted());
    }

    @Test
    public void navigateHandsTheMapAppTheStartAndRouteOpensTheRouteMap() throws Exception {
        String phone = "13902010005";
        OrderInfoActivity page = detail(main(phone), order(phone, 0, 0));
        tap(page, "导航");
        // the map app takes the route plan to the order's start
        Intent map = nextStarted();
        // The plan's dlat and dlon are the first stop's coordinates, 32.05 and 118.8.
        assertEquals("amapuri://route/plan/?dlat=32.05&dlon=118.8&d&dev=0&t=0", map.getDataString());

        tap(page, "路线");
        Intent route = nextStarted();
        assertEquals(MapRouteActivity.class.getName(), route.getComponent().getClassName());
        // start and end are the first and last stops as NaviLatLng extras, compared within 1e-9.
        // build then checks that the route page can be created from this intent.
        NaviLatLng start = route.getParcelableExtra("start"), end = route.getParcelableExtra("end");
        assertEquals(32.05, start.getLatitude(), 1e-9);
        assertEquals(118.8, start.getLongitude(), 1e-9);
        assertEquals(31.3, end.getLatitude(), 1e-9);
        assertEquals(120.6, end.getLongitude(), 1e-9);
        assertNotNull(build(route));
    }
}
