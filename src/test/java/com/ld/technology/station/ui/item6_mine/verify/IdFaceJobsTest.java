/*
 * Exercises ID card upload, face verification and the road and water verification progress pages.
 * Users are created in StandInServer either bare through main or already holding an ID card
 * through withCard, and pages are opened by route. Photo picking goes through
 * AppSteps.pickFromAlbum, after which the intents it started are drained. The face result is set
 * by the static ZIMFacade.pass and put back to failing after every test, which the failure test
 * relies on. The 确定 button keeps a 1.2 s wall-clock repeat guard, so ok sleeps before each tap.
 */
package com.ld.technology.station.ui.item6_mine.verify;

import static com.ld.technology.station.AppSteps.pickFromAlbum;
import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.follow;
import static com.ld.technology.station.AppSteps.nextStarted;
import static com.ld.technology.station.AppSteps.lastToast;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.tap;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.TextView;

import com.alipay.face.api.ZIMFacade;
import com.ld.technology.station.R;
import com.lorsator.ktui.KtImageView;
import com.lorsator.ktui.custom.KtFormEditView;
import com.tencent.qcloud.tuicore.dao.SpCache;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import server.StandInServer;

/** ID card upload, face verification and the verification progress pages. */
@RunWith(RobolectricTestRunner.class)
public class IdFaceJobsTest {

    @After
    public void faceFailsAgain() {
        // Resets the face result so that a pass set in one test cannot carry into the next.
        ZIMFacade.pass(false);
    }

    private static Activity main(String phone) throws Exception {
        agreed();
        StandInServer.user(phone);
        return loginByCode(phone);
    }

    /** A user whose ID card the platform holds (uploaded earlier), verified or not. */
    private static Activity withCard(String phone, boolean verified) throws Exception {
        agreed();
        // Stores card fields on the server as an earlier upload would, with isVerify chosen by the
        // caller. The face page masks the name held here.
        StandInServer.user(phone).put("personalCardImgPositive", "/upload/front.png").put("personalCardImgBack", "/upload/back.png")
                .put("name", "李四").put("personalCardName", "李四").put("personalCard", "320102199001011234")
                .put("personalCardValidityEnd", "2036-05-20").put("isVerify", verified);
        return loginByCode(phone);
    }

    /** Taps the photo, picks "album" and hands back a picture as the photo picker would. */
    private static void pickPhoto(Activity page, int image) throws Exception {
        page.findViewById(image).performClick();
        pickFromAlbum(page);
        // A non-empty display string on the image view shows that the picked picture has been set.
        waitFor(() -> !((KtImageView) page.findViewById(image)).getDisplayString().isEmpty());
        // Draining the started intents means a later nextStarted call does not see the picker's.
        for (Intent i = nextStarted(); i != null; i = nextStarted()) ; // the picker app has closed
    }

    /** Taps 确定 past its 1.2 s repeat guard (on the wall clock), as a user taps again. */
    private static void ok(Activity page) throws InterruptedException {
        // Sleeping 1250 ms leaves a 50 ms margin over the guard.
        Thread.sleep(1250);
        tap(page, "确定");
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void uploadedIdCardIsStoredAndTheFacePageAsksForItsOwner() throws Exception {
        String phone = "13900040001";
        Activity page = open(main(phone), "idCardUpload");
        pickPhoto(page, R.id.imageUpload1);
        pickPhoto(page, R.id.imageUpload2);
        ((KtFormEditView) page.findViewById(R.id.formName)).setText("王小明");
        ((KtFormEditView) page.findViewById(R.id.formIdCard)).setText("110101199203041234");
        page.findViewById(R.id.formExpDate).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(com.lorsator.picker.R.id.pickerDate)).updateDate(2036, 4, 20);
        // The picker's month is zero-based, so the month index passed above is one less than the
        // month checked on the server below.
        picker.findViewById(com.lorsator.picker.R.id.pickerOk).performClick();
        ok(page);

        FaceVerifyActivity face = follow(FaceVerifyActivity.class);
        waitFor(() -> face.findViewById(R.id.buttonOk).isEnabled());
        // The name is masked to its last character: a three-character name shows two asterisks,
        // and face shows one asterisk for a two-character name.
        assertEquals("确认**明本人操作", text(face, R.id.textName));
        JSONObject user = StandInServer.user(phone);
        assertEquals("110101199203041234", user.getString("personalCard"));
        assertEquals("2036-05-20", user.getString("personalCardValidityEnd"));
        // The stored paths point into /upload/.
        assertTrue(user.getString("personalCardImgPositive").contains("/upload/"));
        assertTrue(user.getString("personalCardImgBack").contains("/upload/"));
    }

