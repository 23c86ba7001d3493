/*
 * Robolectric tests for two pages: the water certificates page, opened through the license3 route,
 * and the 他人 tab of the road page. They cover adding, editing and deleting crew members, uploading
 * and claiming the crew competency certificate, and managing other people, including a chat
 * reminder and restoring from history. Each test logs in with its own phone and seeds
 * StandInServer where it needs earlier data. It drives the UI with taps and the local helpers
 * type, rows and confirm, then checks StandInServer's records and the list the page shows. Seeding
 * has to come before license3 or licenseOthers, because those log in and load the page.
 */
package com.ld.item_card.ui.card3;

import static com.ld.technology.station.AppSteps.pickFromAlbum;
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

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ld.item_card.R;
import com.ld.item_card.ui.card.CardAddActivity;
import com.ld.item_card.ui.card.CardOtherHistoryActivity;
import com.ld.library.view.LdSearchView;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.lorsator.ktui.custom.KtFormEditView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.StandInServer;

/**
 * Water certificates: crew members, the crew competency certificate and its claim; and the managed
 * people of the road certificates page: add with the licence photo, 提醒认领, remove, history and 还原.
 */
@RunWith(RobolectricTestRunner.class)
public class WaterCertJobsTest {

    /** The water certificates page of a user logged in through the app. */
    private Activity license3(String phone, boolean verified) throws Exception {
        agreed();
        // The user is updated before login; transTypeCode 3 goes with its title here, and verified
        // decides whether the ID card row ends at 已认证 or 去添加.
        StandInServer.user(phone).put("name", "李四").put("isVerify", verified).put("transTypeCode", 3).put("transTypeTitle", "水路运输");
        Activity page = open(loginByCode(phone), "license3");
        waitFor(() -> page.findViewById(R.id.viewParent2).isShown());
        // the menu first shows the cached answer (none yet), then the stand-in's (ID card row 已认证 when verified): tap that one
        waitFor(() -> (verified ? "已认证" : "去添加").contentEquals(((TextView) page.findViewById(R.id.textStatus1)).getText()));
        // Waits 1.3 s before the caller's first tap; the same pause comes before 移除 and 还原 further
        // down.
        idle(1300);
        return page;
    }

    /**
     * Sets the form's inner EditText directly, because this class does not import AppSteps.type;
     * the id must belong to a KtFormEditView or the cast throws.
     */
    static void type(Activity page, int id, String text) {
        ((KtFormEditView) page.findViewById(id)).getEditTextView().setText(text);
    }

