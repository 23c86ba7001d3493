/*
 * Robolectric tests that drive the car-owner certification pages the way a user would, then check
 * both the screen and the car record StandInServer keeps for the user's phone. login seeds the
 * user and one car whose id is the phone plus "c", then signs in. upload opens the upload page for
 * that id and waits for its content. code fetches a fresh SMS code, and promise feeds back the
 * agreement page's result. Each test uses its own phone number, so its seeded user and cars are
 * kept apart from the other tests' records. The ok calls are ordered to match the order in which
 * the page rejects incomplete input.
 */
package com.ld.item_car.ui.car.owner;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.follow;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.lastToast;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.ok;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.pickFromAlbum;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.waitForStarted;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ld.item_car.R;
import com.ld.library.view.post.PostImageView;
import com.lorsator.ktui.KtImageView;
import com.lorsator.ktui.custom.KtFormEditView;
import com.lorsator.ktui.custom.KtFormRadioView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.StandInServer;

/** Car owner certification: upload (self / affiliated), invitation, info, the message link. */
@RunWith(RobolectricTestRunner.class)
public class CarOwnerJobsTest {

    /** Logs in with a car of the user (ownerType as the platform set it, and fields); returns the logged-in page. */
    private static Activity login(String phone, JSONObject car) throws Exception {
        // agreed() runs before any seeding, and loginByCode comes last, so the session starts with
        // the user's name and car already on the server.
        agreed();
        StandInServer.user(phone).put("name", "张三").put("transTypeCode", 1);
        // JSONObject.put returns the same object, so the base fields are added to the caller's
        // car. The test's own fields (ownerType, carOwner) therefore stay in the seeded record.
        // The id phone + "c" is the one that upload, car and the route strings build again.
        StandInServer.seed("transCars", phone, car.put("id", phone + "c").put("plateNo", "苏BHF8233").put("plateColor", 1)
                .put("vehicleTypeID", 47).put("owner", "张三").put("tonnage", 18).put("vehicleLength", "9.6m"));
        return loginByCode(phone);
    }

    /** Opens the upload page as the car detail's owner row does, after the car's base data arrived. */
    private static CarOwnerUploadActivity upload(Activity from, String phone) throws Exception {
        // The route carries the same id that login gave the car, so the page loads the seeded
        // record.
        CarOwnerUploadActivity page = open(from, "carOwnerUpload?id=" + phone + "c");
        // viewContent1 turning visible is the signal that the car's data has arrived. Without this
        // wait, the checks that follow could run against an empty page.
        waitFor(() -> page.findViewById(R.id.viewContent1).getVisibility() == View.VISIBLE);
        return page;
    }

    private static JSONObject car(String phone) throws Exception {
        // get(0) is the first transCars record of the phone, which these tests expect to be the
        // car seeded by login, even when more cars are seeded afterwards.
        return StandInServer.records("transCars", phone).get(0);
    }

    /** Taps 确定 past the button's 1.2 s guard against double taps and waits for the toast. */
    /** Gets the code sent to the user's phone and types it. */
    private static void code(Activity page, String phone) {
        // The code sent before the tap is remembered so the wait ends only on a newly sent one. A
        // code left from an earlier request would otherwise pass at once. Before the first request
        // it is null, and the null check comes before equals.
        String before = StandInServer.lastSmsCode(phone);
        withText(page, "获取验证码").performClick();
        waitFor(() -> StandInServer.lastSmsCode(phone) != null && !StandInServer.lastSmsCode(phone).equals(before));
        ((KtFormEditView) page.findViewById(com.tencent.qcloud.tuicore.R.id.formVerifyCode)).setText(StandInServer.lastSmsCode(phone));
    }

    /** Opens 《电子承诺书》 and hands back its result as the page does once read to the end and agreed. */
    private static void promise(CarOwnerUploadActivity page) throws Exception {
        // Waits 1250 ms before tapping, as the other delayed taps in these tests do.
        Thread.sleep(1250);
        page.findViewById(R.id.buttonProtocol).performClick();
        idle(100);
        // Intents started for a result are popped in order until one whose class name ends with
        // ProtocolActivity. Any other pages the tap started are skipped.
        Intent read = shadowOf(page).getNextStartedActivityForResult().intent;
        while (!read.getComponent().getClassName().endsWith("ProtocolActivity")) read = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("《电子承诺书》", read.getStringExtra("name"));
        // Sends RESULT_OK with no data back to the page as the agreement page's answer. That marks
        // the promise as agreed, so the next ok no longer stops at the protocol check.
        shadowOf(page).receiveResult(read, Activity.RESULT_OK, null);
        idle(100);
    }

