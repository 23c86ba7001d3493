/*
 * Follows a scan from request to callback. LoeScan.scan starts ScanActivity for a result from the
 * host, and the test builds that activity from the recorded intent. It feeds the activity a
 * generated QR bitmap and hands its result back to the host. The text encoded in the image must
 * reach the callback exactly once.
 */
package com.lorsator.scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.king.zxing.util.CodeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoeScanTest {

    @Test
    public void decodedQrTextReachesCallback() {
        // The camera permission is granted up front, as the scanner needs it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> texts = new ArrayList<>();
        LoeScan.scan(host, texts::add);

        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, request.intent).setup().get();
        scan.decode(CodeUtils.createQRCode("LD:trans/1024", 400));
        // The result is passed back by hand: the host receives the scan activity's result code and
        // intent as if that activity had returned them.
        shadowOf(host).receiveResult(request.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        // Idling the main looper runs callbacks posted there before the assertion reads the list.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(java.util.Collections.singletonList("LD:trans/1024"), texts);
    }
}
