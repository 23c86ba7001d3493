/*
 * Robolectric tests drive the three-tab transport check-in page of a signed road waybill. main
 * logs in a verified road carrier and, when asked, places the phone near the origin through
 * phoneAt with the Geo shadow. waybill seeds a StandInServer record whose tranStatus and
 * transportSetup both equal the given step, which picks the tab the page opens on. Helpers find a
 * tab's root view once its fragment is attached, wait for the sign-in dialog's resolved address,
 * play the camera app through the capture intent's output file, and wait for toasts. One test
 * checks in from the origin to the uploaded receipt and inspects the saved record; the other
 * checks that three steps are refused and that no record advances.
 */
package com.ld.technology.station.ui.item1_goods.driver.trans;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.lastToast;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.phoneAt;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ld.technology.station.R;
import com.ld.technology.station.ui.item1_goods.GoodsJobsTest;
import com.ld.technology.station.ui.pub.PostTransImageView;
import com.ld.technology.station.view.GoodsTransTabView;
import com.lorsator.camera.CameraImgUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import server.StandInServer;

/** Transport check-in of a signed road waybill: arrive at origin and depart, arrive at destination, receipt. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GoodsJobsTest.Geo.class)
public class GoodsTransJobsTest {

    /** A road carrier logged in through the app; located: the phone stands in Nanjing, else it has no fix. */
    private static FragmentActivity main(String phone, boolean located) throws Exception {
        agreed();
        StandInServer.user(phone).put("name", "张三").put("transTypeCode", 1).put("transTypeTitle", "公路运输").put("isVerify", true);
        // 32.05, 118.79 sits beside the origin site at 32.05, 118.8. With located false no
        // position is set, and the second test relies on that for the location-failure toast.
        if (located) {
            phoneAt(32.05, 118.79);
        }
        return (FragmentActivity) loginByCode(phone);
    }

    /** A waybill the user signed, at this check-in step, with the sites and receipt address the platform keeps. */
    private static String waybill(String phone, int step) throws Exception {
        // Two sites with coordinates. The first supplies the origin title "南京钢厂" that the first
        // test waits for, and its address text is the one the sign-in dialog must show.
        JSONArray sites = new JSONArray()
                .put(new JSONObject().put("type", "LD_ZDLX001").put("title", "南京钢厂").put("address", "江苏省南京市玄武区").put("latitude", 32.05).put("longitude", 118.8))
                .put(new JSONObject().put("type", "LD_ZDLX005").put("title", "武汉仓库").put("address", "湖北省武汉市江岸区").put("latitude", 30.6).put("longitude", 114.3));
        // tranStatus and transportSetup both take the step, so step 0 opens on the origin sign-in
        // and step 3 opens with tab index 2 reached. tranStatusStr starts empty so the first test
        // can see completion write "已卸货".
        return StandInServer.seed("transOrders", phone, new JSONObject().put("orderID", "o1").put("sysTranNum", "YD2026300")
                .put("driverName", "张三").put("plateNo", "苏A12345").put("signStatus", 1).put("tranStatus", step).put("tranStatusStr", "")
                .put("orderInfo", new JSONObject().put("plateNo", "苏A12345").put("plateColor", 1).put("receiptName", "王五")
                        .put("receiptMobile", "13902220050").put("receiptAddress", "湖北省武汉市江岸区二七路1号").put("lSite", sites))
                .put("transportData", new JSONObject().put("transportSetup", step).put("needInsure", false)));
    }

    private static View tab(FragmentActivity page, Class<? extends Fragment> type) {
        // Finds views within the tab's own root, because the tabs reuse ids such as buttonOk and
        // viewBottom. Waits until the fragment is both attached and has created its view.
        waitFor(() -> fragment(page, type) != null && fragment(page, type).getView() != null);
        return fragment(page, type).getView();
    }

    private static Fragment fragment(FragmentActivity page, Class<? extends Fragment> type) {
        // Returns the first fragment of the given type, or null while none is attached.
        for (Fragment f : page.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        return null;
    }

    /** The sign-in dialog, once it shows the phone's address. */
    private static View signDialog(String title) {
        // Waits for a dialog holding the title, then for textAddress to be filled from the phone's
        // position. It must read "江苏省南京市玄武区", so this helper only works after main was called with
        // located true.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), title) != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitFor(() -> ((TextView) dialog.findViewById(R.id.textAddress)).getText().length() > 0);
        assertEquals("江苏省南京市玄武区", ((TextView) dialog.findViewById(R.id.textAddress)).getText().toString());
        return dialog;
    }

    /** Taps the photo box and plays the camera app: a picture into the file the app names, then back. */
    private static void photo(FragmentActivity page, View tab, int id) throws Exception {
        // Grants CAMERA first. The loop then polls activities started for result and skips any
        // that are not ACTION_IMAGE_CAPTURE.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PostTransImageView view = tab.findViewById(id);
        view.performClick();
        ShadowActivity.IntentForResult[] camera = {null};
        waitFor(() -> {
            camera[0] = shadowOf(page).getNextStartedActivityForResult();
            return camera[0] != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(camera[0].intent.getAction());
        });
        // The file name is the last path segment of the EXTRA_OUTPUT Uri, written into
        // CameraImgUtil's photo directory as an 80×60 PNG. The result intent is empty because the
        // picture is taken from that file.
        Uri file = camera[0].intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(new File(CameraImgUtil.getPhotoPath(page), file.getLastPathSegment()))) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(page).receiveResult(camera[0].intent, Activity.RESULT_OK, new Intent());
        // Done once the image view is no longer empty, i.e. it has taken the photo.
        waitFor(() -> !view.isEmpty());
    }

    private static void toast(String text) {
        waitFor(() -> text.equals(lastToast()));
    }

    private static int maxTab(FragmentActivity page) {
        // Tab indices in these tests: 0 origin, 1 destination, 2 receipt. The value grows as each
        // step succeeds.
        return ((GoodsTransTabView) page.findViewById(R.id.tabView)).getMaxIndex();
    }

    @Test
    public void aSignedWaybillIsCheckedInFromOriginToReceipt() throws Exception {
        String phone = "13902220001", id = waybill(phone, 0);
        FragmentActivity page = open(main(phone, true), "goodsTrans?id=" + id);

        // the page opens the sign-in at the origin with the phone's address
        View start = tab(page, GoodsTransFragment0.class);
        waitFor(() -> "南京钢厂".contentEquals(((TextView) start.findViewById(R.id.textStartTitle)).getText()));
        signDialog("抵达始发地签到").findViewById(R.id.buttonOk).performClick();
        TextView ok0 = start.findViewById(R.id.buttonOk);
        // After sign-in the same button becomes the departure button, which needs the waybill
        // number and a photo; the second test shows that without the number it refuses.
        waitFor(() -> "已抵达始发地，确认发车".contentEquals(ok0.getText()));
        toast("签到成功");
        ((EditText) start.findViewById(R.id.editTranNum)).setText("WB-8801");
        photo(page, start, R.id.postImageView1);
        ok0.performClick();
        waitFor(() -> maxTab(page) == 1);
        toast("发车成功");
        // Once departed, tab 0 hides its bottom bar, so the departure cannot be sent twice.
        assertEquals(View.GONE, start.findViewById(R.id.viewBottom).getVisibility());

        // the record of the departure, then the sign-in at the destination
        View end = tab(page, GoodsTransFragment1.class);
        // Tab 1 shows the entered waybill number and the origin arrival record before the
        // destination sign-in.
        waitFor(() -> withText(end, "运单号：WB-8801") != null);
        assertNotNull(withText(end, "抵达始发地"));
        end.findViewById(R.id.buttonOk).performClick();
        signDialog("抵达目的地签到").findViewById(R.id.buttonOk).performClick();
        waitFor(() -> maxTab(page) == 2);
        toast("签到成功");

        // receipt and empty-vehicle photos → done
        View receipt = tab(page, GoodsTransFragment2.class);
        // Receipt address lines: receiptName, a space and receiptMobile, then a newline and
        // receiptAddress.
        assertEquals("王五 13902220050\n湖北省武汉市江岸区二七路1号", ((TextView) receipt.findViewById(R.id.textMailAddress)).getText().toString());
        // postImageView0 takes the receipt photo and postImageView1 the empty-vehicle photo, which
        // lands in emptyImg.
        photo(page, receipt, R.id.postImageView0);
        photo(page, receipt, R.id.postImageView1);
        receipt.findViewById(R.id.buttonOk).performClick();
        waitFor(() -> receipt.findViewById(R.id.viewBottom).getVisibility() == View.GONE);
        toast("回单上传成功");

        // Completion leaves tranStatus 3 and transportSetup 4. orderConfirmData keeps the number
        // and the sign-in address, and the uploaded photo URL begins with the server start plus
        // "/upload/". The timeline holds four entries, from "抵达始发地" to "上传回单".
        JSONObject kept = StandInServer.records("transOrders", phone).get(0);
        assertEquals(3, kept.getInt("tranStatus"));
        assertEquals("已卸货", kept.getString("tranStatusStr"));
        JSONObject data = kept.getJSONObject("transportData");
        assertEquals(4, data.getInt("transportSetup"));
        assertEquals("WB-8801", data.getJSONObject("orderConfirmData").getString("tranNum"));
        assertEquals("江苏省南京市玄武区", data.getJSONObject("orderConfirmData").getString("address"));
        assertTrue(data.getJSONObject("orderReceiptData").getString("emptyImg").startsWith(StandInServer.start() + "/upload/"));
        JSONArray line = kept.getJSONArray("lTranTimeLineItem");
        assertEquals(4, line.length());
        assertEquals("抵达始发地", line.getJSONObject(0).getString("title"));
        assertEquals("上传回单", line.getJSONObject(3).getString("title"));
    }

    @Test
    public void noFixNoWaybillNumberOrNoReceiptPhotoStopsTheStep() throws Exception {
        // Three waybills for one user, at steps 0, 1 and 3: origin sign-in, departure and receipt.
        String phone = "13902220002", origin = waybill(phone, 0), departing = waybill(phone, 1), arrived = waybill(phone, 3);
        FragmentActivity main = main(phone, false);

        // no location: the sign-in dialog has no address and does not sign
        FragmentActivity page = open(main, "goodsTrans?id=" + origin);
        tab(page, GoodsTransFragment0.class);
        // Without a fix the dialog still opens with no address, and its OK only raises the
        // location-failure toast.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "抵达始发地签到") != null);
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.buttonOk).performClick();
        toast("定位失败，请允许APP定位并打开网络和GPS");

        // departure without a waybill number
        page = open(main, "goodsTrans?id=" + departing);
        View start = tab(page, GoodsTransFragment0.class);
        TextView ok0 = start.findViewById(R.id.buttonOk);
        waitFor(() -> "已抵达始发地，确认发车".contentEquals(ok0.getText()));
        ok0.performClick();
        toast("请输入运单号");

        // completion without the receipt photo
        page = open(main, "goodsTrans?id=" + arrived);
        // page is reassigned, so the lambda needs this effectively final copy.
        FragmentActivity at = page;
        waitFor(() -> maxTab(at) == 2);
        tab(page, GoodsTransFragment2.class).findViewById(R.id.buttonOk).performClick();
        toast("请上传回单照片");

        // Each refused step leaves its record unchanged: tranStatus still equals transportSetup,
        // and no timeline was written.
        for (JSONObject r : StandInServer.records("transOrders", phone)) {
            assertEquals(r.getInt("tranStatus"), r.getJSONObject("transportData").getInt("transportSetup"));
            assertTrue(!r.has("lTranTimeLineItem"));
        }
    }
}
