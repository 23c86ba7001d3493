/*
 * Robolectric tests that drive the car screens against records seeded into StandInServer and check
 * what each screen shows and which activity a tap starts. Each test first calls user(), which
 * seeds the user, two transCars records and one fleetCars record under that phone, then logs in.
 * carTab moves Main to the car tab and returns the CarFragment's view. rows waits until a list
 * holds the expected records. tapStarts clicks past the double-tap guard and checks the class of
 * the started activity. Each test uses its own phone number, and records are seeded and read per
 * phone.
 */
package com.ld.item_car.ui.car;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.build;
import static com.ld.technology.station.AppSteps.follow;
import static com.ld.technology.station.AppSteps.idle;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ld.item_car.R;
import com.ld.item_car.ui.car.license.LicenseCarUploadActivity;
import com.ld.item_car.ui.car.select.SelectCarTypeActivity;
import com.lorsator.ktui.custom.KtFormEditView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import server.StandInServer;

/** Cars: the car tab, frequent / own cars, adding a car, the car detail, the vehicle-type picker. */
@RunWith(RobolectricTestRunner.class)
public class CarJobsTest {

    /**
     * A road user whose bottom menu has the car tab, with two cars (the first one the platform
     * confirmed as the user's own) and one car of the user's fleet; logged in; returns Main.
     */
    private static FragmentActivity user(String phone) throws Exception {
        agreed();
        // isVerify true is what carTab waits for through SpCache. 车辆 is the second bottom-menu
        // entry, which is why carTab expects ViewPager page 1 after tapping it.
        StandInServer.user(phone).put("name", "张三").put("isVerify", true).put("transTypeCode", 1)
                .put("_basics", new JSONObject().put("bottomMenu", new JSONArray()
                        .put(new JSONObject().put("id", "3").put("title", "我的").put("url", "native://mine"))
                        .put(new JSONObject().put("id", "8").put("title", "车辆").put("url", "native://car"))));
        // The fields on this record feed later assertions. passNum 2 of totalNum 3 shows as 已认证2/3
        // in the list. On the detail, carLicense 0 shows 未上传, transport 1 shows 审核中 and operating
        // 5 shows 已认证. otherCarLicenseCount 2 fills the tip 已有2人…, joinedFleetCount 2 gives
        // 已加盟车队（2）, and carOwnerAuditStatus.type 1 becomes the owner page's type extra.
        StandInServer.seed("transCars", phone, new JSONObject().put("id", phone + "c1").put("plateNo", "苏A12345").put("plateColor", 2)
                .put("owner", "张三").put("useCharacter", "货运").put("vehicleTypeID", 47).put("passNum", 2).put("totalNum", 3)
                .put("isOwner", true).put("carLicenseStatus", 1).put("joinedFleetCount", 2)
                .put("auditStatus_carLicense", 0).put("otherCarLicenseCount", 2).put("auditStatus_carTransportlicense", 1)
                .put("auditStatus_carOperatinglicense", 5).put("expireDay_carOperatinglicense", 30).put("auditStatus_carSpecialequipment", 99)
                .put("carOwnerAuditStatus", new JSONObject().put("auditStatus", 1).put("realOwner", "张三").put("type", 1)));
        // The second car, which is not marked as the user's own. It is the other row in every
        // two-row list.
        StandInServer.seed("transCars", phone, new JSONObject().put("id", phone + "c2").put("plateNo", "苏B88888").put("plateColor", 1)
                .put("owner", "李四").put("passNum", 0).put("totalNum", 3));
        // The single row that the fleet list on the car tab shows.
        StandInServer.seed("fleetCars", phone, new JSONObject().put("id", phone + "f1").put("plateNo", "苏C66666").put("owner", "王五"));
        // The cast matters because carTab reads the activity's support fragment manager.
        return (FragmentActivity) loginByCode(phone);
    }