    @Test
    public void eachMissingIdCardFieldGivesItsToast() throws Exception {
        Activity page = open(main("13900040002"), "idCardUpload");
        // Each ok reports the first missing field in page order: front photo, back photo, name, ID
        // number, then expiry date. The test fills one field before each next tap.
        ok(page);
        assertEquals("请上传身份证人像面", lastToast());
        pickPhoto(page, R.id.imageUpload1);
        ok(page);
        assertEquals("请上传身份证国徽面", lastToast());
        pickPhoto(page, R.id.imageUpload2);
        ok(page);
        assertEquals("请输入身份证上的姓名", lastToast());
        ((KtFormEditView) page.findViewById(R.id.formName)).setText("王小明");
        ok(page);
        assertEquals("请输入身份证上的身份证号", lastToast());
        ((KtFormEditView) page.findViewById(R.id.formIdCard)).setText("110101199203041234");
        ok(page);
        assertEquals("请选择身份证上的有效期至", lastToast());
        // None of the refused saves reached the server.
        assertTrue(StandInServer.user("13900040002").optString("personalCard").isEmpty());
    }

    private static FaceVerifyActivity face(String phone) throws Exception {
        FaceVerifyActivity face = open(withCard(phone, false), "faceVerify");
        // The button is enabled only once the page has loaded the card holder's name.
        waitFor(() -> face.findViewById(R.id.buttonOk).isEnabled());
        assertEquals("确认*四本人操作", text(face, R.id.textName));
        face.findViewById(R.id.buttonOk).performClick();
        return face;
    }

    @Test
    public void aFaceThatFailsLeavesTheUserUnverified() throws Exception {
        String phone = "13900040003";
        face(phone);
        waitFor(() -> "验证失败".equals(lastToast()));
        // Both the server and the local SpCache keep the user unverified.
        assertFalse(StandInServer.user(phone).getBoolean("isVerify"));
        assertFalse(SpCache.INSTANCE.isVerify());
    }

    @Test
    public void aPassedFaceMarksTheUserVerified() throws Exception {
        String phone = "13900040004";
        ZIMFacade.pass(true);
        face(phone);
        // On a pass, a dialog confirms completion, and the server and SpCache both record the user
        // as verified.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "实名认证已完成") != null);
        assertTrue(StandInServer.user(phone).getBoolean("isVerify"));
        assertTrue(SpCache.INSTANCE.isVerify());
    }

    @Test
    public void roadProgressCountsWhatTheUserHasAndShowsTheMenu() throws Exception {
        String phone = "13900040005";
        Activity main = withCard(phone, true);
        StandInServer.seed("bankCards", phone, new JSONObject().put("bankName", "工商银行"));
        Activity page = open(main, "identityVerify?type=1");
        // With a verified card and one seeded bank card, the road page counts 2 of its 5 items.
        waitFor(() -> "2/5".equals(text(page, R.id.textIndex)));
        withText(page, "司机认证");
        withText(page, "姓名：李四");
        withText(page, "已认证");
        withText(page, "银行卡数量：1张");
        withText(page, "去添加");
    }

    @Test
    public void anUnverifiedCardAsksForTheFaceBeforeOtherCertificates() throws Exception {
        Activity page = open(withCard("13900040006", false), "identityVerify?type=2");
        // An unverified card counts none of 3 items and shows as 审核中. The other certificate
        // entries are blocked until the face check is done.
        waitFor(() -> "0/3".equals(text(page, R.id.textIndex)));
        withText(page, "审核中");
        tap(page, "本人车辆");
        assertEquals("未完成实名认证，请进行人脸识别", lastToast());
    }

    @Test
    public void waterProgressCountsWhatTheUserHasAndShowsTheMenu() throws Exception {
        String phone = "13900040007";
        Activity main = withCard(phone, true);
        StandInServer.seed("selfShips", phone, new JSONObject().put("shipName", "江海1号"));
        Activity page = open(main, "identity3Verify?type=2");
        // A verified card plus one seeded ship gives 2 of 3 on the water page.
        waitFor(() -> "2/3".equals(text(page, R.id.textIndex)));
        withText(page, "船主认证");
        withText(page, "已添加1艘船");
    }
}
