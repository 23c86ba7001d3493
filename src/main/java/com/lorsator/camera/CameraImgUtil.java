package com.lorsator.camera;

import android.content.Context;

import java.io.File;

/** The folder of the camera package's files in the app's cache, emptied by LoeCamera.clearPhoto. */
public class CameraImgUtil {

    /** The folder's path, ending in a separator. */
    public static String getPhotoPath(Context context) {
        File dir = new File(context.getCacheDir(), "photo");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
