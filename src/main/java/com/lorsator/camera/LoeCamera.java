/*
 * Wraps the system camera and the document picker. Each entry point first asks for a permission
 * where needed through PermissionUtil, then runs capture or pick. Those start the other app
 * through CameraResultUtil's headless fragment and turn its result into a path inside
 * CameraImgUtil's folder. New files are named by the current time in milliseconds plus an
 * extension, and their content Uris come from the FileProvider under authority(). A cancelled or
 * failed result runs the optional onCancel runnable instead of the path callback. cropImage and
 * open work on such paths afterwards, and clearPhoto empties the folder.
 */
package com.lorsator.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Photos and videos through the system camera and album apps. Every result is copied or written
 * into CameraImgUtil's folder and handed on as a local file path.
 */
public class LoeCamera {

    /**
     * Adds nothing to the scan package's permission callback; it only gives that callback a name
     * in this package.
     */
    public interface Callback extends com.lorsator.scan.PermissionUtil.Callback {
    }

    public interface OnPathCallback {
        void onPath(String path);
    }

    /**
     * Shows the config's tip and asks for the camera permission. A refusal, and a cancelled or
     * empty shot, both end in config.runError; a taken photo reaches callback as a .jpg path.
     */
    public static void takePhotoSysCamera(FragmentActivity activity, PhotoConfig config, OnPathCallback callback) {
        PermissionUtil.requestTip(activity, config.getPermissionTip(), PermissionUtil.CAMERA, new PermissionUtil.OnPermissionCallback() {
            @Override
            public void onOk() {
                capture(activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), ".jpg", config::runError, callback);
            }

            @Override
            public void onError() {
                config.runError();
            }
        });
    }

    /**
     * No permission is asked here, because the picker hands back a content Uri that copy reads
     * through the content resolver. Here .jpg is only the fallback extension.
     */
    public static void takePhotoAlbum(FragmentActivity activity, PhotoConfig config, OnPathCallback callback) {
        pick(activity, "image/*", ".jpg", config::runError, callback);
    }

    public static void takeVideo(FragmentActivity activity, OnPathCallback callback) {
        takeVideo(activity, new VideoConfig(), callback);
    }

    /**
     * Asks for the RECORD permission with an empty tip. A refusal does nothing, and a cancelled
     * recording has no onCancel, so in both cases the callback simply never runs.
     */
    public static void takeVideo(FragmentActivity activity, VideoConfig config, OnPathCallback callback) {
        PermissionUtil.requestTip(activity, "", PermissionUtil.RECORD, new PermissionUtil.OnPermissionCallback() {
            @Override
            public void onOk() {
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // A limit of 0 or less leaves the extra out, so no duration limit is passed to the
                // camera app.
                if (config.getMaxSeconds() > 0) {
                    intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, config.getMaxSeconds());
                }
                capture(activity, intent, ".mp4", null, callback);
            }

            @Override
            public void onError() {
            }
        });
    }

    public static void takeVideoAlbum(FragmentActivity activity, OnPathCallback callback) {
        pick(activity, "video/*", ".mp4", null, callback);
    }

    /**
     * Shows a local file (plain path or file:// Uri) or a web address in the app the system picks
     * for its type.
     */
    public static void open(Context context, String pathOrUrl) {
        Uri uri = Uri.parse(pathOrUrl);
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            uri = FileProvider.getUriForFile(context, authority(context), new File(uri.getPath()));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /** Deletes the photos, videos and copies kept in CameraImgUtil's folder. */
    public static void clearPhoto(Context context) {
        // listFiles gives null when the folder can't be listed; only entries directly inside the
        // folder are deleted.
        File[] files = new File(CameraImgUtil.getPhotoPath(context)).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Cuts the centred square out of the picture, upright by its EXIF orientation, and with circle
     * leaves only the round part opaque; the result is a new PNG file.
     */
    public static void cropImage(Activity activity, String path, boolean circle, OnPathCallback callback) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Decodes at a reduced size when the short side is 1280 or more. For example, a 4000x3000
        // photo gives 3000/640 = 4 and is decoded at 1000x750, while a short side under 1280 gives
        // 1, which is full size.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / 640);
        options.inJustDecodeBounds = false;
        Bitmap source = BitmapFactory.decodeFile(path, options);
        // An unreadable file ends the call silently, and the callback is not run.
        if (source == null) {
            return;
        }
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (circle) {
            // With circle, the opaque disc is drawn first, and SRC_IN then keeps the photo only
            // where the disc is. The corners stay transparent, and the PNG keeps that alpha.
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        File file = newFile(activity, ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // The rotation turns about the square's centre and is set before drawing, so the
            // centred photo lands upright. The offsets centre the photo: a 1000x750 source in a
            // 750 square is drawn at x = -125.
            canvas.rotate(new ExifInterface(path).getRotationDegrees(), size / 2f, size / 2f);
            canvas.drawBitmap(source, (size - source.getWidth()) / 2f, (size - source.getHeight()) / 2f, paint);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Reached only when the PNG was written without an IOException, and runs on the caller's
        // thread.
        callback.onPath(file.getAbsolutePath());
    }

    /** Lets the camera app write into a new file of ours; an empty file counts as cancelled. */
    private static void capture(FragmentActivity activity, Intent intent, String ext, Runnable onCancel, OnPathCallback callback) {
        // The file exists only as a path until the camera app writes it through the granted Uri.
        // Because file length is checked as well as RESULT_OK, an OK result with nothing written
        // still counts as cancelled.
        File file = newFile(activity, ext);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, authority(activity), file))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        CameraResultUtil.startResult(activity, intent, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK && file.length() > 0) {
                if (callback != null) callback.onPath(file.getAbsolutePath());
            } else if (onCancel != null) {
                onCancel.run();
            }
        });
    }

    /** Picks a document of the given type and copies it into a file of ours. */
    private static void pick(FragmentActivity activity, String type, String ext, Runnable onCancel, OnPathCallback callback) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(type).addCategory(Intent.CATEGORY_OPENABLE);
        CameraResultUtil.startResult(activity, intent, (resultCode, data) -> {
            // Only an OK result that carries a data Uri is copied. copy returns null when the read
            // fails, so that case also runs onCancel.
            String path = resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? copy(activity, data.getData(), ext) : null;
            if (path == null) {
                if (onCancel != null) onCancel.run();
            } else if (callback != null) {
                callback.onPath(path);
            }
        });
    }

    private static String copy(Context context, Uri uri, String ext) {
        // Prefers the extension of the Uri's MIME type, so image/png gives ".png". A type that
        // MimeTypeMap doesn't know falls back to ext.
        String known = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        File file = newFile(context, known == null ? ext : "." + known);
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies until a read returns 0 or less. If openInputStream gives null, the
            // NullPointerException catch turns that into a null path.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static File newFile(Context context, String ext) {
        return new File(CameraImgUtil.getPhotoPath(context) + System.currentTimeMillis() + ext);
    }

    private static String authority(Context context) {
        // getUriForFile needs a FileProvider registered under exactly this authority in the app,
        // and throws otherwise.
        return context.getPackageName() + ".camera.provider";
    }
}
