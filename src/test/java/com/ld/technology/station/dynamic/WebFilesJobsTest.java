package com.ld.technology.station.dynamic;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.lastToast;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.nextStarted;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.pickFromAlbum;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.dynamic.WebSteps.answer;
import static com.ld.technology.station.dynamic.WebSteps.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.ld.library.dialog.ScalePhotoDialog;
import com.ld.library.dialog.ScalePhotoListDialog;
import com.ld.technology.station.R;
import com.lorsator.camera.CameraImgUtil;
import com.lorsator.imageplayer.PhotoViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import cn.jzvd.Jzvd;
import cn.jzvd.LoeVideoPlayer;
import server.StandInServer;

/** The web page's photos, videos and files: viewers, taking or picking and uploading, the scan. */
@RunWith(RobolectricTestRunner.class)
public class WebFilesJobsTest {
    /**
     * Counter shared by every test in the class and never reset, so callback names stay distinct
     * within one run.
     */
    private static int callbacks;

    /** A user logged in through the app (who allowed the camera, microphone and storage) on a web page of a http route. */
    private static X5WebActivity page(String phone) throws Exception {
        agreed();
        Activity main = loginByCode(phone);
        // Granting these permissions on the shadow application lets the app's permission checks
        // pass without any prompt, so camera, recording and album flows start at once.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        return open(main, StandInServer.start() + "/h5/news.html");
    }

    private static X5WebView web(Activity page) {
        return page.findViewById(R.id.webView);
    }

    /** The page calls the method with a callback; returns the callback's name. */
    private static String ask(Activity page, String method, Object data) throws Exception {
        // Pre-increment, so the first request gets "files1" and the second "files2".
        String callback = "files" + (++callbacks);
        // Code 0 is only the bridge's immediate acceptance of the call; the real result comes
        // later through the callback.
        assertEquals(0, call(web(page), method, data, callback).getInt("code"));
        return callback;
    }

    /** Waits for the app's answer to the page's callback; returns its data. */
    private static String answered(Activity page, String callback) {
        // The answer is posted asynchronously, often after an upload, so it is polled for. It is
        // then read again because the lambda's value is not kept. optString yields "" when the
        // answer has no data.
        waitFor(() -> answer(web(page), callback) != null);
        return answer(web(page), callback).optString("data");
    }

    /** Plays the camera app: writes a shot into the file the app handed over and returns OK; returns the intent. */
    private static Intent shoot(Activity page, String action) throws Exception {
        // The capture request is the page's latest start-for-result; its intent carries the output
        // Uri the app chose.
        ShadowActivity.IntentForResult capture = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(action, capture.intent.getAction());
        nextStarted();
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The shot is written under the photo directory using the output Uri's last path segment.
        // Its four fixed bytes let callers compare the served upload byte for byte.
        Files.write(new File(CameraImgUtil.getPhotoPath(page), out.getLastPathSegment()).toPath(), new byte[]{1, 2, 3, 4});
        // The result carries no data intent, so the app must read the shot from the file it chose.
        shadowOf(page).receiveResult(capture.intent, Activity.RESULT_OK, null);
        return capture.intent;
    }

    /** Plays the file manager: hands back the document picked. */
    private static Intent pickFile(Activity page, Uri document) {
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        nextStarted();
        // The document Uri travels only as the result intent's data.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(document));
        return pick.intent;
    }

