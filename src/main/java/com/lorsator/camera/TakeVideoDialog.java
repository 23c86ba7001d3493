package com.lorsator.camera;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

/** The same sheet for a video: record one with the camera or pick one from the album. */
public class TakeVideoDialog extends TakePhotoDialog {
    private VideoConfig config = new VideoConfig();

    public TakeVideoDialog(FragmentActivity activity) {
        super(activity);
        ((TextView) rootView.findViewById(R.id.buttonCamera)).setText("录像");
    }

    public TakeVideoDialog config(VideoConfig config) {
        this.config = config;
        return this;
    }

    @Override
    protected void takeCamera() {
        LoeCamera.takeVideo(activity, config, onPathCallback);
    }

    @Override
    protected void takeAlbum() {
        LoeCamera.takeVideoAlbum(activity, onPathCallback);
    }
}
