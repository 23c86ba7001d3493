/*
 * Drives a road or water carrier through a waybill's extra pages under Robolectric: buying its
 * insurance, reporting an abnormality and entering an other fee. Each test seeds a waybill with
 * StandInServer, logs in through main or the same steps written inline, opens the page by its
 * route with open, and works its widgets with tap, setText and the helpers below. Afterwards it
 * reads back the single record the page stored with only. The Geo shadow from GoodsJobsTest is
 * active for every test, and phoneAt sets the position the abnormality page turns into its
 * address. The validation tests assert each toast in turn and that nothing was stored.
 */
package com.ld.technology.station.ui.item1_goods.driver.trans;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.follow;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.lastToast;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.nextStarted;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.phoneAt;
import static com.ld.technology.station.AppSteps.pickFromAlbum;
import static com.ld.technology.station.AppSteps.tap;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import com.ld.library.selectlocation.LocationUtil;
import com.ld.library.ui.WebActivity;
import com.ld.technology.station.R;
import com.ld.technology.station.ui.item1_goods.GoodsJobsTest;
import com.ld.technology.station.ui.item4_trans_order.menu.OtherFeeEnterActivity;
import com.lorsator.ktui.custom.KtFormEditView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.StandInServer;

/** A waybill's extras: buying its insurance, reporting an abnormality, entering other fees. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GoodsJobsTest.Geo.class)
public class WaybillExtrasJobsTest {

    /** A road carrier logged in through the app; the phone stands in Nanjing if located. */
    private static Activity main(String phone, boolean located) throws Exception {
        // The order is agreement, then the user record, then the position, and login last, so the
        // app that logs in sees the seeded carrier fields and, when located is true, the position.
        agreed();
        // transTypeCode 1 with isVerify true gives a verified road carrier; the water test writes
        // the same fields with code 3 instead of calling this method.
        StandInServer.user(phone).put("name", "张三").put("transTypeCode", 1).put("transTypeTitle", "公路运输").put("isVerify", true);
        if (located) {
            // Only located callers get a position; the location test passes false and also clears
            // LocationUtil's cache, so its last submit fails on location.
            phoneAt(32.05, 118.79);
        }
        return loginByCode(phone);
    }

    /** A water carrier's waybill: its extras go to the water endpoints. */
    @Test
    public void aWaterWaybillsInsuranceAbnormalityAndOtherFeesAreStored() throws Exception {
        String phone = "13902230007";
        agreed();
        String id = waybill(phone, true);
        // Same user fields as main but with carrier type code 3, which is why this test repeats
        // the login steps itself.
        StandInServer.user(phone).put("name", "张三").put("transTypeCode", 3).put("transTypeTitle", "水路运输").put("isVerify", true);
        phoneAt(32.05, 118.79);
        Activity main = loginByCode(phone);
        BuyInsureActivity buy = open(main, "buyInsure?id=" + id);
        tap(buy, "确认购买");
        waitFor(() -> "购买成功".equals(lastToast()));
        // Buying clears needInsure on the stored waybill; only also checks that the table still
        // holds exactly one waybill for this phone.
        assertFalse(only("transOrders", phone).getJSONObject("transportData").getBoolean("needInsure"));
        GoodsTransErrorActivity error = open(main, "goodsTransError?id=" + id);
        // The wait covers two loads: the abnormality types (their option text appears) and the
        // address the page fills from the position. Tapping earlier would find no option or submit
        // an empty address.
        waitFor(() -> withText(error.getWindow().getDecorView(), "交通事故") != null
                && error.<android.widget.TextView>findViewById(R.id.textAddress).getText().length() > 0);
        tap(error, "交通事故");
        ((EditText) error.findViewById(R.id.editDescribe)).setText("搁浅");
        addPhoto(error);
        tap(error, "提交");
        waitFor(() -> "上报成功".equals(lastToast()));
        assertEquals("搁浅", only("transAbnormals", phone).getString("remark"));
        OtherFeeEnterActivity fee = open(main, "otherFeeEnter?id=" + id);
        // Picker place 2 is the type with no oil amount (see the last test), so only the cash
        // field is filled.
        feeType(fee, 2);
        enter(fee, R.id.formCashMoney, "80");
        ((EditText) fee.findViewById(R.id.editDescribe)).setText("港口停泊");
        // The agreement box must be ticked, otherwise submit stops at the agreement toast and
        // stores nothing.
        fee.findViewById(R.id.checkProtocol).performClick();
        tap(fee, "确定");
        waitFor(() -> "提交成功".equals(lastToast()));
        // The stored fee's orderTranID is the id the seed returned, which ties the fee to this
        // waybill.
        assertEquals(id, only("otherFees", phone).getString("orderTranID"));
    }

    /** A signed waybill of the user that has departed (check-in step 2). */
    private static String waybill(String phone, boolean needInsure) throws Exception {
        // signStatus 1 and tranStatus 2 make the check-in page open at step 2, and needInsure
        // decides whether it asks the insurance question. orderID is o plus the phone's last three
        // digits and sysTranNum is YD plus its last five, so each test's distinct phone gives
        // distinct ids. The returned id is what every route here passes as id.
        return StandInServer.seed("transOrders", phone, new JSONObject().put("orderID", "o" + phone.substring(8)).put("sysTranNum", "YD" + phone.substring(6))
                .put("driverName", "张三").put("plateNo", "苏A12345").put("signStatus", 1).put("tranStatus", 2).put("tranStatusStr", "运输中")
                .put("orderInfo", new JSONObject().put("receiptName", "赵六").put("receiptMobile", "13902000050").put("receiptAddress", "江苏省南京市鼓楼区"))
                .put("transportData", new JSONObject().put("transportSetup", 2).put("needInsure", needInsure)));
    }

    /**
     * Fails unless the table holds exactly one record for this phone, so a duplicate submit fails
     * as well as a missing one; returns that record.
     */
    private static JSONObject only(String table, String phone) throws Exception {
        List<JSONObject> records = StandInServer.records(table, phone);
        assertEquals(1, records.size());
        return records.get(0);
    }

    /** The insurance question, once the check-in shows it. */
    private static Dialog insureDialog() {
        // The check-in shows the question only after loading the waybill, so this waits for a
        // showing latest dialog that holds the insurance text; any other latest dialog keeps the
        // wait going.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "该运单需要购买保险") != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void tapIn(Dialog dialog, String text) {
        // Looks the text up inside the dialog's own window rather than the activity's, clicks it,
        // then idles so the click's effects run on the main looper.
        withText(dialog.getWindow().getDecorView(), text).performClick();
        idle(100);
    }

    @Test
    public void afterDepartureAWaybillNeedingInsuranceAsksAndTheInsurancePageBuysIt() throws Exception {
        String phone = "13902230001";
        String id = waybill(phone, true);
        Activity main = main(phone, true);
        GoodsTransActivity trans = open(main, "goodsTrans?id=" + id);
        Dialog ask = insureDialog();
        tapIn(ask, "确认");
        BuyInsureActivity buy = follow(BuyInsureActivity.class);
        assertEquals(id, buy.getIntent().getStringExtra("id"));
        tap(buy, "确认购买");
        waitFor(() -> "购买成功".equals(lastToast()));
        assertFalse(only("transOrders", phone).getJSONObject("transportData").getBoolean("needInsure"));
        // The buy page finishes only after a delay, so the test idles past it; the check-in page
        // behind it must stay open.
        idle(1100);
        assertTrue(buy.isFinishing());
        assertFalse(trans.isFinishing());

        // the check-in opened again no longer asks
        GoodsTransActivity again = open(main, "goodsTrans?id=" + id);
        // Step 2 shows the reopened check-in has loaded the waybill; the idle then gives any
        // question dialog time to appear.
        waitFor(() -> again.getStep() == 2);
        idle(200);
        Dialog last = ShadowDialog.getLatestDialog();
        // Passes when the latest dialog is still the earlier one, is not showing, or lacks the
        // insurance text; it fails only for a new, showing insurance question.
        assertFalse(last != ask && last.isShowing() && withText(last.getWindow().getDecorView(), "该运单需要购买保险") != null);
    }

    @Test
    public void decliningTheInsuranceClosesTheCheckIn() throws Exception {
        String phone = "13902230002";
        GoodsTransActivity trans = open(main(phone, true), "goodsTrans?id=" + waybill(phone, true));
        // Declining finishes the check-in and leaves needInsure true on the stored waybill.
        tapIn(insureDialog(), "取消");
        assertTrue(trans.isFinishing());
        assertTrue(only("transOrders", phone).getJSONObject("transportData").getBoolean("needInsure"));
    }

    private static void addPhoto(Activity page) throws Exception {
        // The first cell of the photo grid opens the album and pickFromAlbum answers it; the wait
        // ends once PostImageView's data holds one image.
        View photos = page.findViewById(R.id.postImageView);
        ((RecyclerView) photos.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        idle(100);
        pickFromAlbum(page);
        waitFor(() -> ((com.ld.library.view.post.PostImageView) photos).getData().length() == 1);
    }

    @Test
    public void anAbnormalityReportIsStoredWithTypePhotosAndTheCurrentAddress() throws Exception {
        String phone = "13902230003";
        String id = waybill(phone, false);
        // The waybill needs no insurance, so no question dialog comes between login and this page.
        GoodsTransErrorActivity page = open(main(phone, true), "goodsTransError?id=" + id);
        waitFor(() -> withText(page.getWindow().getDecorView(), "交通事故") != null
                && page.<android.widget.TextView>findViewById(R.id.textAddress).getText().toString().contains("江苏省南京市玄武区"));
        tap(page, "交通事故");
        ((EditText) page.findViewById(R.id.editDescribe)).setText("追尾，车头受损");
        addPhoto(page);
        tap(page, "提交");
        waitFor(() -> "上报成功".equals(lastToast()));
        JSONObject report = only("transAbnormals", phone);
        assertEquals(id, report.getString("orderTranID"));
        // The tapped type is stored as abnormalTypeID 2, and the address is the text the page
        // filled from the position, not typed by the user.
        assertEquals("2", report.getString("abnormalTypeID"));
        assertEquals("追尾，车头受损", report.getString("remark"));
        assertEquals("江苏省南京市玄武区", report.getString("address"));
        assertEquals(1, report.getJSONArray("imgUrl").length());
        // Idles past the page's delayed finish before checking it.
        idle(1100);
        assertTrue(page.isFinishing());
    }

    @Test
    public void anAbnormalityReportNeedsTypeDescriptionPhotoAndALocation() throws Exception {
        String phone = "13902230004";
        // Clearing the cached fix together with main(phone, false) leaves the page with no
        // position at all.
        LocationUtil.INSTANCE.clearCache(); // a phone that has no fix yet
        GoodsTransErrorActivity page = open(main(phone, false), "goodsTransError?id=" + waybill(phone, false));
        waitFor(() -> withText(page.getWindow().getDecorView(), "车辆故障") != null);
        // Submit checks type, description, photo and location in that order; each later step fills
        // one field and expects the next toast.
        tap(page, "提交");
        assertEquals("请选择异常类型", lastToast());
        tap(page, "车辆故障");
        // A real-time pause before each repeated tap on 提交; every retry in this test is preceded
        // by one.
        Thread.sleep(1250);
        tap(page, "提交");
        assertEquals("请输入异常说明", lastToast());
        ((EditText) page.findViewById(R.id.editDescribe)).setText("爆胎");
        Thread.sleep(1250);
        tap(page, "提交");
        assertEquals("请上传现场照片", lastToast());
        addPhoto(page);
        Thread.sleep(1250);
        tap(page, "提交");
        assertEquals("定位失败，请允许APP定位并打开网络和GPS", lastToast());
        // With no location nothing is stored and the page stays open.
        assertTrue(StandInServer.records("transAbnormals", phone).isEmpty());
        assertFalse(page.isFinishing());
    }

    /** Picks the fee type at this place of the picker, once the types came from the server. */
    private static void feeType(Activity page, int at) {
        // The fee types come from the server, so each attempt clicks the form again and idles
        // until the latest dialog shows with its wheel; earlier clicks may show no picker.
        waitFor(() -> {
            page.findViewById(R.id.formFeeType).performClick();
            idle(100);
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(com.lorsator.picker.R.id.pickerWheel) != null;
        });
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(com.lorsator.picker.R.id.pickerWheel)).setValue(at);
        picker.findViewById(com.lorsator.picker.R.id.pickerOk).performClick();
        idle(100);
    }

    /**
     * Types into the EditText inside the KtFormEditView with that id.
     */
    private static void enter(Activity page, int form, String text) {
        ((KtFormEditView) page.findViewById(form)).getEditTextView().setText(text);
    }

    @Test
    public void otherFeesAreStoredWithTheirTypeAmountsAndRemark() throws Exception {
        String phone = "13902230005";
        String id = waybill(phone, false);
        OtherFeeEnterActivity page = open(main(phone, true), "otherFeeEnter?id=" + id);
        feeType(page, 1);
        enter(page, R.id.formCashMoney, "200");
        // For this type cash alone is refused: the oil amount is required too.
        tap(page, "确定");
        assertEquals("请输入油卡金额", lastToast());
        enter(page, R.id.formOilMoney, "100");
        ((EditText) page.findViewById(R.id.editDescribe)).setText("高速过路费");
        page.findViewById(R.id.checkProtocol).performClick();
        // The agreement link starts WebActivity named after the agreement; nextStarted takes that
        // intent before the submit.
        tap(page, "《运输补充协议》");
        Intent agreement = nextStarted();
        assertEquals(WebActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("运输补充协议", agreement.getStringExtra("name"));
        Thread.sleep(1250);
        tap(page, "确定");
        waitFor(() -> "提交成功".equals(lastToast()));
        JSONObject fee = only("otherFees", phone);
        assertEquals(id, fee.getString("orderTranID"));
        // Picker place 1 maps to type 2 with its title.
        assertEquals("2", fee.getString("otherFeeType"));
        assertEquals("过路费", fee.getString("otherFeeTypeTitle"));
        assertEquals("200", fee.getString("cashAmount"));
        assertEquals("100", fee.getString("oilAmount"));
        assertEquals("高速过路费", fee.getString("remark"));
        idle(1100);
        assertTrue(page.isFinishing());
    }

    @Test
    public void otherFeesNeedTypeCashRemarkAndTheAgreementAndTypeThreeHasNoOilAmount() throws Exception {
        String phone = "13902230006";
        OtherFeeEnterActivity page = open(main(phone, true), "otherFeeEnter?id=" + waybill(phone, false));
        tap(page, "确定");
        assertEquals("请选择费用类型", lastToast());
        feeType(page, 2);
        // Place 2 hides the oil field, so submit never asks for it and the stored oilAmount is an
        // empty string.
        assertEquals(View.GONE, page.findViewById(R.id.formOilMoney).getVisibility());
        Thread.sleep(1250);
        tap(page, "确定");
        assertEquals("请输入现金金额", lastToast());
        enter(page, R.id.formCashMoney, "50");
        Thread.sleep(1250);
        tap(page, "确定");
        assertEquals("请输入费用说明", lastToast());
        ((EditText) page.findViewById(R.id.editDescribe)).setText("停车过夜");
        Thread.sleep(1250);
        tap(page, "确定");
        assertEquals("请阅读并勾选协议", lastToast());
        // Up to the agreement check nothing is stored, even with type, cash and description
        // filled.
        assertTrue(StandInServer.records("otherFees", phone).isEmpty());
        page.findViewById(R.id.checkProtocol).performClick();
        Thread.sleep(1250);
        tap(page, "确定");
        waitFor(() -> "提交成功".equals(lastToast()));
        assertEquals("", only("otherFees", phone).getString("oilAmount"));
    }
}
