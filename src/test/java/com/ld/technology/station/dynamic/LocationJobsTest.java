/*
 * Drives the web page's waybill location bridge call, JsApi.startLocationService, and the
 * LocationService it launches, under Robolectric. Each test logs a road carrier in through main,
 * which also empties LocationOpenApi.calls so the list holds only the calls these tests cause.
 * call hands a shipping note to the bridge and collects the answers. startedService pops the
 * service start the app recorded so the test can build and drive the service itself. Robolectric
 * does not run a started service on its own. The assertions then check the answers, the pages and
 * settings screens started, the foreground notification and the order of recorded platform calls.
 */
package com.ld.technology.station.dynamic;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.nextStarted;
import static com.ld.technology.station.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.hdgq.locationlib.LocationOpenApi;
import com.lorsator.mvp.BaseActivity;
import com.tencent.qcloud.tuicore.manager.LocationService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StandInServer;

/** The web page's waybill location reporting: startLocationService and the background LocationService. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {

    /** A road carrier logged in through the app; returns Main, which hosts the web pages. */
    private static BaseActivity main(String phone) throws Exception {
        // agreed resets the app's shared state first, so the user record and the login below start
        // from a fresh app.
        agreed();
        // The user is seeded before loginByCode so the login finds a road carrier (transTypeCode
        // 1) named 张三.
        StandInServer.user(phone).put("name", "张三").put("transTypeCode", 1).put("transTypeTitle", "公路运输");
        BaseActivity main = (BaseActivity) loginByCode(phone);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_NOTIFICATION_POLICY);
        // Cleared after the login, so index 0 of the list is the first call a test causes;
        // theWaybillPage… relies on this when it expects "auth" first.
        LocationOpenApi.calls.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the service's silent track plays
        return main;
    }

    /** The shipping note the waybill page hands over. */
    private static String note(String number, String apiType) throws Exception {
        // Only number and apiType vary; apiType "start" or "stop" picks the action, and the number
        // shows up in the recorded calls, e.g. "start YD2240001".
        return new JSONObject().put("shippingNoteNumber", number).put("vehicleNumber", "苏A12345").put("driverName", "张三")
                .put("driverMobile", "13902240001").put("startLocationText", "江苏省南京市玄武区").put("startLongitude", 118.79)
                .put("startLatitude", 32.05).put("startCountrySubdivisionCode", "320102").put("endLocationText", "湖北省武汉市江岸区")
                .put("endLongitude", 114.3).put("endLatitude", 30.6).put("endCountrySubdivisionCode", "420102")
                .put("apiType", apiType).toString();
    }

    /** The page's bridge call; returns what it answered. */
    private static List<String> call(JsApi api, String payload) {
        // Each complete(data) adds data and a bare complete() adds null, so a single "true" answer
        // gives ["true"]; progress data is dropped.
        List<String> answers = new ArrayList<>();
        api.startLocationService(payload, new CompletionHandler<String>() {
            public void setProgressData(String data) {
            }

            public void complete(String data) {
                answers.add(data);
            }

            public void complete() {
                answers.add(null);
            }
        });
        // Lets answers posted to the main looper arrive before the list is returned; an answer
        // that comes later is not in it.
        idle(100);
        return answers;
    }

    /** The service the app started (a foreground start), as the system would start it. */
    private static Intent startedService(Application app) {
        // Pops the oldest recorded service start, so the second call in a test gets the stop's
        // start; with none recorded the result is null and getComponent throws.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void theWaybillPageStartsReportingTheServiceSendsEachIntervalAndStopsForTheNote() throws Exception {
        BaseActivity main = main("13902240001");
        Application app = main.getApplication();
        JsApi api = new JsApi(main);

        assertEquals(Arrays.asList("true"), call(api, note("YD2240001", "start")));
        // The start also sends the user to the battery-optimization exemption screen, the next
        // activity the app started.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, nextStarted().getAction());
        // The service is built from the app's own intent and given startId 1; the stop below
        // reuses this controller with startId 2.
        ServiceController<LocationService> controller = Robolectric.buildService(LocationService.class, startedService(app)).create().startCommand(0, 1);
        LocationService service = controller.get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("正在运行", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        waitFor(() -> LocationOpenApi.calls.contains("start YD2240001"));
        for (int tick = 0; tick < 2; tick++) {
            // Two ticks of a 1.1 s wall-clock pause plus 5 s of looper time yield exactly two
            // sends, as asserted next.
            Thread.sleep(1100); // the interval (the platform's + 1 s) counts down on the wall clock
            idle(5000);
        }
        assertEquals(Arrays.asList("auth", "start YD2240001", "send YD2240001", "send YD2240001"), LocationOpenApi.calls);

        assertEquals(Arrays.asList("true"), call(api, note("YD2240001", "stop")));
        controller.withIntent(startedService(app)).startCommand(0, 2);
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        // Entries 4 and 5 follow the first run's four: the stop authenticates again, then stops
        // the same note.
        assertEquals(Arrays.asList("auth", "stop YD2240001"), LocationOpenApi.calls.subList(4, 6));
        controller.destroy();
        assertFalse(LocationService.Companion.isAlive());
    }

    @Test
    public void withNotificationsOffItAsksToOpenTheSettingsAndAnEmptyPayloadRunsTheServiceForNoWaybill() throws Exception {
        BaseActivity main = main("13902240002");
        Application app = main.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationsEnabled(false);
        JsApi api = new JsApi(main);

        // With notifications off the bridge answers "false", shows the settings prompt and starts
        // no service.
        assertEquals(Arrays.asList("false"), call(api, note("YD2240002", "start")));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("缺少通知权限，是否前往设置？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(app).getNextStartedService());
        // Pops the battery screen so the next nextStarted returns the settings screen the dialog's
        // button opens.
        nextStarted(); // the battery exemption
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        shadowOf(notifications).setNotificationsEnabled(true);
        // An empty payload still answers "true" and starts the service.
        assertEquals(Arrays.asList("true"), call(api, ""));
        ServiceController<LocationService> controller = Robolectric.buildService(LocationService.class, startedService(app)).create().startCommand(0, 1);
        assertTrue(LocationService.Companion.isAlive());
        // Ten seconds of looper time pass with no platform calls: with no note there is nothing to
        // authenticate, start or send.
        idle(10_000);
        assertTrue(LocationOpenApi.calls.isEmpty());
        controller.destroy();
    }
}
