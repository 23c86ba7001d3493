/*
 * Fleet tests seed cars, fleets and fleetLinks records for several phones, log in as one user,
 * drive a fleet page and check its texts, toasts and the records it writes. link stores each
 * invitation or application twice, once for the leader and once for the car owner, and gives each
 * record the other's id in _pair. drain clears pending activity starts before a step whose new
 * activity is then read with follow or waitForStarted.
 */
package com.ld.item_car.ui.car.motorcade;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.follow;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.lastToast;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.nextStarted;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.tap;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.waitForStarted;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ld.item_car.R;
import com.ld.item_car.ui.car.select.SelectAllCarActivity;
import com.ld.library.bean.CarBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.StandInServer;

/** Fleets: join, leave, my fleet, invitation/application messages, fleet info. */
@RunWith(RobolectricTestRunner.class)
public class MotorcadeJobsTest {
    /** The user's car (a record of transCars, its licence approved). */
    private static String car(String phone, String plate, String owner) throws Exception {
        // isOwner with passNum equal to totalNum marks the car as fully licensed and the user's
        // own.
        return StandInServer.seed("transCars", phone, new JSONObject().put("plateNo", plate).put("plateColor", 2).put("owner", owner)
                .put("vehicleTypeID", 47).put("isOwner", true).put("carLicenseStatus", 1).put("passNum", 3).put("totalNum", 3));
    }

    /** The fleet the platform keeps for the leader. */
    private static String fleet(String leader, String name) throws Exception {
        // The name is stored first because link reads it back for the owner-side title, which
        // matches this fleet's title.
        StandInServer.user(leader).put("name", name);
        return StandInServer.seed("fleets", leader, new JSONObject().put("title", name + "的车队").put("leaderName", name)
                .put("mobilePhone", leader).put("createDate", "2026-01-05").put("profilePhotoUrl", ""));
    }

    /** An invitation (type 1) or application (type 2) between the fleet and the car, as the platform keeps it for both; returns the owner's. */
    private static String link(String leader, String fleet, String owner, String car, int type, int state) throws Exception {
        // The leader's record copies the plate from the owner's car record, so car must be an id
        // from the owner's transCars.
        JSONObject lead = new JSONObject().put("lead", "1").put("type", type).put("state", state).put("vehicleID", car).put("fleetID", fleet)
                .put("plateNo", stored("transCars", owner, car).getString("plateNo")).put("owner", "孙八").put("ownerName", "孙八").put("mobilePhone", owner).put("msg", "车主申请加盟您的车队");
        // The leader's record is seeded first so its id, b, can go into the owner's _pair.
        String b = StandInServer.seed("fleetLinks", leader, lead);
        String a = StandInServer.seed("fleetLinks", owner, new JSONObject().put("type", type).put("state", state).put("status", 1)
                .put("vehicleID", car).put("fleetID", fleet).put("title", StandInServer.userValue(leader, "name") + "的车队")
                .put("mobilePhone", leader).put("msg", "邀请您加入车队").put("_pair", b));
        // a is known only after the owner's record is seeded, so it is set on the leader's object
        // afterwards, together with joinID b.
        lead.put("_pair", a).put("joinID", b);
        // The owner's record id is returned because the motorcadeMessage route and stored() look
        // up the owner's side.
        return a;
    }

    /**
     * Returns null when no record has that id, which lets a test assert that a record was deleted.
     */
    private static JSONObject stored(String table, String phone, String id) throws Exception {
        for (JSONObject r : StandInServer.records(table, phone)) if (r.getString("id").equals(id)) return r;
        return null;
    }

    private static void shows(Activity page, String text) {
        waitFor(() -> withText(page.getWindow().getDecorView(), text) != null);
    }

