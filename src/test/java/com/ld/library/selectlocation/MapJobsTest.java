/*
 * Robolectric tests that drive the map features end to end: the single-place map page, the route
 * page, the location picker reached through the web bridge's takeAddress, the choice of external
 * navigation app, and the distance shown on order detail pages. The Geo shadow replaces the
 * platform Geocoder with the fixed PLACES table, so picker rows and returned address fields are
 * predictable. Each test logs a fresh phone in, places the device with phoneAt, opens the page
 * under test, then waits on its asynchronous work with waitFor or idle. A result from an activity
 * started for result is handed back to the caller explicitly with receiveResult before the
 * caller's answer is checked.
 */
package com.ld.library.selectlocation;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.build;
import static com.ld.technology.station.AppSteps.follow;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.lastToast;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.nextStarted;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.phoneAt;
import static com.ld.technology.station.AppSteps.tap;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;
import com.ld.library.R;
import com.ld.technology.station.dynamic.CompletionHandler;
import com.ld.technology.station.dynamic.JsApi;
import com.lorsator.mvp.BaseActivity;
import com.lorsator.mvp.ext_app.LoeIntentKtKt;
import com.tencent.qcloud.tuicore.ui.SelectLocationActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import server.StandInServer;

/** The map pages, the location picker, the map-app choice and the device location. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapJobsTest.Geo.class)
public class MapJobsTest {

    /** The places the platform's geocoder knows in Nanjing: name, lat, lon, district, road, adcode. */
    private static final Object[][] PLACES = {
            {"新街口", 32.04, 118.78, "玄武区", "中山路", "320102"},
            {"夫子庙", 32.02, 118.79, "秦淮区", "贡院街", "320104"},
            {"南京站", 32.09, 118.80, "玄武区", "龙蟠路", "320102"}};

    /** The platform's geocoder, as the map SDK answers: places around a point (nearest first), places by name. */
    @Implements(Geocoder.class)
    public static class Geo {
        /**
         * Reports a geocoder as available, so code that checks Geocoder.isPresent before geocoding
         * goes on to call the lookups below.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Builds one Address from a PLACES row; the address line joins province, city, district
         * and road (夫子庙 gives 江苏省南京市秦淮区贡院街), and the adcode rides in the extras bundle under
         * "adcode".
         */
        private static Address place(Object[] p) {
            Address a = new Address(Locale.CHINA);
            a.setFeatureName((String) p[0]);
            a.setLatitude((double) p[1]);
            a.setLongitude((double) p[2]);
            a.setAdminArea("江苏省");
            a.setLocality("南京市");
            a.setSubLocality((String) p[3]);
            a.setThoroughfare((String) p[4]);
            a.setAddressLine(0, "江苏省南京市" + p[3] + p[4]);
            Bundle extras = new Bundle();
            extras.putString("adcode", (String) p[5]);
            a.setExtras(extras);
            return a;
        }

        /**
         * Returns every place ordered by straight-line distance in degrees from the point; for the
         * phone at 32.05,118.79 that is 新街口 (about 0.014), 夫子庙 (0.03), then 南京站 (about 0.041).
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            List<Address> found = new ArrayList<>();
            for (Object[] p : PLACES) found.add(place(p));
            found.sort((a, b) -> Double.compare(Math.hypot(a.getLatitude() - latitude, a.getLongitude() - longitude),
                    Math.hypot(b.getLatitude() - latitude, b.getLongitude() - longitude)));
            // Math.min keeps a max larger than the table from overrunning the list, and a max of 0
            // gives an empty result.
            return found.subList(0, Math.min(max, found.size()));
        }

        /**
         * Matches by substring of the place name and ignores max, keeping table order; "夫子" finds
         * only 夫子庙.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<>();
            for (Object[] p : PLACES) if (((String) p[0]).contains(name)) found.add(place(p));
            return found;
        }
    }

    /** A road carrier logged in through the app, the phone near 新街口; returns Main. */
    private static Activity main(String phone) throws Exception {
        // Each test calls this first with its own phone number, so user records seeded for one
        // test do not collide with another's.
        agreed();
        StandInServer.user(phone).put("name", "张三").put("transTypeCode", 1).put("transTypeTitle", "公路运输");
        // The position is set before login; of PLACES it lies nearest 新街口, which is why the
        // picker's first row is 玄武区中山路.
        phoneAt(32.05, 118.79);
        return loginByCode(phone);
    }

    /** The map page as the waybill timeline opens it for a check-in at 夫子庙. */
    private static MapPositionActivity position(Activity from) throws Exception {
        // The extras carry the place the page must show; the next line takes the page that this
        // start produced.
        LoeIntentKtKt.openIntent(from, MapPositionActivity.class).putExtra("latitude", 32.02).putExtra("longitude", 118.79)
                .putExtra("desc", "江苏省南京市秦淮区贡院街").start();
        return follow(MapPositionActivity.class);
    }

    private static AMap map(Activity page) {
        return ((MapView) page.findViewById(R.id.mapView)).getMap();
    }

    /**
     * A 1e-9 tolerance compares the camera target to the expected coordinates exactly, up to
     * floating-point error.
     */
    private static void assertAt(CameraPosition camera, double lat, double lon) {
        assertEquals(lat, camera.target.latitude, 1e-9);
        assertEquals(lon, camera.target.longitude, 1e-9);
    }

    @Test
    public void mapPositionShowsThePlaceRecentresOnMeAndHandsTheMapAppThePlace() throws Exception {
        MapPositionActivity page = position(main("13902900001"));
        assertNotNull(withText(page, "位置"));
        AMap map = map(page);
        // The camera starts on the place from the extras, not on the phone, at zoom 15.
        assertAt(map.getCameraPosition(), 32.02, 118.79);
        assertEquals(15f, map.getCameraPosition().zoom, 0);
        // The location button is only clicked once a fix exists, so the recentre has a position to
        // move to.
        waitFor(() -> map.getMyLocation() != null);
        page.findViewById(R.id.buttonLocation).performClick();
        assertAt(map.getCameraPosition(), 32.05, 118.79);
        tap(page, "导航");
        // The route link carries the extras' coordinates as dlat and dlon, so navigation targets
        // the shown place rather than the phone.
        assertEquals("amapuri://route/plan/?dlat=32.02&dlon=118.79&d&dev=0&t=0", nextStarted().getDataString());
    }

    @Test
    public void routePageFramesStartAndEndAndDrawsTheDriveRoute() throws Exception {
        Activity main = main("13902900002");
        NaviLatLng start = new NaviLatLng(32.05, 118.79), end = new NaviLatLng(31.3, 120.6); // 南京 to 苏州, as an order's route
        LoeIntentKtKt.openIntent(main, MapRouteActivity.class).putExtra("start", start).putExtra("end", end).start();
        MapRouteActivity page = follow(MapRouteActivity.class);
        assertNotNull(withText(page, "路线"));
        AMapNavi navi = AMapNavi.getInstance(page);
        // Checking the second coordinate's latitude ties the wait to a computed path that ends at
        // the order's end point, 31.3.
        waitFor(() -> navi.getNaviPath() != null && navi.getNaviPath().getCoordList().get(1).getLatitude() == 31.3);
        assertEquals(32.05, navi.getNaviPath().getCoordList().get(0).getLatitude(), 0);
        View view = page.findViewById(R.id.routeMapView);
        for (NaviLatLng p : new NaviLatLng[]{start, end}) {
            Point at = ((MapView) view).getMap().getProjection().toScreenLocation(new LatLng(p.getLatitude(), p.getLongitude()));
            // Each end must project inside the view with 35 pixels to spare on the left, right and
            // bottom and 95 at the top, so the camera framed both points with padding.
            assertTrue(at.x >= 35 && at.x <= view.getWidth() - 35 && at.y >= 95 && at.y <= view.getHeight() - 35);
        }
    }

    /** The web page asks for an address (takeAddress); returns the picker and keeps the answer. */
    private static SelectLocationActivity picker(Activity main, List<String> answers, ShadowActivity.IntentForResult[] asked) throws Exception {
        // The handler records complete(String) as the JSON answer and the no-argument complete()
        // as null, so an empty list later means neither was called.
        new JsApi((BaseActivity) main).takeAddress("", new CompletionHandler<String>() {
            public void setProgressData(String data) {
            }

            public void complete(String data) {
                answers.add(data);
            }

            public void complete() {
                answers.add(null);
            }
        });
        idle(100);
        // The array lets the caller keep the request intent, which it needs to pass back to
        // receiveResult once the picker finishes.
        asked[0] = shadowOf(main).getNextStartedActivityForResult();
        return build(asked[0].intent);
    }

    private static ListView rows(Activity page, String first) {
        ListView list = page.findViewById(R.id.listView);
        // Waits for more than one row and for a given first title; contentEquals compares the
        // CharSequence from getText without converting it to a String first.
        waitFor(() -> list.getChildCount() > 1 && first.contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.text_title)).getText()));
        return list;
    }

    @Test
    public void pickerStartsAtMeSearchesATipAndConfirmsThePickedPlace() throws Exception {
        Activity main = main("13902900003");
        List<String> answers = new ArrayList<>();
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        SelectLocationActivity page = picker(main, answers, asked);
        assertNotNull(withText(page, "确认"));
        // The first row is the district and road of the place nearest the phone, 新街口.
        ListView list = rows(page, "玄武区中山路");
        assertNotNull(withText(list, "新街口"));
        AutoCompleteTextView search = page.findViewById(R.id.searchText);
        // Only 夫子庙 contains this text, so the suggestion adapter settles at exactly one tip.
        search.setText("夫子");
        waitFor(() -> search.getAdapter() != null && search.getAdapter().getCount() == 1);
        idle(100);
        // The suggestions live in a popup window, so the tip list is taken from the latest
        // ListPopupWindow the application created.
        ListView tips = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        View tip = withText(tips, "夫子庙");
        tips.performItemClick(tip, tips.getPositionForView(tip), 0);
        // After the tip is chosen the first row becomes 夫子庙's district and road, showing the map
        // recentred there.
        rows(page, "秦淮区贡院街");
        assertEquals("夫子庙", search.getText().toString()); // the map moved to the tip and kept its name
        View row = withText(list, "新街口"); // a row outside the map centre's 秦淮区
        list.performItemClick(row, list.getPositionForView(row), 0);
        tap(page, "确认");
        assertTrue(page.isFinishing());
        // The picker's result is delivered by hand to main, which passes it through to the bridge
        // handler recorded by picker.
        shadowOf(main).receiveResult(asked[0].intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        JSONObject got = new JSONObject(answers.get(0));
        assertEquals(32.04, got.getDouble("latitude"), 1e-9);
        assertEquals(118.78, got.getDouble("longitude"), 1e-9);
        // desc is the address line followed by the feature name, 江苏省南京市玄武区中山路 plus 新街口.
        assertEquals("江苏省南京市玄武区中山路新街口", got.getString("desc"));
        assertEquals("江苏省", got.getString("province"));
        assertEquals("南京市", got.getString("city"));
        assertEquals("玄武区", got.getString("district"));
        // code comes from the adcode extra that place stores in each Address.
        assertEquals("320102", got.getString("code"));
    }

    @Test
    public void pickerWithNothingChosenGivesNoAddress() throws Exception {
        Activity main = main("13902900004");
        // With no device position the picker has no fix to start from and no row to choose.
        phoneAt(null, null);
        List<String> answers = new ArrayList<>();
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        SelectLocationActivity page = picker(main, answers, asked);
        // Three seconds let any location attempt run its course before confirming.
        idle(3000);
        tap(page, "确认");
        // Confirming with nothing chosen leaves the picker open.
        assertFalse(page.isFinishing());
        page.findViewById(R.id.buttonBack).performClick();
        assertTrue(page.isFinishing());
        shadowOf(main).receiveResult(asked[0].intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        idle(100);
        // Leaving through the back button reaches neither complete variant, so no answer, not even
        // null, is recorded.
        assertTrue(answers.isEmpty());
    }

    /** A map app that takes the links of this scheme (none for null). */
    private static void install(String pkg, String scheme) {
        Application app = RuntimeEnvironment.getApplication();
        // With activity checking on, starting an intent that no registered activity resolves fails
        // instead of being silently recorded.
        shadowOf(app).checkActivities(true);
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        // A VIEW filter in the DEFAULT category with this scheme makes VIEW links of that scheme
        // resolve to the fake component.
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
    }

    @Test
    public void withoutGaodeTheGuideTakesBaiduThenTencentElseTheAppStore() throws Exception {
        MapPositionActivity page = position(main("13902900005"));
        // The store app is installed first so the final fallback link has somewhere to go.
        install("com.android.vending", "market");
        install(MapGuideUtil.TENCENT_MAP, "qqmap");
        tap(page, "导航");
        // With only Tencent installed, its qqmap link carries the destination as lat,lon in
        // tocoord.
        assertEquals("qqmap://map/routeplan?type=drive&tocoord=32.02,118.79", nextStarted().getDataString());
        install(MapGuideUtil.BAIDU_MAP, "baidumap");
        Thread.sleep(1250);
        tap(page, "导航");
        // Once Baidu is installed as well it is chosen ahead of Tencent.
        assertTrue(nextStarted().getDataString().startsWith("baidumap://map/direction?destination=32.02"));
        // Removing both leaves only the store, so the guide shows the toast and opens the Gaode
        // store page.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(MapGuideUtil.BAIDU_MAP);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(MapGuideUtil.TENCENT_MAP);
        Thread.sleep(1250);
        tap(page, "导航");
        assertEquals("您尚未安装地图软件", lastToast());
        assertEquals("market://details?id=com.autonavi.minimap", nextStarted().getDataString());
    }

    /** A road order whose start is at 南京站; returns its id. */
    private static String order(String phone) throws Exception {
        // The same site is used as both start and end of the line, at 南京站's coordinates.
        JSONObject site = new JSONObject().put("province", "江苏省").put("city", "南京市").put("area", "玄武区").put("latitude", 32.09).put("longitude", 118.80);
        return StandInServer.seed("goods", phone, new JSONObject().put("mOrderBasic", new JSONObject().put("orderID", "o1").put("title", "南京钢运")
                .put("mOrderHighroad", new JSONObject().put("orderNum", "DD2026120").put("goodsTypeTitle", "钢材").put("kilometers", 10)
                        .put("lOrderHighroadLine", new JSONArray().put(site).put(site)))));
    }

    private static String meters(Activity page) {
        // The view id comes from the app module's R, not this library's R.
        return ((TextView) page.findViewById(com.ld.technology.station.R.id.textStartMeters)).getText().toString();
    }

    @Test
    public void orderDetailMeasuresFromOneFixAndFromTheLastFixWhenThereIsNone() throws Exception {
        String phone = "13902900006";
        String id = order(phone);
        // Clearing before login ensures any cached fix comes from this test's phone position.
        LocationUtil.INSTANCE.clearCache();
        Activity main = main(phone);
        // The goods hall locates the phone on its own, so this wait confirms a fix was cached
        // before it is cleared again.
        waitFor(() -> !LocationUtil.INSTANCE.isEmpty()); // the goods hall located the phone
        // Cleared once more so the detail page must take its own fix.
        LocationUtil.INSTANCE.clearCache();
        Activity first = open(main, "orderInfo?id=" + id);
        waitFor(() -> !"--".equals(meters(first)));
        // 4.54km is the distance from the phone at 32.05,118.79 to the start at 32.09,118.80,
        // about 0.04 degrees north and 0.01 east.
        assertEquals("4.54km", meters(first));
        phoneAt(32.02, 118.79); // the phone moves: the page located once and stays
        idle(3000);
        assertEquals("4.54km", meters(first));
        phoneAt(null, null); // no position now: the next page measures from the last fix
        Activity second = open(main, "orderInfo?id=" + id);
        waitFor(() -> !"--".equals(meters(second)));
        idle(3000);
        assertEquals("4.54km", meters(second));
        // The last fix is still the login position, showing the move to 32.02 was never recorded
        // once the first page had its fix.
        assertEquals(32.05, LocationUtil.INSTANCE.getNow().getLatitude(), 1e-9);
    }

    @Test
    public void aWaterOrderDetailMeasuresTheStartPortInNauticalMiles() throws Exception {
        String phone = "13902900007";
        // The port sits at 南京站's coordinates, the same start as the road order.
        JSONObject port = new JSONObject().put("harborName", "南京港").put("latitude", 32.09).put("longitude", 118.80);
        String id = StandInServer.seed("goods", phone, new JSONObject().put("mOrderBasic", new JSONObject().put("orderID", "o2")
                .put("mOrderWater", new JSONObject().put("orderNum", "SD2026120").put("lOrderWaterLine", new JSONArray().put(port).put(port)))));
        agreed();
        // Transport type 3 makes this user a water carrier, whose order detail measures in
        // nautical miles.
        StandInServer.user(phone).put("name", "张三").put("transTypeCode", 3).put("transTypeTitle", "水路运输");
        phoneAt(32.05, 118.79);
        Activity info = open(loginByCode(phone), "orderInfo?id=" + id);
        // Waits on the unit suffix because the page first shows a placeholder; 4.54 km divided by
        // 1.852 km per nautical mile gives 2.45.
        waitFor(() -> meters(info).endsWith("nm"));
        assertEquals("2.45nm", meters(info)); // the 4.54 km of the road order's same way
    }
}