    /**
     * The month is zero-based, as DatePicker.updateDate expects. For example, (2026, 0, 1) is
     * stored as "2026-01-01" and (2028, 11, 31) as "2028-12-31", which the affiliated test
     * asserts.
     */
    private static void pickDate(Activity page, int form, int year, int month, int day) {
        page.findViewById(form).performClick();
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(com.lorsator.picker.R.id.pickerDate)).updateDate(year, month, day);
        // The dialog's ok button commits the date to the form, while updateDate alone only moves
        // the picker.
        ShadowDialog.getLatestDialog().findViewById(com.lorsator.picker.R.id.pickerOk).performClick();
    }

    @Test
    public void selfOwnerUploadsTheRegistrationCertificate() throws Exception {
        String phone = "13902320001";
        Activity main = login(phone, new JSONObject().put("ownerType", 0));
        CarOwnerUploadActivity page = upload(main, phone);
        withText(page, "本人认证");
        withText(page, "所有人：张三");
        // Robolectric's drawable shadow reports the resource a background was created from, so
        // this checks that the empty slot shows its default image.
        assertEquals("the slot shows its placeholder", R.mipmap.img_carowner_self1_def,
                shadowOf(page.findViewById(R.id.imageUpload11).getBackground()).getCreatedFromResId());
        page.findViewById(R.id.imageUpload11).performClick();
        pickFromAlbum(page);
        page.findViewById(R.id.imageUpload12).performClick();
        pickFromAlbum(page);
        // A URL starting with "http" means the second image's upload finished, so ok can submit
        // it.
        waitFor(() -> ((KtImageView) page.findViewById(R.id.imageUpload12)).getUrlString().startsWith("http"));
        // With both images in place, the page first asks for the code, then for the agreement,
        // then succeeds; each ok fills only the gap the previous one named.
        ok(page, "请输入验证码");
        code(page, phone);
        ok(page, "请阅读并勾选协议");
        promise(page);
        ok(page, "上传成功");

        // A successful self upload stores carOwner with type 0 and auditStatus 1; imgUrls index 1
        // is the second slot's uploaded image.
        JSONObject owner = car(phone).getJSONObject("carOwner");
        assertEquals(0, owner.getInt("type"));
        assertEquals(1, owner.getInt("auditStatus"));
        assertTrue(owner.getJSONArray("imgUrls").getString(1).startsWith("http"));
        CarOwnerInfoActivity info = open(main, "carOwnerInfo?id=" + phone + "c&type=0");
        // The review notice arrives asynchronously, so the whole decor view is polled for it.
        waitFor(() -> withText(info.getWindow().getDecorView(), "证件正在审核中，请耐心等待结果") != null);
        withText(info, "机动车登记证书");
    }

    @Test
    public void affiliatedOwnerNeedsAgreementDatesAndTheRightCode() throws Exception {
        String phone = "13902320002";
        CarOwnerUploadActivity page = upload(login(phone, new JSONObject().put("ownerType", 1)), phone);
        withText(page, "挂靠认证");
        // For an affiliated owner the page asks, in order, for the agreement image, the start
        // date, the end date, then the code and promise.
        ok(page, "请上传挂靠协议");
        ((RecyclerView) page.findViewById(R.id.viewPost2).findViewById(com.ld.library.R.id.recyclerView)).getChildAt(0).performClick();
        idle(100);
        pickFromAlbum(page);
        waitFor(() -> ((PostImageView) page.findViewById(R.id.viewPost2)).getData().length() == 1);
        ok(page, "请选择开始日期");
        pickDate(page, R.id.formStartDate, 2026, 0, 1);
        ok(page, "请选择结束日期");
        pickDate(page, R.id.formEndDate, 2028, 11, 31);
        ((KtFormRadioView) page.findViewById(R.id.formDateType)).selectCode("0", true);
        ((KtFormEditView) page.findViewById(com.tencent.qcloud.tuicore.R.id.formVerifyCode)).setText("000000");
        promise(page);
        // A wrong code is rejected only after every local check passes, and isNull confirms that
        // no carOwner key was written.
        ok(page, "验证码错误");
        assertTrue(car(phone).isNull("carOwner"));
        code(page, phone);
        ok(page, "上传成功");

        JSONObject owner = car(phone).getJSONObject("carOwner");
        // The stored record keeps the date type as the string "0" and the picked dates in
        // yyyy-MM-dd form.
        assertEquals(1, owner.getInt("type"));
        assertEquals("0", owner.getString("dateType"));
        assertEquals("2026-01-01", owner.getString("beginDate"));
        assertEquals("2028-12-31", owner.getString("endDate"));
        assertEquals(1, owner.getJSONArray("imgUrls").length());
    }

    @Test
    public void theRealOwnerIsFoundByPhoneAndInvited() throws Exception {
        String phone = "13902320003", other = "13902320090";
        // The invited user needs a name on the server, because the search result shows it.
        StandInServer.user(other).put("name", "李四");
        Activity main = login(phone, new JSONObject().put("ownerType", 0));
        CarOwnerUploadActivity page = upload(main, phone);
        withText(page, "邀请认证");
        EditText search = page.findViewById(R.id.editSearch);
        // Seven digits are rejected with a toast before any search runs; the full eleven-digit
        // number then finds the user.
        search.setText("1390232");
        page.findViewById(R.id.buttonSearch).performClick();
        waitFor(() -> "请输入完整手机号".equals(lastToast()));
        search.setText(other);
        page.findViewById(R.id.buttonSearch).performClick();
        waitFor(() -> page.findViewById(R.id.viewResult).getVisibility() == View.VISIBLE);
        assertEquals("李四", ((TextView) page.findViewById(R.id.textResultName)).getText().toString());
        assertEquals("确定", ((TextView) page.findViewById(R.id.buttonResultConfirm)).getText().toString());
        // Tapping the result row sends the invitation, and the server records the invited phone in
        // the car's ownerInvited array.
        page.findViewById(R.id.viewItem).performClick();
        waitFor(() -> "邀请已发送".equals(lastToast()));
        assertEquals(other, car(phone).getJSONArray("ownerInvited").getString(0));

        // invited already: the result says so and a tap sends nothing
        CarOwnerUploadActivity again = upload(main, phone);
        ((EditText) again.findViewById(R.id.editSearch)).setText(other);
        // A second page for the same car finds the phone already in ownerInvited, so the result
        // button reads 已邀请 instead of 确定.
        again.findViewById(R.id.buttonSearch).performClick();
        waitFor(() -> "已邀请".contentEquals(((TextView) again.findViewById(R.id.buttonResultConfirm)).getText()));
    }

    @Test
    public void aRejectedAgreementShowsTheReasonAndCanBeUploadedAgain() throws Exception {
        String phone = "13902320004";
        // A rejected record (auditStatus 2) with canEdit true: the info page must show the opinion
        // and the end date and offer 重新上传.
        JSONObject owner = new JSONObject().put("type", 1).put("imgUrls", new JSONArray().put("/img/a.jpg")).put("auditStatus", 2)
                .put("auditOpinion", "协议不清晰").put("dateType", "0").put("beginDate", "2026-01-01").put("endDate", "2028-12-31").put("canEdit", true);
        Activity main = login(phone, new JSONObject().put("ownerType", 1).put("carOwner", owner));
        CarOwnerInfoActivity info = open(main, "carOwnerInfo?id=" + phone + "c&type=1");
        waitFor(() -> info.findViewById(R.id.viewContent).getVisibility() == View.VISIBLE);
        withText(info, "挂靠协议");
        withText(info, "驳回原因：协议不清晰");
        withText(info, "2028-12-31");
        Thread.sleep(1250);
        withText(info, "重新上传").performClick();
        // follow takes the page that the 重新上传 tap started, which must be the upload page,
        // prefilled with the stored image and start date.
        CarOwnerUploadActivity page = follow(CarOwnerUploadActivity.class);
        waitFor(() -> page.findViewById(R.id.viewContent1).getVisibility() == View.VISIBLE);
        assertEquals(1, ((PostImageView) page.findViewById(R.id.viewPost2)).getData().length());
        withText(page, "2026-01-01");
    }

    @Test
    public void theMessageLinkShowsTheTipsOrOpensUploadOrInfo() throws Exception {
        String phone = "13902320005";
        Activity main = login(phone, new JSONObject().put("ownerType", 1));
        // Two more cars are added for this user: the "t" car carries carOwnerTips, and the "i" car
        // already has a carOwner of type 1. The login car "c" has neither.
        StandInServer.seed("transCars", phone, new JSONObject().put("id", phone + "t").put("plateNo", "苏A12345").put("carOwnerTips", "该车辆已有车主认证"));
        StandInServer.seed("transCars", phone, new JSONObject().put("id", phone + "i").put("plateNo", "苏A54321")
                .put("carOwner", new JSONObject().put("type", 1).put("auditStatus", 1)));
        // For the tips car the status link only shows the tips text as a toast.
        com.lorsator.mvp.ext_app.LoeIntentKtKt.openIntent(main, "carOwnerStatus?id=" + phone + "t").start();
        waitFor(() -> "该车辆已有车主认证".equals(lastToast()));

        List<Intent> started = null;
        com.lorsator.mvp.ext_app.LoeIntentKtKt.openIntent(main, "carOwnerStatus?id=" + phone + "c").start();
        started = waitForStarted();
        // The newest started intent is taken, because the status link may start other pages first.
        Intent upload = started.get(started.size() - 1);
        assertEquals(CarOwnerUploadActivity.class.getName(), upload.getComponent().getClassName());
        assertTrue(upload.getBooleanExtra("isMessage", false));

        com.lorsator.mvp.ext_app.LoeIntentKtKt.openIntent(main, "carOwnerStatus?id=" + phone + "i").start();
        started = waitForStarted();
        Intent info = started.get(started.size() - 1);
        assertEquals(CarOwnerInfoActivity.class.getName(), info.getComponent().getClassName());
        // The info page gets the stored carOwner type, 1 here, and isMessage marks that it was
        // reached from the message link.
        assertEquals(1, info.getIntExtra("type", 0));
        assertTrue(info.getBooleanExtra("isMessage", false));
    }
}
