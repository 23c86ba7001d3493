/*
 * Drives the company-binding screens end to end under Robolectric. Each test seeds companies or
 * bind requests into StandInServer under its own phone number, logs that user in through main, and
 * opens a page by route with open. It then taps through the page and reads back what the server
 * recorded. The apply flow runs from the searchable company list to CarDriverApplyActivity and
 * ends in a driverApplies record. The bind flow opens CarDriverBindActivity on a seeded
 * driverBinds entry and ends in a handleType written onto that same entry.
 */
package com.ld.technology.station.ui.item6_mine.driver;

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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ld.technology.station.AppSteps;
import com.ld.technology.station.R;
import com.ld.technology.station.ui.item6_mine.verify.IdentityVerifyActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/** Company binding: a driver applies to a company, and answers a company's binding request. */
@RunWith(RobolectricTestRunner.class)
public class CompanyJobsTest {

    /**
     * Marks the agreement as accepted and gives the server user a name and a transport type before
     * logging in. AccountJobsTest's main sets no transport type and has to step through a type
     * picker on first login.
     */
    private Activity main(String phone) throws Exception {
        agreed();
        StandInServer.user(phone).put("name", "张三").put("transTypeCode", 1).put("transTypeTitle", "公路运输");
        return loginByCode(phone);
    }

    /** A company as the platform lists it, with the driver types it takes. */
    private static JSONObject company(String name) throws Exception {
        // Offers both driver types, each as a text label plus a value. The apply test taps the
        // label and expects the value on the server, so tapping 兼职司机 yields typeID "2".
        return new JSONObject().put("companyName", name).put("settlementType", 1).put("companyType", "物流公司")
                .put("creditCode", "91320100MA1X").put("legalRepresentativeName", "李四").put("contactAddress", "南京市玄武区")
                .put("driverType", new JSONArray().put(new JSONObject().put("text", "专职司机").put("value", "1"))
                        .put(new JSONObject().put("text", "兼职司机").put("value", "2")));
    }

    /**
     * Waits until the BaseQuickAdapter behind the list holds exactly count items, then idles
     * briefly so the rows exist before anything taps them. The cast means the list must use that
     * adapter type.
     */
    private static void rows(Activity page, int count) {
        RecyclerView list = page.findViewById(R.id.recyclerView);
        waitFor(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == count);
        idle(100);
    }

    @Test
    public void searchedCompanyIsAppliedToWithADriverType() throws Exception {
        String phone = "13900050001";
        // Two companies are seeded, but only the second one's id is kept, because that is the row
        // the search should leave.
        StandInServer.seed("companies", phone, company("南京顺达物流有限公司"));
        String id = StandInServer.seed("companies", phone, company("苏州远航运输有限公司"));
        Activity list = open(main(phone), "bindCompany");
        rows(list, 2);
        ((EditText) list.findViewById(R.id.editSearch)).setText("远航");
        // Searching for part of the second name must cut the list from two rows to one, which rows
        // checks before 申请 is tapped on the only row left.
        tap(list, "搜索");
        rows(list, 1);
        tap(list, "申请");
        CarDriverApplyActivity page = follow(CarDriverApplyActivity.class);
        // The driver type labels are drawn only after the page has loaded the company, so the test
        // waits for one before tapping.
        waitFor(() -> AppSteps.withText(page.getWindow().getDecorView(), "兼职司机") != null);
        assertNotNull(withText(page, "苏州远航运输有限公司"));
        tap(page, "兼职司机");
        ((EditText) page.findViewById(R.id.editRemark)).setText(" 有A2驾照 ");
        tap(page, "确定");
        waitFor(() -> "申请已提交".equals(lastToast()));
        JSONObject applied = StandInServer.records("driverApplies", phone).get(0);
        assertEquals(id, applied.getString("companyId"));
        // The value of the tapped type is sent, not its label.
        assertEquals("2", applied.getString("typeID"));
        // The remark was typed with a space at each end, and the record holds it trimmed.
        assertEquals("有A2驾照", applied.getString("remark"));
    }

