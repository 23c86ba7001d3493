/*
 * Robolectric tests that drive a ship's three certificate flows from start to finish. Each test
 * logs in, opens the detail of a ship seeded into StandInServer, taps one certificate row and
 * fills its upload form. It then checks both what StandInServer stored and what the detail and
 * info pages show afterwards. All three tests share detail, row and stored, and each uses its own
 * phone so its seeded ship and records stay apart. row must be given the status text the row is
 * expected to show, because it waits for that text before tapping.
 */
package com.ld.item_car.ui.car3.license;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.follow;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.ok;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.pickPhoto;
import static com.ld.technology.station.AppSteps.tap;
import static com.ld.technology.station.AppSteps.type;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ld.item_car.R;
import com.ld.item_car.ui.car3.Car3InfoActivity;
import com.lorsator.ktui.KtImageView;
import com.lorsator.ktui.custom.KtFormEditView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/** A ship's certificates from the ship detail: upload, review status, re-upload. */
@RunWith(RobolectricTestRunner.class)
public class ShipLicenseJobsTest {

    /** Logs in and opens the detail of the user's ship (as the ship lists do). */
    private static Car3InfoActivity detail(String phone) throws Exception {
        agreed();
        // seed returns the new ship's id, which becomes the id query parameter of the car3Info
        // route below; the ship belongs to phone, so stored can later find its record by the same
        // phone.
        String id = StandInServer.seed("transShips", phone, new JSONObject().put("shipName", "苏宁航888")
                .put("imo", "CN20180001").put("owner", "张三").put("grossTonnage", "1200").put("usable", true));
        Car3InfoActivity page = open(loginByCode(phone), "car3Info?id=" + id);
        // viewSelect turning visible marks the detail as loaded; callers only tap rows after this.
        waitFor(() -> page.findViewById(R.id.viewSelect).getVisibility() == View.VISIBLE);
        return page;
    }

    /** Back on the detail (it reloads when shown again), taps the certificate row. */
    private static void row(Car3InfoActivity page, int row, int status, String text) {
        // Pausing and then resuming the page makes it reload, so a status that an upload changed
        // on StandInServer reaches the row; without it the row keeps its old text and the wait
        // below times out.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
        // Waiting for the expected status before the click makes the tap open the page that
        // matches it, e.g. the upload page for 未上传 and the info page for 审核中.
        waitFor(() -> withText(page.findViewById(status), text) != null);
        page.findViewById(row).performClick();
    }

    private static JSONObject stored(String phone, String kind) throws Exception {
        // Takes the first transShips record of the phone, which is the single ship seeded by
        // detail; getJSONObject throws if that certificate kind was never stored, so a missing
        // upload fails here.
        return StandInServer.records("transShips", phone).get(0).getJSONObject(kind);
    }

