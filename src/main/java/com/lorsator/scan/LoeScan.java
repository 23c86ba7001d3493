package com.lorsator.scan;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

/** Opens the capture screen once the camera is allowed, and hands the text of the code it read to the callback. */
public class LoeScan {

    public interface OnStringCallback {
        void onString(String text);
    }

    public static void scan(Activity activity, OnStringCallback callback) {
        PermissionUtil.requestTip(activity, "", PermissionUtil.CAMERA, new PermissionUtil.OnPermissionCallback() {
            @Override
            public void onOk() {
                Intent intent = new Intent(activity, ScanActivity.class);
                ScanResultUtil.startResult((FragmentActivity) activity, intent, (resultCode, data) -> {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        callback.onString(data.getStringExtra(ScanActivity.TEXT));
                    }
                });
            }

            @Override
            public void onError() {
            }
        });
    }
}
