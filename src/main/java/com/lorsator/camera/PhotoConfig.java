package com.lorsator.camera;

/** Options of one photo pick: the tip shown before the camera permission is asked, and what runs when the pick is cancelled. */
public class PhotoConfig {
    private String permissionTip = "";
    private Runnable onError;

    public String getPermissionTip() {
        return permissionTip;
    }

    public void setPermissionTip(String permissionTip) {
        this.permissionTip = permissionTip;
    }

    public PhotoConfig setOnError(Runnable onError) {
        this.onError = onError;
        return this;
    }

    public void runError() {
        if (onError != null) {
            onError.run();
        }
    }
}
