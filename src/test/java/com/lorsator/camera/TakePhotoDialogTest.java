/*
 * Robolectric tests drive a TakePhotoDialog shown over a FragmentActivity, clicking its album and
 * camera buttons and then feeding back the result or permission answer the system would deliver.
 * Each test finds the dialog through ShadowDialog.getLatestDialog() and ends by checking what
 * reached the path callback. After delivering an answer, each test idles the main looper so that
 * work posted there runs before the assertions.
 */
package com.lorsator.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TakePhotoDialogTest {
    private FragmentActivity activity;
    private final List<String> paths = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The callback is paths::add, so each path the dialog delivers is appended to paths in the
        // order it arrives.
        new TakePhotoDialog(activity).setOnPathCallback(paths::add).show();
    }

    @Test
    public void albumPicturePathReachesCallback() throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonAlbum).performClick();
        // The album button must start an activity for result; the returned request holds the
        // intent that receiveResult later matches to route the answer back.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());

        // The picked file holds known bytes, and the check compares contents rather than paths, so
        // the callback may hand over a path other than picked.jpg as long as it holds the same
        // bytes.
        File picked = new File(activity.getFilesDir(), "picked.jpg");
        byte[] bytes = {1, 2, 3, 4};
        Files.write(picked.toPath(), bytes);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, paths.size());
        assertArrayEquals(bytes, Files.readAllBytes(new File(paths.get(0)).toPath()));
    }

    @Test
    public void refusedCameraPermissionStopsThePhoto() {
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonCamera).performClick();
        // The camera button first asks for CAMERA alone; its request code is passed back unchanged
        // so the denial reaches the handler that asked.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        // Drains every activity started so far and requires that none is an image capture; an
        // empty queue passes because the loop stops at the first null.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
        }
        assertTrue(paths.isEmpty());
    }
}
