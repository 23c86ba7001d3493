/*
 * Robolectric tests for the ship screens: the ship tab on Main, the frequent and own ship lists,
 * adding a ship, the ship detail and claiming another user's ship. user seeds a verified user
 * whose bottom menu has the ship tab as its second entry, with two ships, only the first marked
 * isOwner, and signs in. shipTab switches Main to that tab and returns the ship fragment's view.
 * rows waits until a list holds the expected number of rows, and tapStarts taps a view and checks
 * which page the first started intent opens. Assertions read StandInServer's transShips records
 * for the phone.
 */
package com.ld.item_car.ui.car3;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.follow;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.lastToast;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.ok;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.pickFromAlbum;
import static com.ld.technology.station.AppSteps.tap;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.waitForStarted;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ld.item_car.R;
import com.ld.item_car.ui.car3.license.ShipBookUploadActivity;
import com.ld.item_car.ui.car3.license.ShipNationInfoActivity;
import com.ld.item_car.ui.car3.license.ShipOperateInfoActivity;
import com.ld.item_car.ui.car3.select.Car3PickInfoActivity;
import com.lorsator.ktui.custom.KtFormEditView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.StandInServer;

/** Ships: the ship tab, frequent / own ships, adding a ship, the ship detail, claiming a ship. */
@RunWith(RobolectricTestRunner.class)
public class ShipJobsTest {

    /**
     * A water user whose bottom menu has the ship tab, with two ships (the first one the platform
     * confirmed as the user's own); logged in; returns Main.
     */
    private static FragmentActivity user(String phone) throws Exception {
        // The bottom menu lists 我的 first and 船舶 second, which is why shipTab and the add test
        // expect ViewPager item 1.
        agreed();
        StandInServer.user(phone).put("name", "张三").put("isVerify", true).put("transTypeCode", 3)
                .put("_basics", new JSONObject().put("bottomMenu", new JSONArray()
                        .put(new JSONObject().put("id", "3").put("title", "我的").put("url", "native://mine"))
                        .put(new JSONObject().put("id", "9").put("title", "船舶").put("url", "native://car3"))));
        // The first ship's fields drive what the tests read back. passNum 1 of totalNum 3 shows as
        // 已认证1/3, and otherShipBookCount 2 fills the detail tip. The three audit fields show on
        // the detail as 未上传, 审核中 and 已认证. joinedFleetCount 1 shows as 已加盟车队（1）, and the
        // carOwnerAuditStatus insertTime becomes the certificate time.
        StandInServer.seed("transShips", phone, new JSONObject().put("id", phone + "s1").put("shipName", "苏宁航888").put("imo", "CN20180001")
                .put("owner", "张三").put("grossTonnage", "1200").put("shipBookStatus", 1).put("isOwner", true).put("passNum", 1).put("totalNum", 3)
                .put("auditStatus_shipBook", 0).put("otherShipBookCount", 2).put("auditStatus_shipNationality", 1)
                .put("auditStatus_shipTrading", 5).put("joinedFleetCount", 1)
                .put("carOwnerAuditStatus", new JSONObject().put("auditStatus", 1).put("insertTime", "2026-12-01")));
        // The second ship lacks isOwner, so it appears in the ship list and the frequent list but
        // not in the own-ship lists.
        StandInServer.seed("transShips", phone, new JSONObject().put("id", phone + "s2").put("shipName", "长江货9").put("imo", "CN20150002")
                .put("owner", "李四"));
        return (FragmentActivity) loginByCode(phone);
    }

