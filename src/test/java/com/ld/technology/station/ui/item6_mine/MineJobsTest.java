/*
 * Robolectric tests for the Mine pages, each starting from main, which seeds a road carrier and
 * logs in, and then opening a page by key through open. They check the profile and avatar upload
 * against the server user record and SpCache. They decode the QR bitmap with ZXing and compare its
 * text to the share link. They also check that the accumulated order and waybill lists show only
 * the user's own records and narrow through search. rows and search serve both list tests and read
 * the same recyclerView and searchView ids.
 */
package com.ld.technology.station.ui.item6_mine;

import static com.ld.technology.station.AppSteps.pickFromAlbum;
import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.follow;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.nextStarted;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.tap;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ld.library.util.Api_extKt;
import com.ld.library.view.LdSearchView;
import com.ld.technology.station.R;
import com.ld.technology.station.ui.item4_trans_order.TransOrderInfoActivity;
import com.ld.technology.station.ui.item6_mine.info.QrInfoActivity;
import com.ld.technology.station.ui.item6_mine.info.UserInfoActivity;
import com.lorsator.ktui.KtImageView;
import com.tencent.qcloud.tuicore.dao.SpCache;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import server.StandInServer;

/** Mine: profile and avatar, my QR code, accumulated orders and waybills. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    /** A road carrier whose name the platform took from the ID card, logged in through the app. */
    private Activity main(String phone) throws Exception {
        agreed();
        // transTypeCode 1 makes this a road carrier, matching the mOrderHighroad goods seeded in
        // the orders test.
        StandInServer.user(phone).put("name", "张三").put("transTypeCode", 1).put("transTypeTitle", "公路运输");
        return loginByCode(phone);
    }

    private static String text(Activity page, int id) {
        // The id must name a TextView on the page.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsTheUserAndAPickedPhotoBecomesTheUploadedAvatar() throws Exception {
        String phone = "13900030001";
        // The key userInfo opens the profile activity from Main.
        UserInfoActivity page = open(main(phone), "userInfo");
        assertEquals("张三", text(page, R.id.textName));
        assertEquals(phone, text(page, R.id.textPhone));

        // The head area's click starts the album picker that pickFromAlbum answers next.
        page.findViewById(R.id.viewHead).performClick();
        // the photo picker hands back a picture
        assertEquals(Intent.ACTION_GET_CONTENT, pickFromAlbum(page).getAction());

        // The user record is fetched here, but its head field is read only after the wait below,
        // by which point the upload has set it.
        JSONObject user = StandInServer.user(phone);
        KtImageView head = page.findViewById(R.id.imageHead);
        // Waits for an http URL on the image view. That URL and the head cached in SpCache must
        // then both equal the head stored on the server user.
        waitFor(() -> head.getUrlString().startsWith("http"));
        assertEquals(user.getString("head"), head.getUrlString());
        assertEquals(user.getString("head"), SpCache.INSTANCE.getHead());
    }

    @Test
    public void myQrCodeCarriesTheShareLinkOfMyChatUser() throws Exception {
        String phone = "13900030002";
        UserInfoActivity profile = open(main(phone), "userInfo");
        profile.findViewById(R.id.viewQr).performClick();
        QrInfoActivity page = follow(QrInfoActivity.class);
        assertEquals("张三的二维码", text(page, R.id.textName));

        // The drawable must be a BitmapDrawable. Its pixels are copied row by row, with a stride
        // equal to the width, into an int array for ZXing.
        Bitmap qr = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.imageQr)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // HybridBinarizer reduces the luminance to black and white and QRCodeReader decodes it.
        // decode throws if no code is found, which fails the test.
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The expected text is SHARE_URL, the scan=username query and the IMUserName from the
        // server user record.
        assertEquals(Api_extKt.getSHARE_URL() + "?scan=username&id=" + StandInServer.user(phone).getString("IMUserName"), read);
    }

    /** Waits for the list to show this many rows. */
    private static void rows(Activity page, int count) {
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // Counts the adapter's data list rather than drawn children, so a count of 0 can be waited
        // for as well.
        waitFor(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == count);
        idle(100);
    }

    private static void search(Activity page, String number) {
        ((LdSearchView) page.findViewById(R.id.searchView)).setString(number);
        // Sets the query text first, then taps 搜索 to send it.
        tap(page, "搜索");
    }

    @Test
    public void accumulatedOrdersListTheUsersQuotesAndSearchNarrowsThem() throws Exception {
        String phone = "13900030003";
        // Two orders for this user: DD2026001 quoted with status 1, which shows as 已报价, and
        // DD2026002 with status 2, which shows as 已中标.
        for (String[] o : new String[][]{{"DD2026001", "1"}, {"DD2026002", "2"}}) {
            StandInServer.seed("goods", phone, new JSONObject().put("mOrderBasic", new JSONObject().put("mOrderHighroad", new JSONObject()
                            .put("orderNum", o[0]).put("goodsTypeTitle", "钢材").put("goodsNumber", 30).put("unitTypeTitle", "吨").put("quotationMethod", 2)
                            .put("lTranOrderAsk", new JSONArray().put("高栏"))
                            .put("lOrderHighroadLine", new JSONArray().put(new JSONObject().put("city", "南京市").put("area", "玄武区")))
                            .put("mMyOrderHighroadQuotation", new JSONObject().put("quotationStatus", Integer.parseInt(o[1]))))));
        }
        // An order seeded under another phone with an empty quote object. It must appear neither
        // in the full list nor in a search for its own number.
        StandInServer.seed("goods", "13900030099", new JSONObject().put("mOrderBasic", new JSONObject().put("mOrderHighroad",
                new JSONObject().put("orderNum", "DD2026009").put("mMyOrderHighroadQuotation", new JSONObject()))));
        Activity page = open(main(phone), "totalOrder");
        rows(page, 2);
        assertNotNull(withText(page, "订单编号：DD2026002"));
        assertNotNull(withText(page, "已中标"));

        // The partial number 2026001 matches only DD2026001. The one row left shows 钢材丨30吨 (type,
        // number, unit), 南京市-玄武区 (city and area of the first line) and the 高栏 requirement.
        search(page, "2026001");
        rows(page, 1);
        assertNotNull(withText(page, "已报价"));
        assertNotNull(withText(page, "钢材丨30吨"));
        assertNotNull(withText(page, "南京市-玄武区"));
        assertNotNull(withText(page, "高栏"));
        // a number no order of the user has lists none
        search(page, "DD2026009");
        rows(page, 0);
    }

    @Test
    public void accumulatedWaybillsListTheUsersWaybillsAndARowOpensItsDetail() throws Exception {
        String phone = "13900030004";
        String id = null;
        for (String number : new String[]{"YD2026001", "YD2026002"}) {
            // seed returns the record id. After the loop, id holds the one for YD2026002, which
            // the detail intent must carry.
            id = StandInServer.seed("tranIncomes", phone, new JSONObject().put("sysTranNum", number).put("tranTime", "2026-12-01 08:00")
                    .put("siteName", new JSONArray().put("南京市玄武区").put("武汉市江岸区")).put("sumAmount", 1200).put("incomeAmout", 1150)
                    .put("cargoDamage", 50).put("feeTypeIncomes", new JSONArray().put(new JSONObject().put("type", 1).put("cashAmout", 800).put("oilAmout", 400))));
        }
        Activity page = open(main(phone), "totalTransOrder");
        rows(page, 2);
        assertNotNull(withText(page, "运单编号：YD2026001"));

        // Searching the full number leaves one row, showing the first site name and incomeAmout
        // 1150.
        search(page, "YD2026002");
        rows(page, 1);
        assertNotNull(withText(page, "南京市玄武区"));
        assertNotNull(withText(page, "1150"));
        tap(page, "运单编号：YD2026002");
        // Called right after the tap, nextStarted returns the intent the row started.
        Intent detail = nextStarted();
        assertEquals(TransOrderInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getStringExtra("id"));
    }
}
