/*
 * Tests the four licence uploads reached from a car's detail page and the review states shown
 * afterwards. seedCar stores the car, detail logs in and opens the detail, and row brings the
 * detail back to the front, waits for the expected status and taps that licence's row. stored
 * reads a licence object back from the user's first transCars record. The upload tests check each
 * form's prompts in order, then the stored fields, then the status and info page once the upload
 * is under review.
 */
package com.ld.item_car.ui.car.license;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.follow;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.nextStarted;
import static com.ld.technology.station.AppSteps.ok;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.pickPhoto;
import static com.ld.technology.station.AppSteps.tap;
import static com.ld.technology.station.AppSteps.type;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ld.item_car.R;
import com.ld.item_car.ui.car.CarInfoActivity;
import com.lorsator.ktui.KtImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/** A car's licences from the car detail: upload, review status, re-upload. */
@RunWith(RobolectricTestRunner.class)
public class CarLicenseJobsTest {

    /** The user's car (as the goods jobs seed it) with these fields. */
    private static String seedCar(String phone, JSONObject more) throws Exception {
        // The plate is built from the phone digits after index 6: "13902310001".substring(6) is
        // 10001, giving 苏A10001, the plate the first test types. The caller's object is filled in
        // and stored.
        JSONObject car = more.put("plateNo", "苏A" + phone.substring(6)).put("plateColor", 2).put("owner", "张三")
                .put("vehicleTypeID", 1).put("vehicleLength", "9.6米").put("tonnage", 30).put("usable", true);
        // Returns the id the seed assigns, which the route carInfo?id= needs.
        return StandInServer.seed("transCars", phone, car);
    }

    /** Logs in and opens the car's detail as the car lists do. */
    private static CarInfoActivity detail(String phone, String id) throws Exception {
        agreed();
        CarInfoActivity page = open(loginByCode(phone), "carInfo?id=" + id);
        // viewSelect becoming visible marks the detail as loaded.
        waitFor(() -> page.findViewById(R.id.viewSelect).getVisibility() == View.VISIBLE);
        return page;
    }

    /** Back on the detail (it reloads when shown again), taps the licence row. */
    private static void row(CarInfoActivity page, int row, int status, String text) {
        // The pause/resume pair triggers that reload, and waiting for the expected status text
        // confirms the reload finished before the row is tapped.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
        waitFor(() -> withText(page.findViewById(status), text) != null);
        page.findViewById(row).performClick();
    }

    private static JSONObject stored(String phone, String kind) throws Exception {
        // Reads the first car only, which is the only car seeded for the tests that call it.
        return StandInServer.records("transCars", phone).get(0).getJSONObject(kind);
    }

    @Test
    public void vehicleLicenceUploadIsStoredAndUnderReview() throws Exception {
        String phone = "13902310001";
        CarInfoActivity page = detail(phone, seedCar(phone, new JSONObject()));
        row(page, R.id.viewSelect1, R.id.textStatus1, "未上传");
        LicenseCarUploadActivity upload = follow(LicenseCarUploadActivity.class);
        // Each ok names the prompt for the first missing input. The order here is front page,
        // second page, annual-review page, plate, owner and vehicle type, so each step fills
        // exactly the field the previous ok asked for.
        ok(upload, "请上传行驶证主页");
        pickPhoto(upload, R.id.imageUpload1);
        ok(upload, "请上传行驶证副页");
        pickPhoto(upload, R.id.imageUpload2);
        ok(upload, "请上传行驶证年审页");
        pickPhoto(upload, R.id.imageUpload3);
        ok(upload, "请输入行驶证上的号牌号码");
        type(upload, R.id.formPlateNo, "苏A10001");
        ok(upload, "请输入行驶证上的所有人");
        type(upload, R.id.formOwner, "张三");
        ok(upload, "请选择车辆类型");
        // the vehicle type picker hands back the chosen name
        upload.findViewById(R.id.formCarType).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(upload).getNextStartedActivityForResult();
        assertTrue(nextStarted().getComponent().getClassName().endsWith("SelectCarTypeActivity"));
        // The picker is not run. The upload page instead receives RESULT_OK with a name extra,
        // which is how the picker returns its choice.
        shadowOf(upload).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("name", "重型半挂牵引车"));
        idle(100);
        ok(upload, "上传成功");

