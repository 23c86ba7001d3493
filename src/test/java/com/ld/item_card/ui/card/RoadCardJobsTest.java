/*
 * Robolectric tests for the road certificates page, CardActivity. Each test logs a user in, marked
 * verified through StandInServer or not, opens the page and waits for a menu row's status to show
 * the server's answer. It then taps the ID card, driving licence or qualification row. Upload
 * tests check StandInServer's records and the row's new status. Claim tests first seed a record
 * under another phone that carries this user's ID number, so the row reads 待认领, and then claim or
 * refuse it. id derives the ID number from the phone, so each test's own phone gives it its own
 * number.
 */
package com.ld.item_card.ui.card;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.follow;
import static com.ld.technology.station.AppSteps.lastToast;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.ok;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.pickPhoto;
import static com.ld.technology.station.AppSteps.tap;
import static com.ld.technology.station.AppSteps.type;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.waitForStarted;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ld.item_card.R;
import com.ld.item_card.ui.card.info.DrivingCardInfoActivity;
import com.ld.item_card.ui.card.info.IdCardInfoActivity;
import com.ld.item_card.ui.card.info.ProfessionalCardInfoActivity;
import com.ld.item_card.ui.card.upload.DrivingCardUploadActivity;
import com.ld.item_card.ui.card.upload.ProfessionalCardUploadActivity;
import com.tencent.qcloud.tuicore.dao.SpCache;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.StandInServer;

/** Road certificates: the page and its menu, ID card info, licence and qualification uploads, claims. */
@RunWith(RobolectricTestRunner.class)
public class RoadCardJobsTest {
    /** The user's ID card number (a licence's and a qualification's number are the same). */
    private static String id(String phone) {
        // A fixed 14-character prefix plus the phone from index 7 on gives the number, e.g.
        // 13900060003 becomes 110101199001010003; a phone shorter than 7 characters makes
        // substring throw.
        return "11010119900101" + phone.substring(7);
    }

    /** Logs in (verified by the platform from an uploaded ID card, or not) and opens the certificates page. */
    private static CardActivity license(String phone, boolean verified) throws Exception {
        agreed();
        // The user record is changed before login so the login carries these fields; these road
        // tests use transTypeCode 1, while the water tests use 3.
        JSONObject user = StandInServer.user(phone).put("transTypeCode", 1);
        // Only a verified user gets the ID card fields; the number comes from id so assertions can
        // recompute it, and the validity end is the date the ID info test looks for.
        if (verified) user.put("isVerify", true).put("name", "张三").put("personalCardName", "张三").put("personalCard", id(phone))
                .put("personalCardValidityEnd", "2036-05-01");
        CardActivity page = open(loginByCode(phone), "license");
        // 0 is View.VISIBLE, so the page counts as ready once viewParent1 shows.
        waitFor(() -> page.findViewById(R.id.viewParent1).getVisibility() == 0);
        // the menu has the server's answer (the rows' taps follow it)
        if (verified) menuShows(page, R.id.textStatus1, "已认证");
        return page;
    }

    /** Waits for the menu to show the server's answer in this row's status. */
    private static void menuShows(Activity page, int status, String text) {
        // contentEquals compares the TextView's CharSequence by content, so styled text still
        // matches; the wait holds until the row shows exactly this status.
        waitFor(() -> text.contentEquals(((TextView) page.findViewById(status)).getText()));
    }

    /** The photo picker hands back a picture for the tapped photo. */
    /** Taps 确定 as a person does, past the button's 1.2 s guard against double taps. */
    @Test
    public void unverifiedUserIsAskedForTheIdCard() throws Exception {
        CardActivity page = license("13900060001", false);
        menuShows(page, R.id.textStatus1, "未认证");
        page.findViewById(R.id.viewItem2).performClick();
        // An unverified user tapping the driving licence row only gets this toast, and SpCache
        // must still report isVerify as false.
        waitFor(() -> "未进行实名认证，请先上传身份证".equals(lastToast()));
        assertFalse(SpCache.INSTANCE.isVerify());
        page.findViewById(R.id.viewItem1).performClick();
        // The ID card row instead starts the ID upload page; the first started intent is checked
        // by its class name suffix.
        assertTrue(waitForStarted().get(0).getComponent().getClassName().endsWith("IdCardUploadActivity"));
        // the 他人 tab offers the certificate history
        ((androidx.viewpager.widget.ViewPager) page.findViewById(R.id.viewPager)).setCurrentItem(1);
        waitFor(() -> withText(page.getWindow().getDecorView(), "历史证件") != null);
    }

    @Test
    public void verifiedUserOpensIdCardInfo() throws Exception {
        String phone = "13900060002";
        CardActivity page = license(phone, true);
        menuShows(page, R.id.textStatus1, "已认证");
        // The ID row shows the number behind the 身份证号： prefix, built from the same id(phone).
        assertEquals("身份证号：" + id(phone), ((TextView) page.findViewById(R.id.textCode1)).getText().toString());
        page.findViewById(R.id.viewItem1).performClick();
        IdCardInfoActivity info = follow(IdCardInfoActivity.class);
        waitFor(() -> info.getData() != null);
        withText(info, id(phone));
        withText(info, "2036-05-01");
    }

