/*
 * Robolectric tests for ship-owner certification, ship fleets seen by a leader and by a ship
 * owner, and the ship pickers. ship, fleet and link seed StandInServer records. link writes one
 * record per side of an invitation or application and ties each to the other through _pair. stored
 * finds a record by id, shows polls for text, and drain empties the queue of started intents, so
 * later intent checks see only the next tap. Every test calls agreed() and seeds records before
 * loginByCode, and each uses its own phone numbers.
 */
package com.ld.item_car.ui.car3;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.follow;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.lastToast;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.nextStarted;
import static com.ld.technology.station.AppSteps.ok;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.pickFromAlbum;
import static com.ld.technology.station.AppSteps.tap;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.waitForStarted;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ld.item_car.R;
import com.ld.item_car.ui.car.owner.CarOwnerUploadActivity;
import com.ld.item_car.ui.car.select.SelectAllCarActivity;
import com.ld.item_car.ui.car3.motorcade.JoinedMotorcade3Activity;
import com.ld.item_car.ui.car3.motorcade.Motorcade3Activity;
import com.ld.item_car.ui.car3.motorcade.Motorcade3InfoActivity;
import com.ld.item_car.ui.car3.motorcade.Motorcade3JoinActivity;
import com.ld.item_car.ui.car3.motorcade.Motorcade3MessageActivity;
import com.ld.item_car.ui.car3.motorcade.Motorcade3SearchActivity;
import com.ld.item_car.ui.car3.owner.Car3OwnerInfoActivity;
import com.ld.item_car.ui.car3.owner.Car3OwnerUploadActivity;
import com.ld.item_car.ui.car3.select.SelectAllCar3Activity;
import com.ld.item_car.ui.car3.select.SelectCar3Activity;
import com.ld.library.bean.CarBean;
import com.ld.library.view.post.PostImageView;
import com.lorsator.ktui.KtImageView;
import com.lorsator.ktui.custom.KtFormEditView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import server.StandInServer;

/** Ship owner certification, ship fleets, ship pickers. */
@RunWith(RobolectricTestRunner.class)
public class ShipOwnerFleetJobsTest {

    /** The user's ship (a record of transShips as the platform keeps it). */
    private static String ship(String phone, String name, String owner, int ownerType) throws Exception {
        // The imo ends with the phone's last four digits: for "13902420001", substring(7) is
        // "0001", giving "CN20260001". The seeded record's id is returned.
        return StandInServer.seed("transShips", phone, new JSONObject().put("shipName", name).put("imo", "CN2026" + phone.substring(7))
                .put("owner", owner).put("tonnage", 1200).put("ownerType", ownerType));
    }

    /** The fleet the platform keeps for the leader. */
    private static String fleet(String leader, String name) throws Exception {
        StandInServer.user(leader).put("name", name);
        // The leader's name is stored first because link reads it back for the owner-side title.
        // The title is the name followed by 的船队.
        return StandInServer.seed("fleets", leader, new JSONObject().put("title", name + "的船队").put("leaderName", name)
                .put("mobilePhone", leader).put("createDate", "2026-02-01").put("profilePhotoUrl", ""));
    }

    /** An invitation (type 1) or application (type 2) between the fleet and the ship, kept for both; returns the leader's. */
    private static String link(String leader, String fleet, String owner, String ship, int type, int state) throws Exception {
        // The ship must already be seeded for owner, since its name is read through stored. type 1
        // is an invitation and type 2 an application; state is passed through unchanged.
        JSONObject lead = new JSONObject().put("lead", "1").put("type", type).put("state", state).put("vehicleID", ship).put("fleetID", fleet)
                .put("shipName", stored("transShips", owner, ship).getString("shipName")).put("owner", "孙八").put("ownerName", "孙八")
                .put("mobilePhone", owner).put("msg", "船主申请加盟");
        // The leader's record is seeded first so its id, b, can go into the owner record's _pair.
        // _pair and joinID are then added to the leader object once both ids exist, and b is
        // returned for the message page.
        String b = StandInServer.seed("fleetLinks", leader, lead);
        String a = StandInServer.seed("fleetLinks", owner, new JSONObject().put("type", type).put("state", state).put("status", 1)
                .put("vehicleID", ship).put("fleetID", fleet).put("title", StandInServer.userValue(leader, "name") + "的船队")
                .put("mobilePhone", leader).put("msg", "邀请您加入船队").put("_pair", b));
        lead.put("_pair", a).put("joinID", b);
        return b;
    }