        JSONObject licence = stored(phone, "carLicense");
        assertEquals("苏A10001", licence.getString("plateNo"));
        assertEquals("重型半挂牵引车", licence.getString("vehicleModel"));
        // yearCarefulUrl holds the third photo's uploaded address.
        assertTrue(licence.getString("yearCarefulUrl").startsWith("http"));
        // Once it is under review, the same row opens the info page instead of the upload form.
        row(page, R.id.viewSelect1, R.id.textStatus1, "审核中");
        LicenseCarInfoActivity info = follow(LicenseCarInfoActivity.class);
        waitFor(() -> info.getData() != null);
        withText(info, "证件正在审核中，请耐心等待结果");
        withText(info, "重型半挂牵引车");
    }

    @Test
    public void licenceInfoShowsReviewAndLicencesOfOthers() throws Exception {
        String phone = "13902310002";
        // the platform rejected the user's licence; another user's licence of the car passed
        JSONObject mine = new JSONObject().put("plateNo", "苏A10002").put("owner", "张三").put("vehicleModel", "重型货车")
                .put("auditStatus", 2).put("auditOpinion", "照片模糊").put("selfUpload", true).put("showable", true);
        String id = seedCar(phone, new JSONObject().put("auditStatus_carLicense", 5).put("carLicense", mine)
                .put("carLicenseOther", new JSONObject().put("plateNo", "苏A10002").put("auditStatus", 5).put("showable", true)));
        CarInfoActivity page = detail(phone, id);
        row(page, R.id.viewSelect1, R.id.textStatus1, "已认证");
        // The info page first shows the other user's licence and links to the user's own.
        LicenseCarInfoActivity other = follow(LicenseCarInfoActivity.class);
        waitFor(() -> other.getData() != null);
        tap(other, "证件由他人上传通过审核。点击查看我上传的证件");
        LicenseCarInfoActivity self = follow(LicenseCarInfoActivity.class);
        waitFor(() -> self.getData() != null);
        withText(self, "驳回原因：照片模糊");
        tap(self, "证件被驳回？重新上传");
        // Re-uploading opens the form pre-filled from the rejected licence, including its vehicle
        // model.
        LicenseCarUploadActivity upload = follow(LicenseCarUploadActivity.class);
        withText(upload, "重型货车");

        // another's licence the user may not see: the limit dialog leads to the user's own
        JSONObject expired = new JSONObject(mine.toString()).put("auditStatus", 3);
        // showable false on the other upload is what makes the info page show the limit dialog.
        JSONObject car = new JSONObject().put("carLicense", expired).put("carLicenseOther", new JSONObject().put("showable", false));
        String id2 = seedCar(phone, car.put("auditStatus_carLicense", 5));
        // Opened by route from the detail page rather than through a row, because this second
        // car's detail is never loaded.
        LicenseCarInfoActivity hidden = open(page, "licenseCarInfo?id=" + id2);
        waitFor(() -> hidden.getData() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.buttonToMyLicense).getVisibility());
        dialog.findViewById(R.id.buttonToMyLicense).performClick();
        LicenseCarInfoActivity own = follow(LicenseCarInfoActivity.class);
        waitFor(() -> own.getData() != null);
        withText(own, "该证件已过期，请重新上传");
    }

    @Test
    public void transportCertificateUploadAndReupload() throws Exception {
        String phone = "13902310003";
        CarInfoActivity page = detail(phone, seedCar(phone, new JSONObject()));
        row(page, R.id.viewSelect2, R.id.textStatus2, "未上传");
        LicenseTransportUploadActivity upload = follow(LicenseTransportUploadActivity.class);
        ok(upload, "请上传道路运输证照片");
        pickPhoto(upload, R.id.imageUpload);
        // The transport certificate needs one photo and the code. The stored record is then
        // checked for the photo's address.
        type(upload, R.id.formLicenseCode, "320100001");
        ok(upload, "上传成功");
        assertTrue(stored(phone, "carTransportlicense").getString("imgUrl").startsWith("http"));
        row(page, R.id.viewSelect2, R.id.textStatus2, "审核中");
        LicenseTransportInfoActivity info = follow(LicenseTransportInfoActivity.class);
        waitFor(() -> info.getData() != null);
        withText(info, "证件正在审核中，请耐心等待结果");
        tap(info, "信息有误？重新上传");
        LicenseTransportUploadActivity again = follow(LicenseTransportUploadActivity.class);
        // The re-upload form is pre-filled with the stored photo address.
        assertTrue(((KtImageView) again.findViewById(R.id.imageUpload)).getDisplayString().startsWith("http"));
    }

    @Test
    public void operatingPermitUploadThenPaperTransportCertificate() throws Exception {
        String phone = "13902310004";
        CarInfoActivity page = detail(phone, seedCar(phone, new JSONObject()));
        row(page, R.id.viewSelect3, R.id.textStatus3, "未上传");
        LicenseOperationUploadActivity upload = follow(LicenseOperationUploadActivity.class);
        ok(upload, "请上传道路运输经营许可证");
        pickPhoto(upload, R.id.imageUpload1);
        ok(upload, "上传成功");
        assertTrue(stored(phone, "carOperatinglicense").getString("imgUrl").startsWith("http"));
        row(page, R.id.viewSelect3, R.id.textStatus3, "审核中");
        LicenseOperationInfoActivity info = follow(LicenseOperationInfoActivity.class);
        waitFor(() -> info.getData() != null);
        tap(info, "信息有误？重新上传");
        // no permit: the paper transport certificate instead
        LicenseOperationUploadActivity paper = follow(LicenseOperationUploadActivity.class);
        // The paper option switches the form to the second image slot and its own prompt.
        tap(paper, "没有经营许可证？上传道路运输证");
        ok(paper, "请上传道路运输证照片");
        pickPhoto(paper, R.id.imageUpload2);
        ok(paper, "上传成功");
        // The paper upload replaces the permit stored earlier. It is marked isPaper and put back
        // under review with auditStatus 1.
        JSONObject permit = stored(phone, "carOperatinglicense");
        assertTrue(permit.getBoolean("isPaper"));
        assertEquals(1, permit.getInt("auditStatus"));
    }

    @Test
    public void specialEquipmentLicencesUpload() throws Exception {
        String phone = "13902310005";
        // the car's vehicle licence is under review
        CarInfoActivity page = detail(phone, seedCar(phone, new JSONObject().put("auditStatus_carLicense", 1)
                .put("carLicense", new JSONObject().put("vehicleModel", "重型货车").put("auditStatus", 1))));
        row(page, R.id.viewSelect4, R.id.textStatus4, "未上传");
        LicenseSpecialUploadActivity upload = follow(LicenseSpecialUploadActivity.class);
        ok(upload, "请上传特种设备使用标志（加气证）");
        pickPhoto(upload, R.id.imageUpload1);
        ok(upload, "请上传特种设备使用登记证（钢瓶证）");
        pickPhoto(upload, R.id.imageUpload2);
        ok(upload, "上传成功");
        JSONObject licence = stored(phone, "carSpecialequipment");
        assertTrue(licence.getString("registrationImgUrl").startsWith("http"));
        assertFalse(licence.has("vehicleModel"));
        row(page, R.id.viewSelect4, R.id.textStatus4, "审核中");
        LicenseSpecialInfoActivity info = follow(LicenseSpecialInfoActivity.class);
        waitFor(() -> info.getData() != null);
        withText(info, "证件正在审核中，请耐心等待结果");
    }
}
