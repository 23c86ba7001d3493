package com.lorsator.scan;

import com.lorsator.camera.CameraResultUtil;

/** The scan package's name for CameraResultUtil. */
public class ScanResultUtil extends CameraResultUtil {

    public interface OnActivityResultListener extends CameraResultUtil.OnActivityResultListener {
    }
}
