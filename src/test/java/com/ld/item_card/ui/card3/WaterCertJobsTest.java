package com.ld.item_card.ui.card3;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.follow;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.lastToast;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.tap;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ld.item_card.R;
import com.lorsator.ktui.custom.KtFormEditView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import server.StandInServer;

/** Water certificates (jobs 112-114): crew members, the crew competency certificate and its claim. */
@RunWith(RobolectricTestRunner.class)
public class WaterCertJobsTest {

    /** The water certificates page of a user logged in through the app. */
    private Activity license3(String phone, boolean verified) throws Exception {
        agreed();
        StandInServer.user(phone).put("name", "李四").put("isVerify", verified).put("transTypeCode", 3).put("transTypeTitle", "水路运输");
        Activity page = open(loginByCode(phone), "license3");
        waitFor(() -> page.findViewById(R.id.viewParent2).isShown());
        idle(1300);
        return page;
    }

    static void type(Activity page, int id, String text) {
        ((KtFormEditView) page.findViewById(id)).getEditTextView().setText(text);
    }

    static List<?> rows(Activity page) {
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) page.findViewById(R.id.recyclerView)).getAdapter()).getData();
    }

    /** The photo picker hands back a picture, as the album would. */
    static void pickPhoto(Activity page) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(com.lorsator.camera.R.id.buttonAlbum).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        File photo = new File(page.getCacheDir(), "cert.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    static void confirm(String button) {
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button).performClick();
        idle(100);
    }

    @Test
    public void crewMemberIsAddedEditedAndDeleted() throws Exception {
        String phone = "13900070001";
        Activity page = license3(phone, true);
        assertEquals("船长证件列表", ((android.widget.TextView) withText(page, "船长证件列表")).getText().toString());
        tap(page, "他人");
        tap(page, "添加用户");
        Card3AddActivity add = follow(Card3AddActivity.class);
        type(add, R.id.formName, "王五");
        type(add, R.id.formIdCard, "420102199001011234");
        tap(add, "确定");
        waitFor(() -> "添加成功".equals(lastToast()));
        JSONObject person = StandInServer.records("people", phone).get(0);
        assertEquals("王五", person.getString("name"));

        Activity list = page;
        waitFor(() -> rows(list).size() == 1);
        idle(200);
        withText(page, "王五");
        tap(page, "编辑");
        Card3AddActivity edit = follow(Card3AddActivity.class);
        assertEquals("420102199001011234", ((KtFormEditView) edit.findViewById(R.id.formIdCard)).getString());
        type(edit, R.id.formName, "王五一");
        tap(edit, "确认修改");
        waitFor(() -> "修改成功".equals(lastToast()));
        assertEquals("王五一", StandInServer.records("people", phone).get(0).getString("name"));

        tap(page, "删除");
        confirm("确定删除");
        waitFor(() -> rows(list).isEmpty());
        assertTrue(StandInServer.records("people", phone).isEmpty());
    }

    @Test
    public void crewMemberWithoutIdNumberIsNotSent() throws Exception {
        String phone = "13900070002";
        Activity page = license3(phone, true);
        tap(page, "他人");
        tap(page, "添加用户");
        Card3AddActivity add = follow(Card3AddActivity.class);
        type(add, R.id.formName, "王五");
        tap(add, "确定");
        assertEquals("请输入身份证号", lastToast());
        assertTrue(StandInServer.records("people", phone).isEmpty());
    }

    @Test
    public void ownCrewCertificateIsUploadedAndWaitsForReview() throws Exception {
        String phone = "13900070003";
        Activity page = license3(phone, true);
        page.findViewById(R.id.viewItem2).performClick();
        ShipCertifyUploadActivity upload = follow(ShipCertifyUploadActivity.class);
        idle(300);
        upload.findViewById(R.id.imageUpload).performClick();
        pickPhoto(upload);
        waitFor(() -> !((com.lorsator.ktui.KtImageView) upload.findViewById(R.id.imageUpload)).getDisplayString().isEmpty());
        type(upload, R.id.formLicenseCode, "CY2024001");
        tap(upload, "确定");
        waitFor(() -> "上传成功".equals(lastToast()));
        JSONObject cert = StandInServer.records("shipCrews", phone).get(0);
        assertEquals("CY2024001", cert.getString("certNo"));
        assertTrue(cert.getString("imgUrlName").contains("/upload/"));

        page = open(upload, "license3");
        Activity again = page;
        waitFor(() -> withText(again.getWindow().getDecorView(), "审核中") != null);
        withText(page, "CY2024001");
    }

    @Test
    public void crewCertificateWithoutPhotoIsNotSent() throws Exception {
        String phone = "13900070004";
        Activity page = license3(phone, true);
        page.findViewById(R.id.viewItem2).performClick();
        ShipCertifyUploadActivity upload = follow(ShipCertifyUploadActivity.class);
        type(upload, R.id.formLicenseCode, "CY2024001");
        tap(upload, "确定");
        assertEquals("请上传内河船舶船员适任证书照片", lastToast());
        assertTrue(StandInServer.records("shipCrews", phone).isEmpty());
    }

    @Test
    public void unverifiedUserCannotOpenTheCrewCertificate() throws Exception {
        Activity page = license3("13900070005", false);
        page.findViewById(R.id.viewItem2).performClick();
        idle(100);
        assertEquals("未进行实名认证，请先上传身份证", lastToast());
    }

    @Test
    public void certificateAnotherUploadedIsClaimed() throws Exception {
        String phone = "13900070006";
        agreed();
        StandInServer.seed("shipCrews", phone, new JSONObject().put("claimIDStr", "c7").put("claimState", 1).put("auditStatus", 5)
                .put("selfUpload", false).put("isSelf", true).put("shipCrewName", "李四").put("certNo", "CY7"));
        Activity page = license3(phone, true);
        waitFor(() -> withText(page.getWindow().getDecorView(), "待认领") != null);
        page.findViewById(R.id.viewItem2).performClick();
        ShipCertifyInfoActivity info = follow(ShipCertifyInfoActivity.class);
        waitFor(() -> withText(info.getWindow().getDecorView(), "CY7") != null);
        tap(info, "认领");
        confirm("确认");
        waitFor(() -> "认领成功".equals(lastToast()));
        assertEquals(2, StandInServer.records("shipCrews", phone).get(0).getInt("claimState"));
    }
}