    @Test
    public void shipBookUploadIsStoredUnderReviewAndReuploaded() throws Exception {
        String phone = "13902410001";
        Car3InfoActivity page = detail(phone);
        row(page, R.id.viewSelect1, R.id.textStatus1, "未上传");
        ShipBookUploadActivity upload = follow(ShipBookUploadActivity.class);
        // Each ok names the prompt expected while the next field is still empty, and that field is
        // filled right after, so these steps follow the order in which the form checks its fields
        // and end with 上传成功.
        ok(upload, "请上传船舶簿第一页照片");
        pickPhoto(upload, R.id.imageUpload1);
        ok(upload, "请上传船舶簿第四页照片");
        pickPhoto(upload, R.id.imageUpload4);
        ok(upload, "请输入船名");
        type(upload, R.id.formShipName, "苏宁航888");
        ok(upload, "请输入船舶识别号");
        type(upload, R.id.formShipNo, "CN20180001");
        ok(upload, "请输入船检登记号");
        type(upload, R.id.formOfficialNo, "2018A0001");
        ok(upload, "请输入所有人");
        type(upload, R.id.formShipOwner, "张三");
        ok(upload, "上传成功");

        JSONObject book = stored(phone, "shipBook");
        // oficialNo keeps the stored key's spelling; the value is what formOfficialNo was typed
        // with.
        assertEquals("2018A0001", book.getString("oficialNo"));
        // Both photo fields must hold http addresses, so the photos were uploaded before the
        // record was saved.
        assertTrue(book.getString("imgUrl").startsWith("http"));
        assertTrue(book.getString("backImgUrl").startsWith("http"));
        // After the upload the same row must read 审核中, and the tap now leads to the info page
        // instead of the upload page.
        row(page, R.id.viewSelect1, R.id.textStatus1, "审核中");
        ShipBookInfoActivity info = follow(ShipBookInfoActivity.class);
        // getData is polled until the info page has its record, so the text checks below run on
        // loaded data.
        waitFor(() -> info.getData() != null);
        withText(info, "证件正在审核中，请耐心等待结果");
        withText(info, "2018A0001");
        // Re-upload reopens the upload form filled from the stored record: the registration number
        // in its field and the fourth-page photo shown by its http address.
        tap(info, "信息有误？重新上传");
        ShipBookUploadActivity again = follow(ShipBookUploadActivity.class);
        assertEquals("2018A0001", ((KtFormEditView) again.findViewById(R.id.formOfficialNo)).getString());
        assertTrue(((KtImageView) again.findViewById(R.id.imageUpload4)).getDisplayString().startsWith("http"));
    }

    @Test
    public void nationalityCertificateUploadIsStoredAndUnderReview() throws Exception {
        String phone = "13902410002";
        Car3InfoActivity page = detail(phone);
        row(page, R.id.viewSelect2, R.id.textStatus2, "未上传");
        ShipNationUploadActivity upload = follow(ShipNationUploadActivity.class);
        ok(upload, "请上传船舶国籍证书照片");
        pickPhoto(upload, R.id.imageUpload);
        // Ship name and number are typed with no ok before them, so no prompt is checked for these
        // two; the next expected prompt is for the port of registry.
        type(upload, R.id.formShipName, "苏宁航888");
        type(upload, R.id.formShipNo, "CN20180001");
        ok(upload, "请输入船籍港");
        type(upload, R.id.formPortOf, "南京");
        ok(upload, "上传成功");
        // shipNationality holds this certificate, and portOfRegistry carries the text typed into
        // formPortOf.
        JSONObject nation = stored(phone, "shipNationality");
        assertEquals("南京", nation.getString("portOfRegistry"));
        assertTrue(nation.getString("imgUrl").startsWith("http"));
        row(page, R.id.viewSelect2, R.id.textStatus2, "审核中");
        ShipNationInfoActivity info = follow(ShipNationInfoActivity.class);
        waitFor(() -> info.getData() != null);
        withText(info, "证件正在审核中，请耐心等待结果");
        withText(info, "南京");
    }

    @Test
    public void operatingPermitUploadIsStoredAndUnderReview() throws Exception {
        String phone = "13902410003";
        Car3InfoActivity page = detail(phone);
        row(page, R.id.viewSelect3, R.id.textStatus3, "未上传");
        ShipOperateUploadActivity upload = follow(ShipOperateUploadActivity.class);
        ok(upload, "请上传船舶运营许可证照片");
        pickPhoto(upload, R.id.imageUpload);
        type(upload, R.id.formShipName, "苏宁航888");
        ok(upload, "请输入船舶经营人");
        type(upload, R.id.formOperator, "张三");
        type(upload, R.id.formOperatorNo, "交32010001");
        ok(upload, "上传成功");
        // shipTrading holds the operating permit; the text of formOperatorNo is stored as
        // operatorUserNo.
        JSONObject permit = stored(phone, "shipTrading");
        assertEquals("交32010001", permit.getString("operatorUserNo"));
        assertTrue(permit.getString("imgUrl").startsWith("http"));
        row(page, R.id.viewSelect3, R.id.textStatus3, "审核中");
        ShipOperateInfoActivity info = follow(ShipOperateInfoActivity.class);
        waitFor(() -> info.getData() != null);
        withText(info, "证件正在审核中，请耐心等待结果");
        withText(info, "交32010001");
    }
}