    private static JSONObject stored(String table, String phone, String id) throws Exception {
        // This is a linear search by id, returning null when the table holds no such record.
        for (JSONObject r : StandInServer.records(table, phone)) if (r.getString("id").equals(id)) return r;
        return null;
    }

    private static void shows(Activity page, String text) {
        // The whole decor view is searched, so text inside nested views or lists also matches once
        // it appears.
        waitFor(() -> withText(page.getWindow().getDecorView(), text) != null);
    }

    /**
     * Pops started intents until none remain, idling a step each time. A later
     * waitForStarted().get(0) or follow then refers to a page started after this point.
     */
    private static void drain() {
        while (nextStarted() != null) idle(1);
    }

    private static Car3OwnerUploadActivity upload(Activity from, String ship) throws Exception {
        // The ship id goes straight into the route, and the wait on viewContent1 holds until the
        // record has loaded.
        Car3OwnerUploadActivity page = open(from, "car3OwnerUpload?id=" + ship);
        waitFor(() -> page.findViewById(R.id.viewContent1).getVisibility() == View.VISIBLE);
        return page;
    }

    /**
     * This works the same way as the car test's code step: it waits for a code different from the
     * one sent before the tap, then types it.
     */
    private static void code(Activity page, String phone) {
        String before = StandInServer.lastSmsCode(phone);
        withText(page, "获取验证码").performClick();
        waitFor(() -> StandInServer.lastSmsCode(phone) != null && !StandInServer.lastSmsCode(phone).equals(before));
        ((KtFormEditView) page.findViewById(com.tencent.qcloud.tuicore.R.id.formVerifyCode)).setText(StandInServer.lastSmsCode(phone));
    }

    @Test
    public void aShipOwnerUploadsTheCertificateAfterReadingThePromiseAndSeesItUnderReview() throws Exception {
        String phone = "13902420001";
        agreed();
        StandInServer.user(phone).put("name", "张三").put("transTypeCode", 3);
        String ship = ship(phone, "苏宁航101", "张三", 0);
        Activity main = loginByCode(phone);
        Car3OwnerUploadActivity page = upload(main, ship);
        withText(page, "本人认证");
        withText(page, "苏宁航101");
        page.findViewById(R.id.imageUpload11).performClick();
        pickFromAlbum(page);
        page.findViewById(R.id.imageUpload12).performClick();
        pickFromAlbum(page);
        waitFor(() -> ((KtImageView) page.findViewById(R.id.imageUpload12)).getUrlString().startsWith("http"));
        code(page, phone);
        // The code request and picks may have started pages. Draining first makes get(0) below the
        // promise page, which is opened with the name "电子承诺书".
        drain();
        Thread.sleep(1250);
        page.findViewById(R.id.buttonProtocol).performClick();
        Intent web = waitForStarted().get(0);
        assertEquals("电子承诺书", web.getStringExtra("name"));
        // Here the promise is accepted by ticking checkProtocol on the page itself, not by
        // returning a result from the agreement page.
        page.findViewById(R.id.checkProtocol).performClick();
        ok(page, "上传成功");
        // The upload is stored on the ship record as carOwner, with type 0, auditStatus 1 and the
        // second slot's image at index 1.
        JSONObject owner = stored("transShips", phone, ship).getJSONObject("carOwner");
        assertEquals(0, owner.getInt("type"));
        assertEquals(1, owner.getInt("auditStatus"));
        assertTrue(owner.getJSONArray("imgUrls").getString(1).startsWith("http"));

        Car3OwnerInfoActivity info = open(main, "car3OwnerInfo?id=" + ship + "&type=0");
        shows(info, "证件正在审核中，请耐心等待结果");
        withText(info, "机动车登记证书");
        drain();
        Thread.sleep(1250);
        // On the ship info page, 重新上传 opens the car upload page with the ship id, prefilled with
        // the uploaded second image.
        withText(info, "重新上传").performClick();
        CarOwnerUploadActivity again = follow(CarOwnerUploadActivity.class);
        assertEquals(ship, again.getIntent().getStringExtra("id"));
        waitFor(() -> ((KtImageView) again.findViewById(R.id.imageUpload12)).getUrlString().startsWith("http"));
    }