    /**
     * Reads the whole body at a URL so a test can prove that an answered upload URL is really
     * served, and with which bytes.
     */
    private static byte[] served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    @Test
    public void thePageShowsPhotosAFileAndAVideoInTheirViewers() throws Exception {
        X5WebActivity page = page("13902810001");
        String a = StandInServer.start() + "/upload/a.png", b = StandInServer.start() + "/upload/b.png";

        call(web(page), "lookPhoto", a);
        // Both viewers are looked up by the same "photo" tag, which is why this one is dismissed
        // before the list viewer is opened.
        ScalePhotoDialog photo = (ScalePhotoDialog) page.getSupportFragmentManager().findFragmentByTag("photo");
        // When the page only looks at a photo, the upload button stays hidden.
        assertEquals(View.GONE, photo.requireView().findViewById(R.id.buttonUpload).getVisibility());
        assertEquals(1, ((PhotoViewPager) photo.requireView().findViewById(R.id.viewPager)).getAdapter().getCount());
        photo.dismiss();

        // An index of 1 in a two-photo list makes the pager open on the second photo, b.
        call(web(page), "lookPhotoList", new JSONObject().put("index", 1).put("list", new JSONArray().put(a).put(b)));
        ScalePhotoListDialog list = (ScalePhotoListDialog) page.getSupportFragmentManager().findFragmentByTag("photo");
        PhotoViewPager pager = list.requireView().findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        call(web(page), "lookFile", StandInServer.start() + "/upload/c.pdf");
        // A file is not shown inside the app: an ACTION_VIEW intent with the file's URL as data is
        // started instead.
        Intent viewer = nextStarted();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.parse(StandInServer.start() + "/upload/c.pdf"), viewer.getData());