    @Test
    public void applyingWithoutADriverTypeAsksForOne() throws Exception {
        String phone = "13900050002";
        String id = StandInServer.seed("companies", phone, company("南京顺达物流有限公司"));
        // Opens the apply page directly by route with the seeded id, skipping the list.
        Activity page = open(main(phone), "carDriverApply?id=" + id);
        waitFor(() -> AppSteps.withText(page.getWindow().getDecorView(), "专职司机") != null);
        tap(page, "确定");
        // The toast is read right after the tap with no wait, and no record is made.
        assertEquals("请选择司机类型", lastToast());
        assertTrue(StandInServer.records("driverApplies", phone).isEmpty());
    }

    /** A company's request to bind the user, as the platform sends it; opened from its message link. */
    private CarDriverBindActivity request(String phone, boolean driver) throws Exception {
        // Seeds the request before login and sets _isDriver on the server user before the page
        // opens. The driver argument decides whether agreeing is answered at once or leads to
        // verification.
        String id = StandInServer.seed("driverBinds", phone, company("南京顺达物流有限公司").put("title", "绑定司机邀请")
                .put("content", "南京顺达物流有限公司邀请您成为其司机"));
        Activity main = main(phone);
        StandInServer.user(phone).put("_isDriver", driver);
        CarDriverBindActivity page = open(main, "carDriverBind?id=" + id);
        waitFor(() -> AppSteps.withText(page.getWindow().getDecorView(), "绑定司机邀请") != null);
        return page;
    }

    /**
     * Reads back the first driverBinds record for the phone, which is the entry request seeded, to
     * see what the answer wrote onto it.
     */
    private static JSONObject answer(String phone) throws Exception {
        return StandInServer.records("driverBinds", phone).get(0);
    }

    @Test
    public void aDriverAgreesToTheCompanysRequest() throws Exception {
        String phone = "13900050003";
        CarDriverBindActivity page = request(phone, true);
        tap(page, "同意");
        waitFor(() -> "已同意绑定".equals(lastToast()));
        // A handleType of 1 marks an agreed request.
        assertEquals(1, answer(phone).getInt("handleType"));
    }

    @Test
    public void refusingNeedsAReason() throws Exception {
        String phone = "13900050004";
        CarDriverBindActivity page = request(phone, false);
        tap(page, "拒绝");
        // The refuse dialog is first confirmed with an empty reason. That is refused with a toast,
        // and the same dialog is then used again.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.buttonOk).performClick();
        idle(100);
        assertEquals("请输入拒绝原因", lastToast());
        ((EditText) dialog.findViewById(R.id.editText)).setText("车辆已有合作企业");
        Thread.sleep(1300); // the button takes one tap in 1.2 s of real time
        dialog.findViewById(R.id.buttonOk).performClick();
        waitFor(() -> "已拒绝绑定".equals(lastToast()));
        // A handleType of 0 marks a refusal, and the typed reason is kept as handleRemark.
        assertEquals(0, answer(phone).getInt("handleType"));
        assertEquals("车辆已有合作企业", answer(phone).getString("handleRemark"));
    }

    @Test
    public void aUserNotYetADriverIsLedToDriverVerification() throws Exception {
        String phone = "13900050005";
        CarDriverBindActivity page = request(phone, false);
        tap(page, "同意");
        // With _isDriver false, agreeing shows a question dialog instead of answering the request.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您还不是司机身份，是否前往认证？") != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        withText(dialog.getWindow().getDecorView(), "确认").performClick();
        IdentityVerifyActivity verify = follow(IdentityVerifyActivity.class);
        // Verification opens with a type extra of 1, the value the identityVerify route uses for
        // the driver menu in IdFaceJobsTest.
        assertEquals(1, verify.getIntent().getIntExtra("type", 0));
        // optInt falls back to -1 only if handleType is absent, so the request is left unanswered.
        assertEquals(-1, answer(phone).optInt("handleType", -1));
    }
}