    private static View shipTab(FragmentActivity main) {
        // Waits until the cached verify flag is true, as seeded through isVerify, before looking
        // for the ship tab.
        waitFor(com.tencent.qcloud.tuicore.dao.SpCache.INSTANCE::isVerify);
        // The label found by its text has no click listener itself, so the loop climbs to the
        // first ancestor that has one.
        View tabItem = withText(main.findViewById(com.ld.technology.station.R.id.tabView), "船舶");
        while (!tabItem.hasOnClickListeners()) tabItem = (View) tabItem.getParent();
        tabItem.performClick();
        waitFor(() -> ((androidx.viewpager.widget.ViewPager) main.findViewById(com.ld.technology.station.R.id.viewPager)).getCurrentItem() == 1);
        // The fragment may be attached before its view exists, so the wait requires both.
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof Car3Fragment && f.getView() != null) return true;
            return false;
        });
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof Car3Fragment) return f.getView();
        return null;
    }

    private static RecyclerView rows(View page, int id, int count) {
        RecyclerView list = page.findViewById(id);
        // Both conditions are needed because the adapter count can be right before any row is laid
        // out. getChildAt(0) would then return null.
        waitFor(() -> list.getAdapter().getItemCount() == count && list.getChildCount() > 0);
        idle(100);
        return list;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Intent tapStarts(View view, Class<?> page) throws InterruptedException {
        // Waits 1250 ms before the tap. get(0) then assumes the tap's page is the first intent
        // that waitForStarted returns.
        Thread.sleep(1250);
        view.performClick();
        Intent started = waitForStarted().get(0);
        assertEquals(page.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void shipTabListsShipsOpensThemAndDeletesOne() throws Exception {
        String phone = "13902400001";
        View tab = shipTab(user(phone));
        // recyclerView0 holds both seeded ships; recyclerView1 holds only the isOwner one.
        RecyclerView ships = rows(tab, R.id.recyclerView0, 2);
        RecyclerView mine = rows(tab, R.id.recyclerView1, 1);
        View first = ships.getChildAt(0);
        assertEquals("苏宁航888", text(first, R.id.textName));
        assertEquals("船舶识别号：CN20180001", text(first, R.id.textAirlineSegment));
        assertEquals("已认证1/3", text(first, R.id.textStatus));

        assertEquals(phone + "s1", tapStarts(first.findViewById(R.id.viewItem), Car3InfoActivity.class).getStringExtra("id"));
        tapStarts(((com.lorsator.ktui.custom.KtTitleView) tab.findViewById(R.id.titleView)).getTextRightView(), Car3AddActivity.class);

        // The delete label's clickable ancestor opens a confirmation dialog, whose 确定删除 label is
        // handled the same way.
        View delete = withText(mine.getChildAt(0), "删除船舶");
        while (!delete.hasOnClickListeners()) delete = (View) delete.getParent();
        delete.performClick();
        idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        withText(dialog.getWindow().getDecorView(), "您确认要删除这艘船吗？");
        View yes = withText(dialog.getWindow().getDecorView(), "确定删除");
        while (!yes.hasOnClickListeners()) yes = (View) yes.getParent();
        yes.performClick();
        // The row disappears once the server has deleted the ship, leaving only the second seeded
        // ship.
        waitFor(() -> mine.getAdapter().getItemCount() == 0);
        List<JSONObject> left = StandInServer.records("transShips", phone);
        assertEquals(1, left.size());
        assertEquals("长江货9", left.get(0).getString("shipName"));
    }

    @Test
    public void frequentAndOwnShipsListShipsAndAddOne() throws Exception {
        FragmentActivity main = user("13902400002");
        Activity hot = open(main, "hotCar3");
        // hotCar3 lists both ships and selfCar3 only the owned one, matching the two tab lists.
        assertEquals("苏宁航888", text(rows(hot.getWindow().getDecorView(), R.id.recyclerView, 2).getChildAt(0), R.id.textName));
        tapStarts(withText(hot, "添加常驾船舶"), Car3AddActivity.class);
        Activity self = open(main, "selfCar3");
        assertEquals("苏宁航888", text(rows(self.getWindow().getDecorView(), R.id.recyclerView, 1).getChildAt(0), R.id.textName));
        tapStarts(withText(self, "添加本人船舶"), Car3AddActivity.class);
    }

    @Test
    public void addedShipIsStoredAndItsDetailOpens() throws Exception {
        String phone = "13902400003";
        FragmentActivity main = user(phone);
        tap(open(main, "hotCar3"), "添加常驾船舶");
        Car3AddActivity add = follow(Car3AddActivity.class);
        add.findViewById(R.id.imageUpload).performClick();
        pickFromAlbum(add);
        // The display string turns non-empty once the picked image is set on the upload view.
        waitFor(() -> !((com.lorsator.ktui.KtImageView) add.findViewById(R.id.imageUpload)).getDisplayString().isEmpty());
        ((KtFormEditView) add.findViewById(R.id.formShipName)).setText("海河66");
        ((KtFormEditView) add.findViewById(R.id.formShipNo)).setText("CN20200066");
        ((KtFormEditView) add.findViewById(R.id.formShipOwner)).setText("张三");
        ok(add, "添加成功");

        List<JSONObject> ships = StandInServer.records("transShips", phone);
        // The two seeded ships come first, so the new ship is index 2, and its imgUrl shows that
        // the image upload finished before saving.
        assertEquals(3, ships.size());
        JSONObject ship = ships.get(2);
        assertEquals("海河66", ship.getString("shipName"));
        assertEquals("CN20200066", ship.getString("imo"));
        assertEquals("张三", ship.getString("owner"));
        assertTrue(ship.getString("imgUrl").startsWith("http"));
        // After saving, the add page opens the new ship's detail with the stored id.
        Car3InfoActivity info = follow(Car3InfoActivity.class);
        assertEquals(ship.getString("id"), info.getIntent().getStringExtra("id"));
        waitFor(() -> info.findViewById(R.id.viewSelect).getVisibility() == View.VISIBLE);
        assertEquals("海河66", text(info.findViewById(R.id.carHeadView), R.id.textTitle));
        // the ship tab is selected on Main
        idle(1000);
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) main.findViewById(com.ld.technology.station.R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void addShipAsksForNameNumberAndOwner() throws Exception {
        String phone = "13902400004";
        Car3AddActivity add = open(user(phone), "addShip");
        // The form checks the name, then the number, then the owner, and each ok fills only the
        // field just named. The record count stays at 2, so nothing is saved while a field is
        // missing.
        ok(add, "请输入船名");
        ((KtFormEditView) add.findViewById(R.id.formShipName)).setText("海河66");
        ok(add, "请输入船舶识别号");
        ((KtFormEditView) add.findViewById(R.id.formShipNo)).setText("CN20200066");
        ok(add, "请输入所有人");
        assertEquals(2, StandInServer.records("transShips", phone).size());
    }

    @Test
    public void shipDetailShowsCertificatesAndEachRowOpensItsPage() throws Exception {
        String phone = "13902400005";
        String id = phone + "s1";
        Car3InfoActivity info = open(user(phone), "car3Info?id=" + id);
        waitFor(() -> info.findViewById(R.id.viewSelect).getVisibility() == View.VISIBLE);
        View page = info.getWindow().getDecorView();
        assertEquals("苏宁航888", text(info.findViewById(R.id.carHeadView), R.id.textTitle));
        assertEquals("船舶识别号：CN20180001", text(info.findViewById(R.id.carHeadView), R.id.textOwner));
        // The tip uses otherShipBookCount, and the three status texts follow the audit fields in
        // the order of viewSelect1 to viewSelect3.
        assertEquals("已有2人上传过该证件，等待审核中", text(page, R.id.textTip1));
        assertEquals("未上传", text(page, R.id.textStatus1));
        assertEquals("审核中", text(page, R.id.textStatus2));
        assertEquals("已认证", text(page, R.id.textStatus3));
        assertEquals("2026-12-01", text(page, R.id.textCertificateTime));
        // The fourth row stays hidden for this ship.
        assertEquals(View.GONE, info.findViewById(R.id.viewSelect4).getVisibility());
        withText(info, "已加盟车队（1）");

        // Each certificate row passes the ship id to its page: ship book upload, nationality info
        // and operation info.
        assertEquals(id, tapStarts(info.findViewById(R.id.viewSelect1), ShipBookUploadActivity.class).getStringExtra("id"));
        assertEquals(id, tapStarts(info.findViewById(R.id.viewSelect2), ShipNationInfoActivity.class).getStringExtra("id"));
        assertEquals(id, tapStarts(info.findViewById(R.id.viewSelect3), ShipOperateInfoActivity.class).getStringExtra("id"));
    }

    @Test
    public void claimedShipBecomesTheUsers() throws Exception {
        String phone = "13902400006", other = "13902400099";
        // seed returns the new record's id; the ship belongs to the other user, so the pick page
        // offers buttonPick.
        String id = StandInServer.seed("transShips", other, new JSONObject().put("shipName", "远航7").put("imo", "CN20190007").put("owner", "王五"));
        Car3PickInfoActivity pick = open(user(phone), "car3PickInfo?id=" + id);
        waitFor(() -> pick.findViewById(R.id.viewBottom).getVisibility() == View.VISIBLE);
        assertEquals("远航7", text(pick.findViewById(R.id.carHeadView), R.id.textTitle));
        assertEquals(View.VISIBLE, pick.findViewById(R.id.buttonPick).getVisibility());
        Thread.sleep(1250);
        pick.findViewById(R.id.buttonPick).performClick();
        waitFor(() -> "认领成功".equals(lastToast()));
        // Claiming moves the ship: the user's count goes from 2 to 3, and the other user's from 1
        // to 0.
        assertEquals(3, StandInServer.records("transShips", phone).size());
        assertEquals(0, StandInServer.records("transShips", other).size());

        // the ship is the user's now: no second claim
        Car3PickInfoActivity again = open(pick, "car3PickInfo?id=" + id);
        waitFor(() -> again.findViewById(R.id.viewBottom).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.findViewById(R.id.buttonPick).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.buttonHasPick).getVisibility());
    }
}