        call(web(page), "lookVideo", StandInServer.start() + "/upload/v.mp4");
        // The video plays in the app's own player, titled with the URL's last path segment,
        // "v.mp4".
        assertTrue(Jzvd.CURRENT_JZVD instanceof LoeVideoPlayer);
        assertEquals(StandInServer.start() + "/upload/v.mp4", Jzvd.CURRENT_JZVD.jzDataSource.getCurrentUrl().toString());
        assertEquals("v.mp4", Jzvd.CURRENT_JZVD.jzDataSource.title);
        // Releases the static current player so it cannot leak into later tests.
        Jzvd.releaseAllVideos();
    }

    @Test
    public void takePhotoPreviewsTheCurrentPhotoThenUploadsAnAlbumPickOrACameraShotAndAnswersItsUrl() throws Exception {
        X5WebActivity page = page("13902810002");

        // With a current photo URL and selectType 0, a preview opens first, and its upload button
        // leads to the album.
        String cb = ask(page, "takePhoto", new JSONObject().put("url", StandInServer.start() + "/upload/old.png").put("typeID", 3).put("selectType", 0));
        ScalePhotoDialog preview = (ScalePhotoDialog) page.getSupportFragmentManager().findFragmentByTag("photo");
        preview.requireView().findViewById(R.id.buttonUpload).performClick();
        // Gives the click's follow-up work time to start the album picker before the pick is made.
        idle(100);
        Intent album = pickFromAlbum(page);
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        String url = answered(page, cb);
        // The URL is passed as the failure message so a wrong answer shows itself.
        assertTrue(url, url.startsWith(StandInServer.start() + "/upload/"));
        assertTrue(served(url).length > 0);

        // With an empty URL and selectType 1, no preview appears and the camera is started
        // directly; shoot asserts the capture action.
        cb = ask(page, "takePhoto", new JSONObject().put("url", "").put("typeID", 3).put("selectType", 1));
        shoot(page, MediaStore.ACTION_IMAGE_CAPTURE);
        // The served bytes must equal the four bytes shoot wrote, proving the shot itself was
        // uploaded.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, served(answered(page, cb)));
    }

    @Test
    public void takeVideoRecordsAtMostHalfAnHourAndAnswersTheUploadedUrl() throws Exception {
        X5WebActivity page = page("13902810003");

        String cb = ask(page, "takeVideo", new JSONObject().put("url", "").put("typeID", 7).put("selectType", 1));
        Intent camera = shoot(page, MediaStore.ACTION_VIDEO_CAPTURE);
        // EXTRA_DURATION_LIMIT is in seconds: 1800 s is 30 minutes.
        assertEquals(1800, camera.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, served(answered(page, cb)));
    }

    @Test
    public void takeCardPhotoShowsTheSampleAndHintAndAnswersTheCertificateServersJson() throws Exception {
        X5WebActivity page = page("13902810004");

        String cb = ask(page, "takeCardPhoto", new JSONObject().put("url", "").put("sampleText", "请拍摄身份证人像面").put("typeID", 1)
                .put("sourceType", "web").put("sampleUrl", "#2A6FF0"));
        // The hint sheet is the latest dialog; its root is reached from the text view so the
        // sample image can be found beside it.
        View sheet = ShadowDialog.getLatestDialog().findViewById(com.lorsator.camera.R.id.textView).getRootView();
        assertEquals("请拍摄身份证人像面", ((TextView) sheet.findViewById(com.lorsator.camera.R.id.textView)).getText().toString());
        assertEquals(View.VISIBLE, sheet.findViewById(com.lorsator.camera.R.id.imageView).getVisibility());
        pickFromAlbum(page);
        // The answer is a JSON object, and only its personalCardImgPositive URL is checked for
        // being served.
        JSONObject card = new JSONObject(answered(page, cb));
        assertTrue(served(card.getString("personalCardImgPositive")).length > 0);
    }

    @Test
    public void takeFileUploadsAPhotoOrAPickedFileAndAnswersItsNameAndUrl() throws Exception {
        X5WebActivity page = page("13902810005");

        // needPhoto true sends the user to the album instead of a file manager.
        String cb = ask(page, "takeFile", new JSONObject().put("needPhoto", true).put("typeID", 4).put("fileType", ""));
        pickFromAlbum(page);
        JSONObject photo = new JSONObject(answered(page, cb));
        assertTrue(photo.getString("fileName").matches("\\d+\\.jpg")); // the copy of the pick the app keeps
        assertTrue(served(photo.getString("url")).length > 0);

        // A non-ASCII file name checks that the answered fileName comes back unchanged.
        File pdf = new File(page.getCacheDir(), "合同.pdf");
        Files.write(pdf.toPath(), new byte[]{5, 6, 7});
        // The comma-separated fileType is split into a two-element EXTRA_MIME_TYPES array for the
        // picker.
        cb = ask(page, "takeFile", new JSONObject().put("needPhoto", false).put("typeID", 4).put("fileType", "application/pdf,image/png"));
        Intent picker = pickFile(page, Uri.fromFile(pdf));
        assertArrayEquals(new String[]{"application/pdf", "image/png"}, picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        JSONObject file = new JSONObject(answered(page, cb));
        assertEquals("合同.pdf", file.getString("fileName"));
        assertArrayEquals(new byte[]{5, 6, 7}, served(file.getString("url")));
    }

    @Test
    public void aPickedDocumentThatIsNoFileIsNotUploadedAndTheUserIsToldToUseTheFileManager() throws Exception {
        X5WebActivity page = page("13902810006");

        String cb = ask(page, "takeFile", new JSONObject().put("needPhoto", false).put("typeID", 4).put("fileType", ""));
        // A content Uri from another app's provider is handed back, not a file the app can read.
        pickFile(page, Uri.parse("content://com.example.cloud/document/合同.pdf"));
        // The user is told by toast; the test waits for that exact text.
        waitFor(() -> "该文件无法访问或不存在\n请点击系统文件管理器选择".equals(lastToast()));
        // No answer was posted to the callback, so nothing was uploaded.
        assertNull(answer(web(page), cb));
    }

    @Test
    public void scanQrAnswersTheScannedText() throws Exception {
        X5WebActivity page = page("13902810007");

        String cb = ask(page, "scanQr", "");
        // The scanner is started for a result, and its component is checked by class name.
        ShadowActivity.IntentForResult scan = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("com.lorsator.scan.ScanActivity", scan.intent.getComponent().getClassName());
        // The scanned text is returned in the "text" extra and must reach the page unchanged as
        // the callback's data.
        shadowOf(page).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("text", "LD-20240001"));
        assertEquals("LD-20240001", answered(page, cb));
    }
}
