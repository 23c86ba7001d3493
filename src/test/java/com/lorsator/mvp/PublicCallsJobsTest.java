/*
 * Tests public entry points that other code uses, driving the whole app against StandInServer
 * through the AppSteps helpers: links that open routed pages, takeMapAddress returning a picked
 * place with its areas, and how pages behave once the server is gone. Each test logs in with its
 * own phone number through main, so its user record on the server is separate from the others.
 */
package com.lorsator.mvp;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.lastToast;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.nextStarted;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.waitForStarted;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ld.technology.station.R;
import com.ld.technology.station.ui.MainActivity;
import com.ld.technology.station.ui.item4_trans_order.TransOrderFragment;
import com.lorsator.ktui.custom.KtRefreshLayout;
import com.lorsator.mvp.ext_app.LoeIntentKtKt;
import com.tencent.qcloud.tuicore.dao.SpCache;
import com.tencent.qcloud.tuicore.ui.MapAddressBean;
import com.tencent.qcloud.tuicore.ui.SelectLocationActivity;
import com.tencent.qcloud.tuicore.ui.SelectLocationActivityKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import server.StandInServer;

/** Public calls other code relies on: links by route (192), takeMapAddress (196), initApi's net error (198). */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsJobsTest {

    /**
     * main calls agreed, sets the phone's user on the server as verified with transport type 1
     * titled 公路运输, then logs in by code and returns the resulting activity.
     */
    private static Activity main(String phone) throws Exception {
        agreed();
        StandInServer.user(phone).put("isVerify", true).put("transTypeCode", 1).put("transTypeTitle", "公路运输");
        return loginByCode(phone);
    }

    @Test
    public void aLinkHostsItsRoutedFragmentWithTheLinksValuesAndIsClearStackStartsANewTask() throws Exception {
        Activity main = main("13902940001");
        // a server link to the waybill list of menu 7: the page hosts the fragment, which loads that menu's filters
        FragmentPathActivity page = open(main, "order?sId=7");
        // The routed page holds its fragment at index 0, and the link's query value sId arrives
        // among the fragment's arguments.
        TransOrderFragment order = (TransOrderFragment) page.getSupportFragmentManager().getFragments().get(0);
        assertEquals("7", order.getArguments().getString("sId"));
        waitFor(() -> withText(page.getWindow().getDecorView(), "签约状态") != null);

        // isClearStack=true must give exactly the clear-task and new-task flags, since
        // assertEquals compares the whole flag set, and the value is also passed on as the string
        // extra "true".
        LoeIntentKtKt.openIntent(page, "main?isClearStack=true").start();
        Intent intent = waitForStarted().get(0);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        assertEquals("true", intent.getStringExtra("isClearStack"));
    }

    @Test
    public void aLinkToNoRouteOpensNothing() throws Exception {
        Activity main = main("13902940002");
        LoeIntentKtKt.openIntent(main, "noSuchPage?id=1").start();
        // After 500 of idling no activity has started and main is still open.
        idle(500);
        assertNull(nextStarted());
        assertFalse(main.isFinishing());
    }

    @Test
    public void takeMapAddressGivesThePickedPlaceWithItsAreasFromTheAreaTable() throws Exception {
        Activity main = main("13902940003");
        // The picked place's areas are looked up in the area table, so the test waits until
        // version "1" of it is stored.
        waitFor(() -> "1".equals(SpCache.INSTANCE.getDbAreaVersion())); // the area table the login loads
        List<MapAddressBean> got = new ArrayList<>();
        SelectLocationActivityKt.takeMapAddress(main, bean -> {
            got.add(bean);
            return Unit.INSTANCE;
        });
        idle(100);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SelectLocationActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The picker is asked for with isConfirm set to true.
        assertTrue(asked.intent.getBooleanExtra("isConfirm", false));
        // the picker answers what its 确认 returns (its own job is tested with the map)
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("latitude", 32.02)
                .putExtra("longitude", 118.79).putExtra("desc", "江苏省南京市玄武区中山路新街口").putExtra("code", "320102"));
        idle(100);
        MapAddressBean bean = got.get(0);
        assertEquals("江苏省南京市玄武区中山路新街口", bean.getDesc());
        assertEquals(32.02, bean.getLatitude(), 1e-9);
        // The area, city and province come back as 玄武区, 南京市 and 江苏省 for the code 320102 given in
        // the result, and the bean is not empty.
        assertEquals("玄武区", bean.getArea());
        assertEquals("南京市", bean.getCity());
        assertEquals("江苏省", bean.getProvince());
        assertFalse(bean.isEmpty());
    }

    @Test
    public void withoutTheServerAListStopsRefreshingAndAFormClosesBothSaying网络连接出错() throws Exception {
        String phone = "13902940004";
        Activity main = main(phone);
        // The server stops after the login, so the pages opened below fail their requests.
        StandInServer.stop();
        try {
            Activity serve = open(main, "serve");
            KtRefreshLayout refresh = serve.findViewById(R.id.refreshLayout);
            // The list page stays open but must stop refreshing and show 网络连接出错.
            waitFor(() -> "网络连接出错".equals(lastToast()) && !refresh.isRefreshing());
            assertFalse(serve.isFinishing());

            Activity upload = open(main, "licenseCarUpload?id=" + phone + "c1");
            // The upload form closes itself instead, with the same toast.
            waitFor(upload::isFinishing);
            assertEquals("网络连接出错", lastToast());
        } finally {
            agreed();
        }
    }
}