    static List<?> rows(Activity page) {
        android.view.View add = page.findViewById(R.id.buttonAdd);
        // findViewById returns the first match it meets, so when buttonAdd is on screen the search
        // starts from its parent to reach the recyclerView beside it; otherwise the whole window
        // is searched.
        android.view.View root = add == null ? page.getWindow().getDecorView() : (android.view.View) add.getParent();
        // The adapter's data is read on each call, so waits that poll rows(...) see later loads;
        // the adapter must be a BaseQuickAdapter or the cast throws.
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) root.findViewById(R.id.recyclerView)).getAdapter()).getData();
    }

    static void confirm(String button) {
        // Looks up the button by its text in the most recent dialog, so call it right after that
        // dialog opens; idle(100) then gives the click's work time to run before the caller checks
        // results.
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
        // The first people record of this phone is the member just added, since the phone had none
        // before.
        JSONObject person = StandInServer.records("people", phone).get(0);
        assertEquals("王五", person.getString("name"));

        Activity list = page;
        // The page's list must refresh to one row once the add page reports success; idle(200)
        // then lets the row settle before its buttons are tapped.
        waitFor(() -> rows(list).size() == 1);
        idle(200);
        withText(page, "王五");
        tap(page, "编辑");
        Card3AddActivity edit = follow(Card3AddActivity.class);
        // The edit page comes back filled from the member, so the ID number stays while only the
        // name is changed.
        assertEquals("420102199001011234", ((KtFormEditView) edit.findViewById(R.id.formIdCard)).getString());
        type(edit, R.id.formName, "王五一");
        tap(edit, "确认修改");
        waitFor(() -> "修改成功".equals(lastToast()));
        assertEquals("王五一", StandInServer.records("people", phone).get(0).getString("name"));

        tap(page, "删除");
        // Deleting needs the dialog's confirmation; after it both the list and the stored records
        // must be empty.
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
        // With no ID number the form stops at this toast and nothing reaches StandInServer.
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
        // pickFromAlbum answers the picker opened by the photo tap; the wait then holds until the
        // view displays the picked photo.
        pickFromAlbum(upload);
        waitFor(() -> !((com.lorsator.ktui.KtImageView) upload.findViewById(R.id.imageUpload)).getDisplayString().isEmpty());
        type(upload, R.id.formLicenseCode, "CY2024001");
        tap(upload, "确定");
        waitFor(() -> "上传成功".equals(lastToast()));
        JSONObject cert = StandInServer.records("shipCrews", phone).get(0);
        assertEquals("CY2024001", cert.getString("certNo"));
        // The stored photo name contains /upload/, so the photo was uploaded before the
        // certificate was saved.
        assertTrue(cert.getString("imgUrlName").contains("/upload/"));

        // license3 is opened again from the upload page to get a fresh load; page is reassigned,
        // so the lambda needs the effectively final copy again.
        page = open(upload, "license3");
        Activity again = page;
        waitFor(() -> withText(again.getWindow().getDecorView(), "审核中") != null
                && withText(again.getWindow().getDecorView(), "CY2024001") != null);
    }

    @Test
    public void crewCertificateWithoutPhotoIsNotSent() throws Exception {
        String phone = "13900070004";
        Activity page = license3(phone, true);
        page.findViewById(R.id.viewItem2).performClick();
        ShipCertifyUploadActivity upload = follow(ShipCertifyUploadActivity.class);
        type(upload, R.id.formLicenseCode, "CY2024001");
        tap(upload, "确定");
        // Without a photo the submit stops at this prompt and no shipCrews record is written.
        assertEquals("请上传内河船舶船员适任证书照片", lastToast());
        assertTrue(StandInServer.records("shipCrews", phone).isEmpty());
    }

    @Test
    public void unverifiedUserCannotOpenTheCrewCertificate() throws Exception {
        Activity page = license3("13900070005", false);
        page.findViewById(R.id.viewItem2).performClick();
        idle(100);
        // For an unverified user the crew row only shows this toast; idle(100) lets it appear
        // first.
        assertEquals("未进行实名认证，请先上传身份证", lastToast());
    }

    @Test
    public void certificateAnotherUploadedIsClaimed() throws Exception {
        String phone = "13900070006";
        agreed();
        // Seeded with selfUpload false, isSelf true and claimState 1, which the page shows as 待认领;
        // the claim must then raise claimState to 2.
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

    /** The road certificates page of a verified user, on its 他人 tab. */
    private Activity licenseOthers(String phone) throws Exception {
        agreed();
        // The road page is opened through the license route with transTypeCode 1, and its 他人 tab
        // is tapped after the same 1.3 s pause used by license3.
        StandInServer.user(phone).put("name", "赵六").put("isVerify", true).put("transTypeCode", 1).put("transTypeTitle", "公路运输");
        Activity page = open(loginByCode(phone), "license");
        idle(1300);
        tap(page, "他人");
        return page;
    }

    @Test
    public void managedPersonIsAddedWithTheLicencePhoto() throws Exception {
        String phone = "13900070011";
        Activity page = licenseOthers(phone);
        tap(page, "添加用户");
        CardAddActivity add = follow(CardAddActivity.class);
        add.findViewById(R.id.imageUpload1).performClick();
        pickFromAlbum(add);
        waitFor(() -> !((com.lorsator.ktui.KtImageView) add.findViewById(R.id.imageUpload1)).getDisplayString().isEmpty());
        type(add, R.id.formName1, "钱七");
        type(add, R.id.formIdCard1, "320102198802021111");
        tap(add, "确定");
        waitFor(() -> "添加成功".equals(lastToast()));
        JSONObject person = StandInServer.records("people", phone).get(0);
        assertEquals("钱七", person.getString("name"));
        // A person added with a licence photo is stored with documentType 1 and the photo's
        // uploaded name.
        assertEquals(1, person.getInt("documentType"));
        assertTrue(person.getString("imgUrlName").contains("/upload/"));
        waitFor(() -> rows(page).size() == 1);
    }

    @Test
    public void managedPersonWithoutNameIsNotSent() throws Exception {
        String phone = "13900070012";
        Activity page = licenseOthers(phone);
        tap(page, "添加用户");
        CardAddActivity add = follow(CardAddActivity.class);
        type(add, R.id.formIdCard1, "320102198802021111");
        tap(add, "确定");
        assertEquals("请输入驾驶证上的姓名", lastToast());
        assertTrue(StandInServer.records("people", phone).isEmpty());
    }

    @Test
    public void claimReminderGoesByChatAndRemovedPersonIsRestoredFromHistory() throws Exception {
        String phone = "13900070013";
        agreed();
        // The seeded person carries the IMUserName that the reminder is sent to; the history
        // already holds one other person before anything is removed.
        StandInServer.seed("people", phone, new JSONObject().put("id", "p8").put("name", "孙八").put("claimIDStr", "p8").put("operatingState", 3).put("IMUserName", "u-sun"));
        StandInServer.seed("peopleHistory", phone, new JSONObject().put("id", "p9").put("name", "周九").put("claimIDStr", "p9"));
        Activity page = licenseOthers(phone);
        waitFor(() -> rows(page).size() == 1);
        idle(200);
        tap(page, "提醒认领");
        waitFor(() -> "提醒成功".equals(lastToast()));
        // A one-element array carries the callback's list out, since the anonymous class can only
        // read effectively final locals; onError leaves it null, so the wait below times out on
        // failure.
        List<?>[] sent = new List<?>[1];
        // Reads up to 10 messages of the one-to-one chat with the seeded IMUserName.
        V2TIMManager.getMessageManager().getC2CHistoryMessageList("u-sun", 10, null, new V2TIMValueCallback<List<V2TIMMessage>>() {
            public void onSuccess(List<V2TIMMessage> list) { sent[0] = list; }
            public void onError(int code, String desc) { }
        });
        waitFor(() -> sent[0] != null && !sent[0].isEmpty());
        // The custom element's bytes are decoded as UTF-8 and must carry ld_remind and the sending
        // user's name set by licenseOthers.
        String card = new String(((V2TIMMessage) sent[0].get(0)).getCustomElem().getData(), "UTF-8");
        assertTrue(card, card.contains("ld_remind") && card.contains("赵六"));

        idle(1300);
        tap(page, "移除");
        confirm("确定移除");
        waitFor(() -> rows(page).isEmpty());
        // Removing appends the person to the history after the seeded one, hence index 1.
        assertEquals("孙八", StandInServer.records("peopleHistory", phone).get(1).getString("name"));

        tap(page, "历史证件");
        CardOtherHistoryActivity history = follow(CardOtherHistoryActivity.class);
        // The history now holds both people; searching by name narrows it to one, and restoring
        // empties the filtered list and puts the person back at the head of people.
        waitFor(() -> rows(history).size() == 2);
        ((LdSearchView) history.findViewById(R.id.searchView)).setString("孙八");
        tap(history, "搜索");
        waitFor(() -> rows(history).size() == 1);
        idle(1300);
        tap(history, "还原");
        confirm("确定还原");
        waitFor(() -> rows(history).isEmpty());
        assertEquals("孙八", StandInServer.records("people", phone).get(0).getString("name"));
    }
}
