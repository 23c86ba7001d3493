/*
 * Tests of what Main does with the text a QR scan returns. main() seeds the user's record and logs
 * in. startScan then grants the camera permission and fires startMainScan on the BusMsg bus. It
 * also drains the for-result requests up to the one for ScanActivity. scan() hands back a
 * RESULT_OK intent with a "text" extra on that request, as the scan screen does when it finishes.
 * The checks cover four things: which page starts or which toast shows, the VERIFY gate for
 * unverified users, the transport-type mismatch dialog, and the phone that may not scan.
 */
package com.ld.technology.station.ui;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.lastToast;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.nextStarted;
import static com.ld.technology.station.AppSteps.waitForStarted;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.ld.item_car.ui.car.select.CarPickInfoActivity;
import com.ld.item_im.ui.friends.add.FriendsInfoActivity;
import com.ld.library.util.Api_extKt;
import com.ld.technology.station.R;
import com.ld.technology.station.ui.item1_goods.OrderInfoActivity;
import com.ld.technology.station.ui.item6_mine.trans_type.SelectTransTypeActivity;
import com.lorsator.scan.ScanActivity;
import com.tencent.qcloud.tuicore.ld.BusMsg;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** Scanning a QR code from Main: what the app does with the text the scan reads. */
@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {

    /** A road carrier, logged in through the app; returns Main. */
    private static Activity main(String phone, boolean verified) throws Exception {
        agreed();
        // Transport type code 1 is seeded here. The orderdetail1 scan matches it, while the
        // orderdetail3 scan brings up the type-mismatch dialog.
        StandInServer.user(phone).put("name", "张三").put("isVerify", verified).put("transTypeCode", 1).put("transTypeTitle", "公路运输");
        return loginByCode(phone);
    }

    /** Starts the scan as the Friends tab's title button does; returns its request, or null if none. */
    private static ShadowActivity.IntentForResult startScan(Activity main) {
        // The camera permission is granted on the shadow application before the scan starts, so no
        // permission prompt stands in the way of ScanActivity.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        BusMsg.INSTANCE.startMainScan();
        idle(100);
        // Other pages may have been started for result earlier, so the loop skips them until it
        // reaches ScanActivity's request. If none was started, request ends as null, and the
        // demo-phone test relies on that.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        while (request != null && !ScanActivity.class.getName().equals(request.intent.getComponent().getClassName())) {
            request = shadowOf(main).getNextStartedActivityForResult(); // pages started before the scan
        }
        // The scan screen's start is taken off the started queue. Later nextStarted and
        // waitForStarted calls then see only what the scan result causes.
        nextStarted(); // the scan screen
        return request;
    }

    /** Scans: the scan screen finishes with the text it read, as ScanActivity does. */
    private static void scan(Activity main, String text) {
        ShadowActivity.IntentForResult request = startScan(main);
        // The result must come back on the same intent that was started for result, so
        // shadowOf(main) can route it to Main's result handler.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("text", text));
        idle(100);
    }

    private static void assertStarted(Class<?> page, String key, String value, Intent started) {
        // A started page is checked by its component class and one string extra.
        assertEquals(page.getName(), started.getComponent().getClassName());
        assertEquals(value, started.getStringExtra(key));
    }

    @Test
    public void scannedCarUserAndOrderCodesOpenTheirPages() throws Exception {
        String phone = "13901910001";
        Activity main = main(phone, true);
        // The scanned URLs below are the app's share URL with scan and id query parameters, so
        // they count as the app's own codes.
        String share = Api_extKt.getSHARE_URL();

        scan(main, share + "?scan=car&id=42");
        assertStarted(CarPickInfoActivity.class, "id", "42", waitForStarted().get(0));

        // An imUsers record for the scanned id is seeded first, so looking up that user finds them
        // marked as a friend.
        StandInServer.seed("imUsers", phone, new JSONObject().put("id", "im13901910002").put("isMyFriend", true).put("isMyColleague", false));
        scan(main, share + "?scan=username&id=im13901910002");
        assertStarted(FriendsInfoActivity.class, "id", "im13901910002", waitForStarted().get(0));

        scan(main, share + "?scan=orderdetail1&id=o7");
        assertStarted(OrderInfoActivity.class, "id", "o7", waitForStarted().get(0));

        scan(main, share);
        // The bare share URL, with no scan parameter, starts a page whose "url" extra is that URL.
        assertEquals(share, waitForStarted().get(0).getStringExtra("url"));

        // an order of the other transport type: switch the type first
        scan(main, share + "?scan=orderdetail3&id=o8");
        // A mismatched order starts nothing. It shows a dialog instead, and its OK button leads to
        // SelectTransTypeActivity.
        assertNull(nextStarted());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("订单类型不匹配", ((TextView) dialog.findViewById(R.id.textTitle)).getText().toString());
        assertEquals("该订单为水路订单，是否去切换运输类型", ((TextView) dialog.findViewById(R.id.textMsg)).getText().toString());
        dialog.findViewById(R.id.buttonOk).performClick();
        assertEquals(SelectTransTypeActivity.class.getName(), waitForStarted().get(0).getComponent().getClassName());
    }

    @Test
    public void plainTextIsToastedAndAnUnverifiedUserIsSentToVerify() throws Exception {
        Activity main = main("13901910003", false);
        scan(main, "粤B12345");
        // Text that is not a URL is only shown as a toast, and no page starts.
        assertEquals("粤B12345", lastToast());
        assertNull(nextStarted());

        // a web address off the app's own host is only shown: web pages get the JsApi bridge
        scan(main, "https://other.example/p");
        assertEquals("https://other.example/p", lastToast());
        assertNull(nextStarted());

        scan(main, Api_extKt.getSHARE_URL() + "?scan=car&id=42");
        // An unverified user scanning the app's own car code gets the VERIFY dialog instead of
        // CarPickInfoActivity.
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "未进行实名认证，请先上传身份证"));
        assertNull(nextStarted());
    }

    @Test
    public void theDemoPhoneCannotScan() throws Exception {
        Activity main = main("13000000000", true);
        // Toasts are cleared first, so lastToast can only return the one from the refused scan.
        ShadowToast.reset();
        // startScan returns null because no ScanActivity was started for this phone.
        assertNull(startScan(main));
        assertEquals("暂不支持该功能", lastToast());
    }
}