    @Test
    public void drivingLicenceUploadIsStoredAndUnderReview() throws Exception {
        String phone = "13900060003";
        CardActivity page = license(phone, true);
        menuShows(page, R.id.textStatus2, "未认证");
        page.findViewById(R.id.viewItem2).performClick();
        DrivingCardUploadActivity upload = follow(DrivingCardUploadActivity.class);
        ok(upload, "请上传驾驶证主页");
        pickPhoto(upload, R.id.imageUpload11);
        pickPhoto(upload, R.id.imageUpload12);
        // The form is filled only once the second photo's view displays something, so the submit
        // does not run before the picked photo is in place.
        waitFor(() -> !((com.lorsator.ktui.KtImageView) upload.findViewById(R.id.imageUpload12)).getDisplayString().isEmpty());
        type(upload, R.id.formName, "张三");
        ok(upload, "请输入驾驶证上的驾驶证号");
        type(upload, R.id.formLicenseCode, id(phone));
        ok(upload, "请选择驾驶证上的有效期至");
        // Tapping formExpDate opens a date dialog whose DatePicker is set and confirmed; the month
        // is zero-based, so (2031, 0, 2) is 2 January 2031 and is stored as 2031-01-02.
        upload.findViewById(R.id.formExpDate).performClick();
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(com.lorsator.picker.R.id.pickerDate)).updateDate(2031, 0, 2);
        ShadowDialog.getLatestDialog().findViewById(com.lorsator.picker.R.id.pickerOk).performClick();
        ok(upload, "上传成功");

        List<JSONObject> stored = StandInServer.records("drivingCards", phone);
        // Exactly one record must exist, so the submits stopped by the earlier prompts stored
        // nothing.
        assertEquals(1, stored.size());
        assertEquals(id(phone), stored.get(0).getString("driverLicenseNumber"));
        assertEquals("2031-01-02", stored.get(0).getString("driverLicenseValidPeriodEnd"));
        assertTrue(stored.get(0).getString("backImgUrlName").startsWith("http"));
        // The row moves to 审核中 and now opens the info page, which shows the under-review notice
        // and the chosen date.
        menuShows(page, R.id.textStatus2, "审核中");
        page.findViewById(R.id.viewItem2).performClick();
        DrivingCardInfoActivity info = follow(DrivingCardInfoActivity.class);
        waitFor(() -> info.getData() != null);
        withText(info, "证件正在审核中，请耐心等待结果");
        withText(info, "2031-01-02");
    }

    @Test
    public void qualificationUploadOfFrontAndBackIsStored() throws Exception {
        String phone = "13900060004";
        CardActivity page = license(phone, true);
        page.findViewById(R.id.viewItem3).performClick();
        ProfessionalCardUploadActivity upload = follow(ProfessionalCardUploadActivity.class);
        ok(upload, "请上传从业资格证照片");
        // radio1 is picked before the photos, and the stored documentType is then checked as "1";
        // getString also returns a stored number as its text.
        upload.findViewById(R.id.radio1).performClick();
        pickPhoto(upload, R.id.imageUpload11);
        pickPhoto(upload, R.id.imageUpload12);
        waitFor(() -> !((com.lorsator.ktui.KtImageView) upload.findViewById(R.id.imageUpload12)).getDisplayString().isEmpty());
        type(upload, R.id.formName, "张三");
        type(upload, R.id.formCode, id(phone));
        ok(upload, "上传成功");
        JSONObject stored = StandInServer.records("qualifications", phone).get(0);
        assertEquals("1", stored.getString("documentType"));
        assertEquals(id(phone), stored.getString("certificateNo"));
        assertTrue(stored.getString("backImgUrl").startsWith("http"));
        menuShows(page, R.id.textStatus3, "审核中");
    }

    /** Another user's upload with this user's ID number. */
    private static void uploadedByAnother(String table, JSONObject card) throws Exception {
        // The record belongs to a fixed other phone, with auditStatus 5 and documentType 1; the
        // claim tests rely on it making this user's row read 待认领.
        StandInServer.seed(table, "13900069999", card.put("auditStatus", 5).put("documentType", 1));
    }

    @Test
    public void drivingLicenceUploadedByAnotherIsClaimed() throws Exception {
        String phone = "13900060005";
        uploadedByAnother("drivingCards", new JSONObject().put("driverLicenseName", "张三").put("driverLicenseNumber", id(phone))
                .put("driverLicenseValidPeriodEnd", "2032-03-04"));
        CardActivity page = license(phone, true);
        menuShows(page, R.id.textStatus2, "待认领");
        page.findViewById(R.id.viewItem2).performClick();
        DrivingCardInfoActivity info = follow(DrivingCardInfoActivity.class);
        waitFor(() -> info.getData() != null);
        withText(info, "证件由他人上传并通过审核");
        tap(info, "认领");
        // The claim is confirmed in the shared library's dialog; afterwards the record shows up
        // under this user's phone with the other upload's validity end, and the row turns 已认证.
        ShadowDialog.getLatestDialog().findViewById(com.ld.library.R.id.buttonOk).performClick();
        waitFor(() -> "认领成功".equals(lastToast()));
        assertEquals("2032-03-04", StandInServer.records("drivingCards", phone).get(0).getString("driverLicenseValidPeriodEnd"));
        menuShows(page, R.id.textStatus2, "已认证");
    }

    @Test
    public void qualificationUploadedByAnotherIsRefused() throws Exception {
        String phone = "13900060006";
        uploadedByAnother("qualifications", new JSONObject().put("employeName", "张三").put("certificateNo", id(phone)));
        CardActivity page = license(phone, true);
        menuShows(page, R.id.textStatus3, "待认领");
        page.findViewById(R.id.viewItem3).performClick();
        ProfessionalCardInfoActivity info = follow(ProfessionalCardInfoActivity.class);
        waitFor(() -> info.getData() != null);
        tap(info, "拒绝认领");
        ShadowDialog.getLatestDialog().findViewById(com.ld.library.R.id.buttonOk).performClick();
        waitFor(() -> "已拒绝认领".equals(lastToast()));
        // Refusing leaves this user with no qualification record, and the row falls back to 未认证.
        assertTrue(StandInServer.records("qualifications", phone).isEmpty());
        menuShows(page, R.id.textStatus3, "未认证");
    }
}
