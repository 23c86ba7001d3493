package com.lorsator.scan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The capture screen: reads a QR or bar code from the camera's preview frames, or from a picture
 * of the album where no camera runs, and finishes with its text under TEXT.
 */
public class ScanActivity extends FragmentActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    static final String TEXT = "text";
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private SurfaceHolder holder;
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_activity);
        ((SurfaceView) findViewById(R.id.surfaceView)).getHolder().addCallback(this);
        findViewById(R.id.buttonAlbum).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            ScanResultUtil.startResult(this, intent, (resultCode, data) -> {
                if (resultCode != RESULT_OK || data == null || data.getData() == null) {
                    return;
                }
                try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null && decode(bitmap)) {
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
            });
        });
    }

    /** Finishes with the code found in the picture; false when there is none. */
    boolean decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        String text = read(new RGBLuminanceSource(width, height, pixels));
        if (text != null) {
            finishWith(text);
        }
        return text != null;
    }

    private static String read(LuminanceSource source) {
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }

    private void finishWith(String text) {
        setResult(RESULT_OK, new Intent().putExtra(TEXT, text));
        finish();
    }

    /** One frame at a time is read off the main thread; without a code the next frame is asked for. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        decoder.execute(() -> {
            String text = read(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false));
            runOnUiThread(() -> {
                if (text != null) {
                    finishWith(text);
                } else if (this.camera != null) {
                    this.camera.setOneShotPreviewCallback(this);
                }
            });
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
        releaseCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (holder != null) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        decoder.shutdownNow();
        super.onDestroy();
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.startPreview();
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            // No camera (or it is busy): the album button still reads pictures.
            releaseCamera();
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
