/*
 * Sets up and checks the oil station screens: the nearby list, picking a station for the pay page,
 * and the station detail. main() and login() place the phone in Nanjing and seed a fuel card,
 * main() adding two stations, and OilPayJobsTest reuses them together with rows() and text().
 * Shown distances come from the position set by phoneAt and each station's latitude.
 */
package com.ld.item_oil.ui.oil1;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.build;
import static com.ld.technology.station.AppSteps.follow;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.nextStarted;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.phoneAt;
import static com.ld.technology.station.AppSteps.tap;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ld.item_oil.R;
import com.ld.technology.station.ui.item1_goods.GoodsJobsTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StandInServer;

/** Nearby oil stations and a station's detail. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GoodsJobsTest.Geo.class)
public class OilStationJobsTest {

    /** Logs in with the phone in Nanjing, the user holding a type-3 card and two stations (the far one first); returns Main. */
    static Activity main(String phone) throws Exception {
        // The far station is seeded first so that a nearest-first list cannot come from seed
        // order.
        station(phone, "f", "城北加油站", 32.15, "95#汽油", "8.00");
        station(phone, "n", "玄武加油站", 32.06, "92#汽油", "7.50");
        return login(phone);
    }

    /** Logs in with the phone in Nanjing, the user holding a type-3 card; returns Main. */
    static Activity login(String phone) throws Exception {
        agreed();
        // Both stations share this longitude, so distance comes from latitude alone: 32.06 is
        // 0.01° north, about 1.11 km, and 32.15 is 0.10°, about 11.12 km.
        phoneAt(32.05, 118.79);
        // The card id is phone plus c, the value the tests pass as oilCardID.
        StandInServer.seed("oilCards", phone, new JSONObject().put("id", phone + "c").put("oilCardType", 3).put("cardNo", "9000100020001234")
                .put("oilCardTypeStr", "龙鼎能源卡").put("balance", 500));
        return loginByCode(phone);
    }

    static void station(String phone, String id, String name, double lat, String oil, String price) throws Exception {
        // Station ids are phone plus the suffix, the telephone ends with the suffix's length, so
        // one-letter suffixes give 025-88881, and the single fuel's id is the suffix plus 1.
        StandInServer.seed("oilStations", phone, new JSONObject().put("id", phone + id).put("stationName", name).put("open_time", "06:00-22:00")
                .put("address", "南京市" + name + "路1号").put("imgUrl", "#FF3366").put("tel", "025-8888" + id.length()).put("lat", lat).put("lon", 118.79)
                .put("oilName", oil).put("oilPrice", price).put("fuelList", new JSONArray().put(new JSONObject().put("fuelID", id + "1").put("oilName", oil).put("oilPrice", price))));
    }

    /** The station list once it shows the rows. */
    static RecyclerView rows(Activity list, int count) {
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // Both the adapter size and the laid-out child count must match, since text() reads rows
        // through getChildAt, which only sees laid-out children.
        waitFor(() -> ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size() == count && rv.getChildCount() == count);
        return rv;
    }

    static String text(RecyclerView rv, int row, int id) {
        return ((TextView) rv.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void stationsNearestFirstWithDistanceOpenTheDetailForTheCard() throws Exception {
        String phone = "13902520001";
        // The card id in the route is passed on to the detail together with the tapped station's
        // id.
        Activity list = open(main(phone), "oilStation?oilCardID=" + phone + "c");
        RecyclerView rv = rows(list, 2);
        assertEquals("玄武加油站", text(rv, 0, R.id.textTitle));
        assertEquals("1.11km", text(rv, 0, R.id.textDistance));
        assertEquals("7.50", text(rv, 0, R.id.textPrice));
        assertEquals("城北加油站", text(rv, 1, R.id.textTitle));
        assertEquals("11.12km", text(rv, 1, R.id.textDistance));
        rv.getChildAt(1).findViewById(R.id.viewItem).performClick();
        OilStationInfoActivity info = follow(OilStationInfoActivity.class);
        assertEquals(phone + "f", info.getIntent().getStringExtra("oilStationID"));
        assertEquals(phone + "c", info.getIntent().getStringExtra("oilCardID"));
        waitFor(() -> withText(info.getWindow().getDecorView(), "城北加油站") != null);
    }

    @Test
    public void withoutACardTheListReturnsTheStationToThePayPage() throws Exception {
        String phone = "13902520002";
        OilPayActivity pay = open(main(phone), "oilPay?oilCardID=" + phone + "c");
        waitFor(() -> "玄武加油站".contentEquals(((TextView) pay.findViewById(R.id.textStation)).getText()));
        tap(pay, "切换");
        idle(100);
        // 切换 starts the station list for a result, and the list is built from that very intent so
        // it can return a station.
        Intent pick = shadowOf(pay).getNextStartedActivityForResult().intent;
        OilStationActivity list = build(pick);
        RecyclerView rv = rows(list, 2);
        rv.getChildAt(1).findViewById(R.id.viewItem).performClick();
        waitFor(list::isFinishing);
        // The result is replayed with RESULT_OK and the list's result intent, after the tap on the
        // far station made the list finish.
        shadowOf(pay).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        waitFor(() -> "城北加油站".contentEquals(((TextView) pay.findViewById(R.id.textStation)).getText()));
        // The pay page now shows the far station at 11.12 公里 followed by its address.
        assertEquals("距我11.12公里丨南京市城北加油站路1号", ((TextView) pay.findViewById(R.id.textStationInfo)).getText().toString());
    }

    @Test
    public void stationDetailShowsPricesAndHandsCallAndRouteToTheDialerAndMapApp() throws Exception {
        String phone = "13902520003";
        Activity info = open(main(phone), "oilStationInfo?oilStationID=" + phone + "n&oilCardID=" + phone + "c");
        waitFor(() -> withText(info.getWindow().getDecorView(), "玄武加油站") != null);
        assertNotNull(withText(info, "营业时间：06:00-22:00"));
        assertNotNull(withText(info, "南京市玄武加油站路1号"));
        assertNotNull(withText(info, "92#汽油"));
        assertNotNull(withText(info, "7.50"));
        tap(info, "拨打");
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The near station's suffix n has length 1, hence the number ending 88881.
        assertEquals("tel:025-88881", dial.getDataString());
        tap(info, "1.11km");
        // Tapping the distance hands a route plan with the station's latitude and longitude to the
        // map app.
        assertEquals("amapuri://route/plan/?dlat=32.06&dlon=118.79&d&dev=0&t=0", nextStarted().getDataString());
        tap(info, "去支付");
        OilPayActivity pay = follow(OilPayActivity.class);
        // 去支付 opens the pay page for this detail's station.
        assertEquals(phone + "n", pay.getIntent().getStringExtra("oilStationID"));
        waitFor(() -> "玄武加油站".contentEquals(((TextView) pay.findViewById(R.id.textStation)).getText()));
    }
}