    private static View carTab(FragmentActivity main) {
        waitFor(com.tencent.qcloud.tuicore.dao.SpCache.INSTANCE::isVerify);
        // withText searches only inside the bottom tab view. The found label may not be clickable
        // itself, so the next loop climbs its parents to the first one with a click listener.
        View tabItem = withText(main.findViewById(com.ld.technology.station.R.id.tabView), "车辆");
        while (!tabItem.hasOnClickListeners()) tabItem = (View) tabItem.getParent();
        tabItem.performClick();
        waitFor(() -> ((androidx.viewpager.widget.ViewPager) main.findViewById(com.ld.technology.station.R.id.viewPager)).getCurrentItem() == 1);
        // Waits for a CarFragment whose view exists, since the fragment may be attached before its
        // view is created.
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof CarFragment && f.getView() != null) return true;
            return false;
        });
        // Searches again after the wait and returns the view of the first CarFragment found.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof CarFragment) return f.getView();
        return null;
    }

    /**
     * id picks one of the page's lists and count is the number of records expected in it.
     */
    private static RecyclerView rows(View page, int id, int count) {
        RecyclerView list = page.findViewById(id);
        // the adapter's data, not its item count: an empty list counts its empty view
        waitFor(() -> ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == count
                && list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.textPlateNo) != null);
        idle(100);
        return list;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps as a person does, past the 1.2 s guard against double taps. */
    private static Intent tapStarts(View view, Class<?> page) throws InterruptedException {
        // 1250 ms is 50 ms past the guard, so consecutive tapStarts calls each register as a fresh
        // tap.
        Thread.sleep(1250);
        view.performClick();
        // Only the first recorded start is checked. The intent is returned so callers can check
        // its extras.
        Intent started = waitForStarted().get(0);
        assertEquals(page.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void carTabListsTheUsersOwnAndFleetCars() throws Exception {
        String phone = "13902300001";
        View tab = carTab(user(phone));
        // The tab holds four lists, and each waits for its own count: recyclerView1 one row,
        // recyclerView0 two, recyclerView2 two and recyclerView3 one.
        rows(tab, R.id.recyclerView1, 1);
        RecyclerView cars = rows(tab, R.id.recyclerView0, 2);
        rows(tab, R.id.recyclerView2, 2);
        RecyclerView fleet = rows(tab, R.id.recyclerView3, 1);
        View first = cars.getChildAt(0);
        // The plate shows with a space after the province letter, so 苏A12345 becomes 苏A 12345.
        assertEquals("苏A 12345", text(first, R.id.textPlateNo));
        assertEquals("已认证2/3", text(first, R.id.textStatus));
        assertEquals("苏C 66666", text(fleet.getChildAt(0), R.id.textPlateNo));
        // the buttons fold out: 3 and 更多, then all with 收起
        assertEquals("更多", text(first, R.id.textMore));
        assertNull(withText(first, "删除车辆"));
        // viewMore toggles the folded buttons, so 删除车辆 appears only after this click.
        first.findViewById(R.id.viewMore).performClick();
        idle(100);
        assertEquals("收起", text(first, R.id.textMore));
        assertTrue(withText(first, "删除车辆") != null);

        // The row's id extra is the seeded record id, the phone followed by c1.
        Intent info = tapStarts(first.findViewById(R.id.viewItem), CarInfoActivity.class);
        assertEquals(phone + "c1", info.getStringExtra("id"));
        tapStarts(((com.lorsator.ktui.custom.KtTitleView) tab.findViewById(R.id.titleView)).getTextRightView(), CarAddActivity.class);
    }

    @Test
    public void frequentAndOwnCarsListCarsAndAddOne() throws Exception {
        FragmentActivity main = user("13902300002");
        // hotCar and selfCar are routes that open the two list pages. Both list the user's two
        // transCars records.
        Activity hot = open(main, "hotCar");
        assertEquals("苏A 12345", text(rows(hot.getWindow().getDecorView(), R.id.recyclerView, 2).getChildAt(0), R.id.textPlateNo));
        tapStarts(withText(hot, "添加常驾车辆"), CarAddActivity.class);
        Activity self = open(main, "selfCar");
        rows(self.getWindow().getDecorView(), R.id.recyclerView, 2);
        tapStarts(withText(self, "添加本人车辆"), CarAddActivity.class);
    }

    @Test
    public void addedCarIsStoredAndItsDetailOpens() throws Exception {
        String phone = "13902300003";
        FragmentActivity main = user(phone);
        tap(open(main, "hotCar"), "添加常驾车辆");
        CarAddActivity add = follow(CarAddActivity.class);
        // Tapping the image lets pickFromAlbum supply a photo. The wait on a non-empty display
        // string covers the upload finishing.
        add.findViewById(R.id.imageUpload).performClick();
        pickFromAlbum(add);
        waitFor(() -> !((com.lorsator.ktui.KtImageView) add.findViewById(R.id.imageUpload)).getDisplayString().isEmpty());
        KtFormEditView plate = add.findViewById(R.id.formPlateNo);
        plate.setText("苏e54321");
        // lower-case letters show upper-cased
        TextView edit = plate.getEditTextView();
        assertEquals("苏E54321", edit.getTransformationMethod().getTransformation(edit.getText(), edit).toString());
        // The colour choice is visible once a plate is entered, and radio1 here becomes plateColor
        // 1 in the stored record.
        assertEquals(View.VISIBLE, add.findViewById(R.id.viewColor).getVisibility());
        ((RadioButton) add.findViewById(R.id.radio1)).setChecked(true);
        ok(add, "添加成功");

        List<JSONObject> cars = StandInServer.records("transCars", phone);
        // Two seeded cars plus the new one, so the added car is the last record, at index 2.
        assertEquals(3, cars.size());
        JSONObject car = cars.get(2);
        assertEquals("苏E54321", car.getString("plateNo").toUpperCase());
        assertEquals(1, car.getInt("plateColor"));
        assertTrue(car.getString("imgUrl").startsWith("http"));
        CarInfoActivity info = follow(CarInfoActivity.class);
        assertEquals(car.getString("id"), info.getIntent().getStringExtra("id"));
        waitFor(() -> info.findViewById(R.id.viewSelect).getVisibility() == View.VISIBLE);
        // The head view splits the plate. Here textPlateNo2 shows the digits after the province
        // and letter, spaced out: 54321 becomes 5 4 3 2 1.
        assertEquals("5 4 3 2 1", text(info.findViewById(R.id.carHeadView), R.id.textPlateNo2));
        // the car tab is selected on Main
        idle(1000);
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) main.findViewById(com.ld.technology.station.R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void addCarAsksForPlateAndColour() throws Exception {
        String phone = "13902300004";
        CarAddActivity add = open(user(phone), "addCar");
        // Each ok expects the prompt for the first missing field: the plate first, then the colour
        // once a plate is typed.
        ok(add, "请输入行驶证上的号牌号码");
        ((KtFormEditView) add.findViewById(R.id.formPlateNo)).setText("苏A12345");
        ok(add, "请选择车牌颜色");
        // Still only the two seeded cars, so a form without a colour stores nothing.
        assertEquals(2, StandInServer.records("transCars", phone).size());
    }

    @Test
    public void carDetailShowsLicencesOwnerAndFleetsAndEachRowOpensItsPage() throws Exception {
        String phone = "13902300005";
        CarInfoActivity info = open(user(phone), "carInfo?id=" + phone + "c1");
        waitFor(() -> info.findViewById(R.id.viewSelect).getVisibility() == View.VISIBLE);
        // textPlateNo1 holds the province and letter with a space, 苏 A, while textPlateNo2 holds
        // the rest.
        assertEquals("苏 A", text(info.findViewById(R.id.carHeadView), R.id.textPlateNo1));
        assertEquals("已有2人上传过该证件，等待审核中", text(info.getWindow().getDecorView(), R.id.textTip1));
        assertEquals("未上传", text(info.getWindow().getDecorView(), R.id.textStatus1));
        assertEquals("审核中", text(info.getWindow().getDecorView(), R.id.textStatus2));
        assertEquals("已认证", text(info.getWindow().getDecorView(), R.id.textStatus3));
        assertEquals(View.VISIBLE, info.findViewById(R.id.textTip3).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.viewSelect4).getVisibility());
        withText(info, "实际车主：张三");
        withText(info, "已加盟车队（2）");

        String id = phone + "c1";
        // Each licence row opens its own page and passes the car's id.
        assertEquals(id, tapStarts(info.findViewById(R.id.viewSelect1), LicenseCarUploadActivity.class).getStringExtra("id"));
        assertEquals(id, tapStarts(info.findViewById(R.id.viewSelect2),
                com.ld.item_car.ui.car.license.LicenseTransportInfoActivity.class).getStringExtra("id"));
        assertEquals(id, tapStarts(info.findViewById(R.id.viewSelect3),
                com.ld.item_car.ui.car.license.LicenseOperationInfoActivity.class).getStringExtra("id"));
        Intent owner = tapStarts(info.findViewById(R.id.viewSelect10), com.ld.item_car.ui.car.owner.CarOwnerInfoActivity.class);
        assertEquals(id, owner.getStringExtra("id"));
        // The type extra comes from carOwnerAuditStatus.type in the seeded car.
        assertEquals(1, owner.getIntExtra("type", 0));
        assertEquals(id, tapStarts(info.findViewById(R.id.viewJoinedMotorcade),
                com.ld.item_car.ui.car.motorcade.JoinedMotorcadeActivity.class).getStringExtra("id"));
    }

    @Test
    public void vehicleTypePickerFindsTheTopNineAndReturnsTheName() throws Exception {
        String phone = "13902300006";
        LicenseCarUploadActivity upload = open(user(phone), "licenseCarUpload?id=" + phone + "c1");
        upload.findViewById(R.id.formCarType).performClick();
        ShadowActivity.IntentForResult[] asked = {null};
        // The picker is started for a result and may start after the click returns, so the test
        // polls until the request appears and keeps it in a one-element array that the lambda can
        // write.
        waitFor(() -> (asked[0] = shadowOf(upload).peekNextStartedActivityForResult()) != null);
        nextStarted();
        // The picker is built from the captured intent, so it starts with the same extras the
        // upload page sent.
        SelectCarTypeActivity picker = build(asked[0].intent);
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        // 13 is the full list before any search.
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        ((TextView) picker.findViewById(R.id.editSearch)).setText("货车");
        idle(100);
        assertEquals(9, list.getAdapter().getItemCount());
        // This name contains the search word but is absent, so the filtered list stops at nine
        // entries and does not show every match.
        assertNull(withText(picker.getWindow().getDecorView(), "重型仓栅式货车"));
        tap(picker, "重型厢式货车");
        // Taking the request lets its intent be paired with the picker's result code and data when
        // they are delivered back to the upload page.
        ShadowActivity.IntentForResult back = shadowOf(upload).getNextStartedActivityForResult();
        shadowOf(upload).receiveResult(back.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle(100);
        assertEquals("重型厢式货车", ((com.lorsator.ktui.custom.KtFormSelectView) upload.findViewById(R.id.formCarType)).getText().toString());
    }
}
