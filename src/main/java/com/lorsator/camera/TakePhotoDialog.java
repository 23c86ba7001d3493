/*
 * Inflates one layout into a bottom sheet that opens fully expanded and skips the collapsed state.
 * The camera and album buttons dismiss the sheet, then call takeCamera or takeAlbum, which a
 * subclass may override; both send the resulting path to onPathCallback. The image and text
 * builders fill optional views and make them visible, and each returns this for chaining.
 */
package com.lorsator.camera;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Bottom sheet that takes a photo with the camera or picks one from the album, optionally above a
 * sample picture and a hint; the photo's file path goes to the path callback.
 */
public class TakePhotoDialog {
    protected final FragmentActivity activity;
    protected final View rootView;
    protected LoeCamera.OnPathCallback onPathCallback;
    private final BottomSheetDialog dialog;

    public TakePhotoDialog(FragmentActivity activity) {
        this.activity = activity;
        dialog = new BottomSheetDialog(activity);
        rootView = LayoutInflater.from(activity).inflate(R.layout.camera_take_dialog, null);
        dialog.setContentView(rootView);
        // Skipping the collapsed state while starting expanded means a drag down closes the sheet
        // instead of leaving it half open.
        dialog.getBehavior().setSkipCollapsed(true);
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        rootView.findViewById(R.id.buttonCamera).setOnClickListener(v -> {
            // The sheet is dismissed before the permission prompt or the other app appears. The
            // cancel button, by contrast, calls cancel, so the dialog's cancel listener fires.
            dialog.dismiss();
            takeCamera();
        });
        rootView.findViewById(R.id.buttonAlbum).setOnClickListener(v -> {
            dialog.dismiss();
            takeAlbum();
        });
        rootView.findViewById(R.id.buttonCancel).setOnClickListener(v -> dialog.cancel());
    }

    public TakePhotoDialog image(@DrawableRes int id) {
        ImageView imageView = rootView.findViewById(R.id.imageView);
        imageView.setImageResource(id);
        imageView.setVisibility(View.VISIBLE);
        return this;
    }

    public ImageView getImageView() {
        return rootView.findViewById(R.id.imageView);
    }

    public TakePhotoDialog text(String text) {
        TextView textView = rootView.findViewById(R.id.textView);
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Read only when a button is tapped, so it can be set after show. Each take call builds a
     * fresh PhotoConfig with no onError, so a cancel reaches no one here.
     */
    public TakePhotoDialog setOnPathCallback(LoeCamera.OnPathCallback onPathCallback) {
        this.onPathCallback = onPathCallback;
        return this;
    }

    public void show() {
        dialog.show();
    }

    protected void takeCamera() {
        LoeCamera.takePhotoSysCamera(activity, new PhotoConfig(), onPathCallback);
    }

    protected void takeAlbum() {
        LoeCamera.takePhotoAlbum(activity, new PhotoConfig(), onPathCallback);
    }
}
