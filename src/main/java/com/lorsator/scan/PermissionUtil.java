/*
 * Checks runtime permissions and asks for the missing ones through a headless, retained
 * PermissionFragment, then reports the outcome through OnPermissionCallback. request() asks
 * directly. requestTip() first shows a PermissionTipDialog with an explanation on devices matched
 * by isTip(), and asks only after the user agrees. The static permission and permissionName fields
 * are overwritten by each call and read later by the fragment, so only the latest request's state
 * is held. If a permission is still denied, the fragment offers the app settings screen and
 * rechecks when it returns.
 */
package com.lorsator.scan;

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

import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtil {
	private final static String TAG = "PermissionUtil";
	/**
	 * Callers compare these lists by reference, so only these exact instances get a permission
	 * name or default tip; an equal list built elsewhere gets neither.
	 */
	public static List<String> STORAGE = Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE);
	public static List<String> CAMERA = Arrays.asList(Manifest.permission.CAMERA);
	public static List<String> RECORD = Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

	/**
	 * Set by request and requestTip and read by PermissionFragment.onCancel for its title and
	 * message.
	 */
	private static String permissionName;

	private static List<String> permission;

	public interface Callback {
		public void callback();
	}

	public interface OnPermissionCallback {
		public abstract void onOk();

		public abstract void onError();
	}

	/**
	 * A null or empty list, or one whose permissions are all granted, calls onOk at once with no
	 * UI. Otherwise the request uses code 15, which onRequestPermissionsResult matches. For a
	 * non-FragmentActivity the method only logs and never invokes the callback.
	 */
	public static void request(final Activity activity, final List<String> permission, final OnPermissionCallback callback) {
		PermissionUtil.permission = permission;
		if (permission == STORAGE) PermissionUtil.permissionName = "存储";
		else if (permission == CAMERA) PermissionUtil.permissionName = "相机";
		else if (permission == RECORD) PermissionUtil.permissionName = "相机和录音";
		if (activity instanceof FragmentActivity) {
			if (permission == null || permission.isEmpty()) {
				callback.onOk();
				return;
			}
			final ArrayList<String> permissions = getDeniedPermissions(activity, permission);
			if (permissions.isEmpty()) {
				callback.onOk();
				return;
			}
			FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
			PermissionFragment fragment = (PermissionFragment) fm.findFragmentByTag(TAG);
			if (fragment == null) {
				fragment = new PermissionFragment();
				// commitNowAllowingStateLoss attaches the fragment synchronously, so
				// requestPermissions on the next lines runs on an attached fragment even after
				// state was saved.
				fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
			}
			// The fragment holds only one callback; a second request made before the first answers
			// replaces it.
			fragment.callback = callback;
			fragment.requestPermissions(permissions.toArray(new String[0]), 15);
		} else {
			Log.e("Runtime-$TAG", "请传入FragmentActivity");
		}
	}

	/**
	 * Where isTip() is false, this falls through to request. Otherwise a null or empty tip gets a
	 * default text for the three known lists. Any other list with no tip also falls back to
	 * request. The dialog is shown only when some permissions are still denied. Agreeing requests
	 * them as request() does, and cancelling calls onError.
	 */
	public static void requestTip(final Activity activity, String tip, final List<String> permission, final OnPermissionCallback permissionCallback) {
		if (!isTip()) {
			request(activity, permission, permissionCallback);
			return;
		}
		PermissionUtil.permission = permission;
		if (permission == STORAGE) {
			PermissionUtil.permissionName = "存储";
			if (tip == null || tip.isEmpty()) tip = "为方便您访问相册图片，请允许我们访问存储权限。";
		}
		else if (permission == CAMERA) {
			PermissionUtil.permissionName = "相机";
			if (tip == null || tip.isEmpty()) tip = "为方便您调用摄像头，以进行二维码或者条形码的扫描，请允许我们访问相册权限。";
		}
		else if (permission == RECORD) {
			PermissionUtil.permissionName = "相机和录音";
			if (tip == null || tip.isEmpty()) tip = "为方便您拍摄视频，以及进行业务资料的上传，请允许我们访问摄像头和麦克风。";
		}
		if (tip == null || tip.isEmpty()) {
			request(activity, permission, permissionCallback);
			return;
		}
		if (activity instanceof FragmentActivity) {
			final FragmentActivity fragmentActivity = (FragmentActivity) activity;
			if (permission == null || permission.isEmpty()) {
				permissionCallback.onOk();
				return;
			}
			// The denied set is computed before the dialog opens, and the agree callback captures
			// it, so exactly these permissions are requested.
			final ArrayList<String> deniedPermissions = getDeniedPermissions(activity, permission);
			if (deniedPermissions.isEmpty()) {
				permissionCallback.onOk();
				return;
			}
			PermissionTipDialog tipDialog = new PermissionTipDialog(fragmentActivity);
			tipDialog.okCallback(new Callback() {
				@Override
				public void callback() {
					FragmentManager fm = fragmentActivity.getSupportFragmentManager();
					PermissionFragment fragment = (PermissionFragment) fm.findFragmentByTag(TAG);
					if (fragment == null) {
						fragment = new PermissionFragment();
						fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
					}
					fragment.callback = permissionCallback;
					fragment.requestPermissions(deniedPermissions.toArray(new String[0]), 15);
				}
			}).cancelCallback(new Callback() {
				@Override
				public void callback() {
					permissionCallback.onError();
				}
			}).tip(tip).show();
		} else {
			Log.e("Runtime-$TAG", "请传入FragmentActivity");
		}
	}

	/**
	 * On API 23+ with a target of 23+, the platform check runs first. If it finds nothing denied,
	 * or is skipped, PermissionChecker decides. Example: on API 22 the first loop is skipped, so
	 * only the second loop fills the list.
	 */
	private static ArrayList<String> getDeniedPermissions(Activity activity, List<String> permissions) {
		ArrayList<String> ret = new ArrayList<String>();
		if (Build.VERSION.SDK_INT >= 23 && activity.getApplicationInfo().targetSdkVersion >= 23) {
			for (String permission : permissions) {
				if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) ret.add(permission);
			}
		}
		if (ret.isEmpty()) {
			for (String permission : permissions) {
				if (PermissionChecker.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) ret.add(permission);
			}
		}
		return ret;
	}

	/**
	 * Returns false on the first permission that fails either check; an empty list returns true.
	 */
	public static boolean isPermissionOk(Context context, List<String> permissions) {
		for (String permission : permissions) {
			if (Build.VERSION.SDK_INT >= 23 && context.checkSelfPermission(permission) == -1) {
				return false;
			}
			if (PermissionChecker.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) return false;
		}
		return true;
	}

	/**
	 * Opens this app's details page in settings through ScanResultUtil so the listener runs on
	 * return; any exception, including a failed FragmentActivity cast, is printed and swallowed.
	 */
	public static void startAppSettings(Activity activity, final ScanResultUtil.OnActivityResultListener listener) {
		try {
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.parse("package:" + activity.getPackageName()));
			ScanResultUtil.startResult((FragmentActivity) activity, intent, listener);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static boolean isTip() {
		// Concatenating with "" turns a null manufacturer into the text "null" instead of
		// throwing, and the lowercase substring tests make matching case-insensitive.
		String manufacturer = "" + Build.MANUFACTURER;
		return manufacturer.toLowerCase().contains("huawei") ||
			manufacturer.toLowerCase().contains("honor") ||
			manufacturer.toLowerCase().contains("oce") ||
			manufacturer.toLowerCase().contains("vivo") ||
			manufacturer.toLowerCase().contains("iqoo");
	}

	/**
	 * setRetainInstance keeps this instance, and with it the stored callback, across configuration
	 * changes, so the result reaches the same callback.
	 */
	public static class PermissionFragment extends Fragment {
		OnPermissionCallback callback;

		@Override
		public void onCreate(@Nullable Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			// Success needs a non-empty result and a recheck of the returned permissions. The
			// callback is cleared after use so it fires at most once. Anything else, including the
			// empty arrays an interrupted request delivers, goes to onCancel.
			if (requestCode == 15 && callback != null) {
				if (permissions.length > 0 && isPermissionOk(getActivity(), Arrays.asList(permissions))) {
					callback.onOk();
					callback = null;
				} else {
					onCancel();
				}
			}
		}

		/**
		 * The positive button gets a null listener and is overridden after show() through
		 * getButton, so tapping it opens settings without dismissing. The dialog stays up until a
		 * return from settings finds the permissions granted. setCancelable(false) forces the user
		 * to pick a button.
		 */
		private void onCancel() {
			final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle("缺少“" + permissionName + "”权限");
			builder.setMessage(Html.fromHtml("<font color='#777777'>请点击 \"设置\"-\"权限\" 打开" + permissionName + "权限，点击两次后退按钮即可返回。</font>"));
			builder.setCancelable(false);
			builder.setPositiveButton("设置", null);
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (callback != null) {
						callback.onError();
						callback = null;
					}
					dialog.dismiss();
				}
			});
			final AlertDialog dialog = builder.create();
			dialog.show();
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startAppSettings(getActivity(), new ScanResultUtil.OnActivityResultListener() {
						@Override
						public void onActivityResult(int requestCode, Intent data) {
							// Rechecks the static list from the latest request, not the
							// permissions array of this result.
							if (isPermissionOk(getActivity(), permission)) {
								dialog.dismiss();
								if (callback != null) {
									callback.onOk();
									callback = null;
								}
							}
						}
					});
				}
			});
			// The colors are set after show() because the buttons are fetched through getButton on
			// the shown dialog.
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#888888"));
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#5084fe"));
		}
	}

}