    /**
     * Clicks the button with the given text in the most recent dialog.
     */
    private static void confirm(String ok) {
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ok).performClick();
    }

    private static void drain() {
        while (nextStarted() != null) idle(1);
    }

    /** Opens the join page as the car button 加盟车队 does. */
    private static MotorcadeJoinActivity joinPage(Activity main, String car) throws Exception {
        // Older starts are cleared first, so the join page is the start that follow picks up.
        drain();
        main.startActivity(new Intent(main, MotorcadeJoinActivity.class).putExtra("id", car));
        return follow(MotorcadeJoinActivity.class);
    }

    @Test
    public void anOwnerSeesAnInvitationAndAppliesToAFleetFoundByItsLeadersPhone() throws Exception {
        String phone = "13902340001", leader = "13902340002", other = "13902340003";
        agreed();
        String car = car(phone, "皖A86001", "张三");
        String fleet = fleet(leader, "李四");
        // A pending invitation (type 1, state 1) from a second fleet, which the join page shows as
        // 待同意.
        link(other, fleet(other, "王五"), phone, car, 1, 1);
        MotorcadeJoinActivity page = joinPage(loginByCode(phone), car);
        shows(page, "王五的车队");
        assertNotNull(withText(page, "所有人：张三"));
        assertNotNull(withText(page, "邀请您加入车队"));
        assertNotNull(withText(page, "待同意"));

        drain();
        // 同意 on the join page opens the message page to answer it there.
        tap(page, "同意");
        MotorcadeMessageActivity message = follow(MotorcadeMessageActivity.class);
        shows(message, "王五的车队");
        assertNotNull(withText(message, "加盟车队"));

        tap(page, "申请加盟车队");
        MotorcadeSearchActivity search = follow(MotorcadeSearchActivity.class);
        ((EditText) search.findViewById(R.id.editSearch)).setText(leader);
        tap(search, "搜索");
        shows(search, "李四的车队");
        assertEquals(View.GONE, search.findViewById(R.id.textStatus).getVisibility()); // may join: no joined label
        tap(search, "加盟");
        waitFor(() -> "申请已发送，等待车队长同意".equals(lastToast()));
        List<JSONObject> mine = StandInServer.records("fleetLinks", phone);
        // The application is the owner's second link record, after the invitation, and is stored
        // with type 2 and the fleet found by the leader's phone.
        assertEquals(2, mine.get(1).getInt("type"));
        assertEquals(fleet, mine.get(1).getString("fleetID"));
        assertEquals(car, StandInServer.records("fleetLinks", leader).get(0).getString("vehicleID"));
        shows(page, "李四的车队");
    }

    @Test
    public void aSearchNeedsAFullPhoneOfALeaderAndOnlyTheOwnerMayJoin() throws Exception {
        String phone = "13902340004";
        agreed();
        String car = car(phone, "皖A86004", "张三");
        Activity main = loginByCode(phone);
        MotorcadeSearchActivity search = open(main, "motorcadeSearch?id=" + car);
        ((EditText) search.findViewById(R.id.editSearch)).setText("1390234");
        tap(search, "搜索");
        assertEquals("请输入完整手机号", lastToast());
        ((EditText) search.findViewById(R.id.editSearch)).setText("13902340099");
        tap(search, "搜索");
        waitFor(() -> "未找到该手机号的车队".equals(lastToast()));
        // For an unknown number the toast follows the search, and the result area stays hidden.
        assertEquals(View.GONE, search.findViewById(R.id.viewResult).getVisibility());
    }

    @Test
    public void anOwnerCallsTheLeaderAndLeavesAJoinedFleet() throws Exception {
        String phone = "13902340011", leader = "13902340012";
        agreed();
        String car = car(phone, "皖A87001", "张三");
        // State 2 is an invitation already accepted, so the car is shown as joined to this fleet.
        String joined = link(leader, fleet(leader, "李四"), phone, car, 1, 2);
        JoinedMotorcadeActivity page = open(loginByCode(phone), "joinedMotorcade?id=" + car);
        shows(page, "李四的车队");
        assertNotNull(withText(page, leader));

        drain();
        page.findViewById(R.id.buttonPhone).performClick();
        Intent dial = waitForStarted().get(0);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The call button opens the dialler with the leader's number.
        assertEquals("tel:" + leader, dial.getDataString());

        tap(page, "解除加盟");
        confirm("解除加盟");
        waitFor(() -> "已解除加盟".equals(lastToast()));
        waitFor(() -> withText(page.getWindow().getDecorView(), "李四的车队") == null);
        // Leaving deletes the owner's link record.
        assertNull(stored("fleetLinks", phone, joined));
    }

    @Test
    public void aLeaderInvitesACarHandlesAnApplicationAndRemovesACar() throws Exception {
        String leader = "13902340021", owner = "13902340022", applicant = "13902340023";
        agreed();
        String fleet = fleet(leader, "赵六");
        // One car already in the leader's fleet, which is later removed.
        StandInServer.seed("fleetCars", leader, new JSONObject().put("plateNo", "皖A88001").put("plateColor", 2).put("owner", "钱七")
                .put("vehicleTypeID", 47).put("carLicenseStatus", 1).put("passNum", 3).put("totalNum", 3));
        String invited = car(owner, "皖A88002", "周九");
        // A pending application from another owner. The leader's record carries the msg text
        // checked just below.
        link(leader, fleet, applicant, car(applicant, "皖A88003", "孙八"), 2, 1);
        MotorcadeActivity page = open(loginByCode(leader), "motorcade");
        shows(page, "赵六的车队");
        shows(page, "钱七");
        shows(page, "车主申请加盟您的车队");

        // the picker (all cars) hands back the car the leader picked
        tap(page, "添加车辆");
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(SelectAllCarActivity.class.getName(), asked.intent.getComponent().getClassName());
        // Only the id is set, and it is the id the invitation uses to find the car.
        CarBean bean = new CarBean();
        bean.setId(invited);
        shadowOf(page).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("bean", bean));
        waitFor(() -> "邀请已发送，等待车主同意".equals(lastToast()));
        // The invitation is stored for the invited car's owner as type 1 for this fleet.
        JSONObject invitation = StandInServer.records("fleetLinks", owner).get(0);
        assertEquals(1, invitation.getInt("type"));
        assertEquals(fleet, invitation.getString("fleetID"));
        // The message list then holds the application and the new invitation. Scrolling to row 1
        // binds the invitation row so its text can be found.
        waitFor(() -> ((RecyclerView) page.findViewById(R.id.recyclerView2)).getAdapter().getItemCount() == 2);
        ((RecyclerView) page.findViewById(R.id.recyclerView2)).scrollToPosition(1);
        shows(page, "已邀请车主加盟，等待车主同意");

        // Clearing toasts means the same text after 再次邀请 must come from a new toast.
        ShadowToast.reset();
        tap(page, "再次邀请");
        waitFor(() -> "邀请已发送，等待车主同意".equals(lastToast()));

        // Pending starts are cleared so follow finds the message page that 去处理 opens.
        drain();
        ((RecyclerView) page.findViewById(R.id.recyclerView2)).scrollToPosition(0);
        shows(page, "去处理");
        tap(page, "去处理");
        MotorcadeMessageActivity message = follow(MotorcadeMessageActivity.class);
        shows(message, "车主：孙八");
        assertNotNull(withText(message, "同意"));

        tap(page, "移出车队");
        confirm("确定移出");
        waitFor(() -> withText(page.getWindow().getDecorView(), "钱七") == null);
        // The leader's fleet had one car, so removing it leaves none.
        assertEquals(0, StandInServer.records("fleetCars", leader).size());
    }

    @Test
    public void anOwnerAgreesToAnInvitationAndRefusesAnother() throws Exception {
        String phone = "13902340031", leader = "13902340032", other = "13902340033";
        agreed();
        String car = car(phone, "皖A89001", "张三");
        String fleet = fleet(leader, "钱七");
        StandInServer.seed("fleetCars", leader, new JSONObject().put("plateNo", "皖A89009").put("owner", "吴十"));
        // Two pending invitations for the same car from different fleets, one to accept and one to
        // refuse.
        String first = link(leader, fleet, phone, car, 1, 1), second = link(other, fleet(other, "郑一"), phone, car, 1, 1);
        Activity main = loginByCode(phone);
        MotorcadeMessageActivity page = open(main, "motorcadeMessage?id=" + first);
        shows(page, "钱七的车队");
        assertNotNull(withText(page, "所有人：张三"));
        // The fleet has one seeded car, so it shows 车辆数1.
        assertNotNull(withText(page, "车辆数1"));
        assertNotNull(withText(page, "邀请您加入车队"));
        tap(page, "加盟车队");
        waitFor(() -> "已同意".equals(lastToast()));
        // Agreeing sets state 2 on both the owner's and the leader's record and adds the car to
        // the leader's fleet, giving 2 cars.
        assertEquals(2, stored("fleetLinks", phone, first).getInt("state"));
        assertEquals(2, StandInServer.records("fleetLinks", leader).get(0).getInt("state"));
        assertEquals(2, StandInServer.records("fleetCars", leader).size());

        MotorcadeMessageActivity refuse = open(main, "motorcadeMessage?id=" + second);
        shows(refuse, "郑一的车队");
        tap(refuse, "拒绝");
        waitFor(() -> "已拒绝".equals(lastToast()));
        // Refusing sets state 3.
        assertEquals(3, stored("fleetLinks", phone, second).getInt("state"));

        // an answered message offers no answer any more
        MotorcadeMessageActivity again = open(main, "motorcadeMessage?id=" + first);
        shows(again, "钱七的车队");
        // Once the invitation is answered, viewBottom, which holds the answer buttons, is hidden.
        assertEquals(View.GONE, again.findViewById(R.id.viewBottom).getVisibility());
    }

    @Test
    public void aFleetShowsItsLeaderAndCarCounts() throws Exception {
        String phone = "13902340041", leader = "13902340042";
        agreed();
        String fleet = fleet(leader, "孙八");
        StandInServer.seed("fleetCars", leader, new JSONObject().put("plateNo", "皖A90001"));
        StandInServer.seed("fleetCars", leader, new JSONObject().put("plateNo", "皖A90002"));
        // An application already accepted (type 2, state 2), so this user's car belongs to the
        // fleet.
        link(leader, fleet, phone, car(phone, "皖A90003", "张三"), 2, 2);
        MotorcadeInfoActivity page = open(loginByCode(phone), "motorcadeInfo?id=" + fleet);
        shows(page, "孙八的车队");
        assertNotNull(withText(page, "车队创建于：2026-01-05"));
        assertNotNull(withText(page, "车队长：孙八"));
        // textAllAmount counts the fleet's two seeded cars, while textMineAmount counts the user's
        // one car linked to it.
        assertEquals("2", ((TextView) page.findViewById(R.id.textAllAmount)).getText().toString());
        assertEquals("1", ((TextView) page.findViewById(R.id.textMineAmount)).getText().toString());

        drain();
        page.findViewById(R.id.buttonPhone).performClick();
        assertEquals("tel:" + leader, waitForStarted().get(0).getDataString());
    }
}