    @Test
    public void anAffiliatedShipNeedsAgreementCodeAndPromiseAndTheRealOwnerIsInvitedByFullPhone() throws Exception {
        String phone = "13902420002", other = "13902420090";
        agreed();
        StandInServer.user(other).put("name", "李四");
        String ship = ship(phone, "苏宁航102", "张三", 1);
        Activity main = loginByCode(phone);
        Car3OwnerUploadActivity page = upload(main, ship);
        withText(page, "挂靠认证");
        // For an affiliated ship the page asks for the agreement image and then straight for the
        // code, with no date steps. The wrong code is rejected only after the promise box is
        // ticked, and no carOwner is written.
        ok(page, "请上传挂靠协议");
        ((RecyclerView) page.findViewById(R.id.viewPost2).findViewById(com.ld.library.R.id.recyclerView)).getChildAt(0).performClick();
        idle(100);
        pickFromAlbum(page);
        waitFor(() -> ((PostImageView) page.findViewById(R.id.viewPost2)).getData().length() == 1);
        ok(page, "请输入验证码");
        ((KtFormEditView) page.findViewById(com.tencent.qcloud.tuicore.R.id.formVerifyCode)).setText("000000");
        ok(page, "请阅读并勾选协议");
        page.findViewById(R.id.checkProtocol).performClick();
        ok(page, "验证码错误");
        assertTrue(stored("transShips", phone, ship).isNull("carOwner"));

        EditText search = page.findViewById(R.id.editSearch);
        // The invite search rejects a partial phone with a toast. The full number finds the user,
        // and the invitation is recorded in the ship's ownerInvited.
        search.setText("1390242");
        page.findViewById(R.id.buttonSearch).performClick();
        waitFor(() -> "请输入完整手机号".equals(lastToast()));
        search.setText(other);
        page.findViewById(R.id.buttonSearch).performClick();
        waitFor(() -> page.findViewById(R.id.viewResult).getVisibility() == View.VISIBLE);
        assertEquals("李四", ((TextView) page.findViewById(R.id.textResultName)).getText().toString());
        page.findViewById(R.id.viewItem).performClick();
        waitFor(() -> "邀请已发送".equals(lastToast()));
        assertEquals(other, stored("transShips", phone, ship).getJSONArray("ownerInvited").getString(0));
    }

    @Test
    public void aLeaderSeesTheShipFleetInvitesAndAgreesToAnApplication() throws Exception {
        String leader = "13902420011", owner = "13902420012", applicant = "13902420013";
        agreed();
        String fleet = fleet(leader, "赵六");
        // The leader's fleet starts with one ship (fleetCars), one car of the owner to invite, and
        // one pending application (type 2, state 1), which shows 去处理.
        StandInServer.seed("fleetCars", leader, new JSONObject().put("shipName", "长江货11").put("owner", "钱七").put("passNum", 3).put("totalNum", 3));
        String invited = StandInServer.seed("transCars", owner, new JSONObject().put("plateNo", "皖A42012").put("owner", "周九"));
        String applied = link(leader, fleet, applicant, ship(applicant, "长江货13", "孙八", 0), 2, 1);
        Motorcade3Activity page = open(loginByCode(leader), "motorcade3");
        shows(page, "赵六的船队");
        shows(page, "钱七");
        shows(page, "孙八");
        shows(page, "去处理");
        // The ship names appear with a space after the second character, so the wait looks for
        // that form.
        waitFor(() -> withText(page.getWindow().getDecorView(), "长江 货11") != null && withText(page.getWindow().getDecorView(), "长江 货13") != null);

        tap(page, "添加船舶");
        // 添加船舶 starts the picker for a result. The test answers with a CarBean carrying the
        // invited car's id, which sends an invitation whose owner-side record holds this fleet.
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(SelectAllCarActivity.class.getName(), asked.intent.getComponent().getClassName());
        CarBean bean = new CarBean();
        bean.setId(invited);
        shadowOf(page).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("bean", bean));
        waitFor(() -> "邀请已发送，等待车主同意".equals(lastToast()));
        assertEquals(fleet, StandInServer.records("fleetLinks", owner).get(0).getString("fleetID"));
        // The second list then holds two entries: the pending application and the new invitation.
        waitFor(() -> ((RecyclerView) page.findViewById(R.id.recyclerView2)).getAdapter().getItemCount() == 2);

