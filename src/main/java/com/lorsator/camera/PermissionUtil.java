/*
 * Runs Android runtime permission requests through a headless, retained fragment and reports the
 * outcome to an OnPermissionCallback. request works out which permissions are still missing,
 * attaches or reuses the fragment tagged "PermissionUtil" and asks the system for them. requestTip
 * first shows an explanatory dialog, but only on a fixed set of device makers. The fragment
 * receives the system result; on denial it shows a dialog that sends the user to the app's
 * settings screen and rechecks the permissions on return. The last requested list and its display
 * name live in static fields that this dialog reads, so a later request overwrites what a pending
 * one shows.
 */
package com.lorsator.camera;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorsator.scan.PermissionTipDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtil {
    private static final String TAG = "PermissionUtil";
    /**
     * These predefined groups are recognised by reference (==) in request and requestTip, so an
     * equal list built elsewhere gets no display name and no default tip.
     */
    public static List<String> STORAGE = Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE);
    public static List<String> CAMERA = Arrays.asList(Manifest.permission.CAMERA);
    public static List<String> RECORD = Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

    /**
     * Set on every request and read later by the fragment's denial dialog; a new request
     * overwrites the values of any pending one.
     */
    private static List<String> permission;
    /**
     * Keeps its previous value (null at first) when the list is not one of the three predefined
     * groups.
     */
    private static String permissionName;

    public static void request(Activity activity, List<String> permission, OnPermissionCallback callback) {
        PermissionUtil.permission = permission;
        if(permission == PermissionUtil.STORAGE) {
            permissionName = "存储";
        } else if(permission == PermissionUtil.CAMERA) {
            permissionName = "相机";
        } else if(permission == PermissionUtil.RECORD) {
            permissionName = "相机和录音";
        }

        // Only a FragmentActivity can host the fragment; otherwise nothing is requested, only a
        // log line is written, and the callback is never invoked.
        if(activity instanceof FragmentActivity) {
            // A null or empty list counts as already granted.
            if(permission == null || permission.isEmpty()) {
                callback.onOk();
                return;
            }

            // Only the missing permissions go to the system; for example, RECORD with CAMERA
            // already granted asks only for RECORD_AUDIO.
            ArrayList<String> deniedPermissions = getDeniedPermissions(activity, permission);
            if(deniedPermissions.isEmpty()) {
                callback.onOk();
                return;
            }

            FragmentManager supportFragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            // One headless fragment per activity is reused through this tag;
            // commitNowAllowingStateLoss attaches it synchronously so requestPermissions can be
            // called a few lines later.
            PermissionFragment permissionFragment = (PermissionFragment) supportFragmentManager.findFragmentByTag("PermissionUtil");
            if( permissionFragment == null) {
                permissionFragment = new PermissionFragment();
                supportFragmentManager.beginTransaction().add(permissionFragment, "PermissionUtil").commitNowAllowingStateLoss();
            }
            // Replaces any callback still pending from an earlier request, and that earlier
            // callback then never fires.
            permissionFragment.callback = callback;

            // 0x0F is the request code that the fragment checks in onRequestPermissionsResult.
            permissionFragment.requestPermissions(deniedPermissions.toArray(new String[0]), 0x0F);
        } else {
            Log.e("Runtime-$TAG", "请传入FragmentActivity");
        }
    }

    public static void requestTip(Activity activity, String tip, List<String> permission, OnPermissionCallback callback) {
        // The explanatory dialog appears only where isTip matches the device maker; everywhere
        // else this behaves exactly like request.
        if(!isTip()) {
            request(activity, permission, callback);
            return;
        }

        PermissionUtil.permission = permission;
        if(permission == PermissionUtil.STORAGE) {
            permissionName = "存储";
            tip = tip == null || tip.isEmpty() ? "为方便您访问或修改本地文件，请允许我们访问存储权限。" : tip;
        } else if(permission == PermissionUtil.CAMERA) {
            permissionName = "相机";
            tip = tip == null || tip.isEmpty() ? "为方便您拍摄照片，以及进行业务资料的上传，请允许我们访问摄像头。" : tip;
        } else if(permission == PermissionUtil.RECORD) {
            permissionName = "相机和录音";
            tip = tip == null || tip.isEmpty() ? "为方便您拍摄视频，以及进行业务资料的上传，请允许我们访问摄像头和麦克风。" : tip;
        }
        // A list outside the three groups with no caller tip arrives here with an empty tip and
        // falls back to the plain request.
        if(tip == null || tip.isEmpty()) {
            request(activity, permission, callback);
            return;
        }

        if(activity instanceof FragmentActivity) {
            FragmentActivity ready = (FragmentActivity) activity;
            if(permission == null || permission.isEmpty()) {
                callback.onOk();
                return;
            }

            // Computed before the dialog is shown and captured by the OK handler, so the
            // permissions asked for reflect the state at call time.
            ArrayList<String> deniedPermissions = getDeniedPermissions(activity, permission);
            if(deniedPermissions.isEmpty()) {
                callback.onOk();
                return;
            }

            // Confirming attaches the fragment and asks the system, as request does; cancelling
            // reports onError without ever showing the system prompt.
            new PermissionTipDialog(ready).okCallback(new LoeCamera.Callback() {
                @Override
                public void callback() {
                    FragmentManager supportFragmentManager = ready.getSupportFragmentManager();
                    PermissionFragment permissionFragment = (PermissionFragment) supportFragmentManager.findFragmentByTag("PermissionUtil");
                    if( permissionFragment == null) {
                        permissionFragment = new PermissionFragment();
                        supportFragmentManager.beginTransaction().add(permissionFragment, "PermissionUtil").commitNowAllowingStateLoss();
                    }
                    permissionFragment.callback = callback;

                    permissionFragment.requestPermissions(deniedPermissions.toArray(new String[0]), 0x0F);
                }
            }).cancelCallback(new LoeCamera.Callback() {
                @Override
                public void callback() {
                    callback.onError();
                }
            }).tip(tip).show();
        } else {
            Log.e("Runtime-$TAG", "请传入FragmentActivity");
        }
    }

    /**
     * Has no view of its own; it exists to receive onRequestPermissionsResult and to host the
     * round trip to the settings screen.
     */
    public static class PermissionFragment extends Fragment {
        OnPermissionCallback callback;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Keeps this instance, and with it the callback field, across configuration changes
            // such as rotation.
            setRetainInstance(true);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // Results for other request codes, or ones arriving after the callback was consumed,
            // are ignored.
            if(requestCode == 0x0F && callback != null) {
                // The length check matters because an interrupted request returns empty arrays,
                // which isPermissionOk would otherwise accept as granted; the grant is rechecked
                // with the system rather than read from grantResults.
                if(permissions.length > 0 && isPermissionOk(getActivity(), Arrays.asList(permissions))) {
                    callback.onOk();
                    // Cleared so that the outcome is reported only once.
                    callback = null;
                } else {
                    onCancel();
                }
            }
        }

        /**
         * Names the missing group using the static permissionName and offers Settings or Cancel;
         * the dialog is not cancelable, so the user has to press one of the buttons.
         */
        private void onCancel() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("缺少“"+permissionName+"”权限");
            builder.setMessage(Html.fromHtml("<font color='#777777'>请点击 \"设置\"-\"权限\" 打开"+permissionName+"权限，点击两次后退按钮即可返回。</font>"));
            builder.setCancelable(false);
            // The listener is null here; the real handler is installed after show(), which stops
            // this button from dismissing the dialog automatically.
            builder.setPositiveButton("设置", null);
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(callback != null) {
                        callback.onError();
                        callback = null;
                    }
                    dialog.dismiss();
                }
            });
            final AlertDialog create = builder.create();
            create.show();
            // getButton returns the button only once the dialog is shown, so this must follow
            // show().
            create.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On return from settings, the static permission list is checked again; if
                    // anything is still missing the dialog stays open so the user can retry or
                    // cancel.
                    startAppSettings(getActivity(), new CameraResultUtil.OnActivityResultListener() {
                        @Override
                        public void onActivityResult(int resultCode, Intent data) {
                            if(isPermissionOk(getActivity(), permission)) {
                                create.dismiss();
                                if(callback != null) {
                                    callback.onOk();
                                    callback = null;
                                }
                            }
                        }
                    });
                }
            });
            create.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#888888"));
            create.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#5084fe"));
        }
    }

    /**
     * The first pass uses the platform check only on M or later when the app also targets M or
     * later; if it finds nothing or is skipped, the second pass uses PermissionChecker, which also
     * consults app ops. On a pre-M device, for example, only the second loop runs. The second loop
     * runs only when the first list is empty, so no permission is added twice.
     */
    private static ArrayList<String> getDeniedPermissions(Activity activity, List<String> permission) {
        ArrayList<String> deniedPermissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            for(String p:permission) {
                if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(p);
                }
            }
        }
        if (deniedPermissions.isEmpty()) {
            for (String p : permission) {
                if (PermissionChecker.checkSelfPermission(activity, p) != PermissionChecker.PERMISSION_GRANTED) {
                    deniedPermissions.add(p);
                }
            }
        }
        return deniedPermissions;
    }

    /**
     * A permission passes only if both checks report it granted; an empty list yields true.
     */
    public static boolean isPermissionOk(Context context, List<String> permission) {
        for(String p:permission) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    context.checkSelfPermission(p) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
            if (PermissionChecker.checkSelfPermission(context, p) != PermissionChecker.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens this app's system details screen and routes the result to the listener through
     * CameraResultUtil.
     */
    public static void startAppSettings(Activity activity, CameraResultUtil.OnActivityResultListener onActivityResultListener) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            CameraResultUtil.startResult((FragmentActivity) activity, intent, onActivityResultListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lowercases the manufacturer string and matches it by substring against a fixed list of five
     * tokens.
     */
    private static boolean isTip() {
        String brand = "" + Build.MANUFACTURER;
        brand = brand.toLowerCase();
        if(brand.contains("huawei") || brand.contains("honor") || brand.contains("oce") ||
                brand.contains("vivo") || brand.contains("iqoo")) {
            return true;
        }
        return false;
    }

   /**
    * Neither method is called when the activity passed in is not a FragmentActivity.
    */
   public interface OnPermissionCallback {
        void onOk();   // 成功回调
        void onError(); // 失败回调
    }
}