        // The message page opens on the leader-side link id returned by link.
        Motorcade3MessageActivity message = open(page, "motorcade3Message?id=" + applied);
        shows(message, "船主：孙八");
        shows(message, "长江货13");
        tap(message, "同意");
        waitFor(() -> "已同意".equals(lastToast()));
        // Agreeing sets the leader-side link's state to 2 and appends the applied ship after the
        // seeded one in fleetCars.
        assertEquals(2, stored("fleetLinks", leader, applied).getInt("state"));
        assertEquals("长江货13", StandInServer.records("fleetCars", leader).get(1).getString("shipName"));
    }

    @Test
    public void aShipOwnerAppliesToAFleetFoundByPhoneAndSeesItsJoinedFleets() throws Exception {
        String phone = "13902420021", leader = "13902420022", other = "13902420023";
        agreed();
        String ship = ship(phone, "苏宁航121", "张三", 0);
        String fleet = fleet(leader, "李四");
        // The owner gets an open invitation (type 1, state 1) from one fleet and an agreed one
        // (state 2) from another. These feed the join page and the joined list.
        link(other, fleet(other, "王五"), phone, ship, 1, 1);
        String joined = fleet("13902420024", "郑一");
        link("13902420024", joined, phone, ship, 1, 2);
        Activity main = loginByCode(phone);
        // Drained after login so that follow below finds the join page, not pages the login
        // started.
        drain();
        main.startActivity(new Intent(main, Motorcade3JoinActivity.class).putExtra("id", ship));
        Motorcade3JoinActivity page = follow(Motorcade3JoinActivity.class);
        shows(page, "王五的船队");
        shows(page, "苏宁航121");

        tap(page, "申请加盟船队");
        Motorcade3SearchActivity search = follow(Motorcade3SearchActivity.class);
        withText(search, "加盟船队");
        ((EditText) search.findViewById(R.id.editSearch)).setText("1390242");
        tap(search, "搜索");
        // The toast is read right after the tap, without waiting.
        assertEquals("请输入完整手机号", lastToast());
        ((EditText) search.findViewById(R.id.editSearch)).setText(leader);
        tap(search, "搜索");
        shows(search, "李四的船队");
        tap(search, "加盟");
        waitFor(() -> "申请已发送，等待车队长同意".equals(lastToast()));
        List<JSONObject> mine = StandInServer.records("fleetLinks", phone);
        // The owner's newest link is type 2, an application, and the leader's first link names the
        // user's ship.
        assertEquals(2, mine.get(mine.size() - 1).getInt("type"));
        assertEquals(ship, StandInServer.records("fleetLinks", leader).get(0).getString("vehicleID"));

        JoinedMotorcade3Activity list = open(main, "joinedMotorcade3?id=" + ship);
        shows(list, "郑一的船队");
        Motorcade3InfoActivity info = open(main, "motorcade3Info?id=" + joined);
        shows(info, "船队长：郑一");
        withText(info, "船队总船舶");
        assertNotNull(withText(info, "船队创建于：2026-02-01"));
        // The leader's fleet page shows a count of 1 in textMineAmount.
        assertEquals("1", ((TextView) info.findViewById(R.id.textMineAmount)).getText().toString());
    }

    @Test
    public void theShipPickersOpenAndHandBackAPick() throws Exception {
        String phone = "13902420031";
        agreed();
        Activity main = loginByCode(phone);
        // a car another user shared with this one
        StandInServer.seed("transCars", "13902420032", new JSONObject().put("plateNo", "皖A42031").put("owner", "张三")
                .put("sharedTo", "," + StandInServer.user(phone).getString("IMUserName")));
        // The other user's car is shared by listing this user's IMUserName after a comma in
        // sharedTo, so the ship picker shows it as its only row.
        SelectCar3Activity pick = open(main, "selectCar3");
        withText(pick, "选择船舶");
        RecyclerView rows = pick.findViewById(R.id.recyclerView);
        // The plate shows with a space after the second character, while the returned bean keeps
        // the stored plate without it.
        waitFor(() -> rows.getChildCount() == 1 && withText(rows, "皖A 42031") != null);
        Thread.sleep(1250);
        tap(pick, "皖A 42031");
        // Picking a row sets RESULT_OK with the CarBean under "bean" and finishes the picker.
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals("皖A42031", ((CarBean) shadowOf(pick).getResultIntent().getSerializableExtra("bean")).getPlateNo());
        assertTrue(pick.isFinishing());

        SelectAllCar3Activity all = open(main, "selectAllCar3");
        withText(all, "选择船舶");
        // After half a second the all-ships picker shows its search hint and 暂无数据, as this user
        // has no records of its own.
        idle(500);
        assertEquals("船名", ((EditText) all.findViewById(R.id.editSearch)).getHint().toString());
        assertNotNull(withText(all, "暂无数据"));
    }
}
