/*
 * Shows a centered, full-width dialog that explains why a permission is needed, with agree and
 * cancel buttons that run optional callbacks and then dismiss. Callbacks and tip text are set
 * through chained setters before show(). The first show() that finds a window installs the layout
 * and window styling. Every show() then binds the tip text and all listeners again, so values set
 * between shows take effect.
 */
package com.lorsator.scan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

public class PermissionTipDialog {
	private FragmentActivity activity;
	private AlertDialog dialog;
	private PermissionUtil.Callback okCallback;
	private PermissionUtil.Callback cancelCallback;
	private ViewGroup rootView;
	/**
	 * Guards the one-time layout and window setup so later show() calls reuse the same content
	 * view.
	 */
	private boolean isInit = false;
	private String tip = "";

	public PermissionTipDialog(FragmentActivity activity) {
		dialog = new AlertDialog.Builder(activity).create();
		this.activity = activity;
	}
	
	public PermissionTipDialog(FragmentActivity activity, PermissionUtil.Callback okCallback) {
		dialog = new AlertDialog.Builder(activity).create();
		this.activity = activity;
		this.okCallback = okCallback;
	}

	public PermissionTipDialog okCallback(PermissionUtil.Callback okCallback) {
		this.okCallback = okCallback;
		return this;
	}

	public PermissionTipDialog cancelCallback(PermissionUtil.Callback cancelCallback) {
		this.cancelCallback = cancelCallback;
		return this;
	}

	public PermissionTipDialog tip(String tip) {
		this.tip = tip;
		return this;
	}

	public void show() {
		if (!dialog.isShowing()) {
			dialog.show();
			// The window is read only after dialog.show(), so the layout and window settings are
			// applied to a dialog that has already been shown.
			Window window = dialog.getWindow();
			if (!isInit && window != null) {
				dialog.setContentView(R.layout.scan_permission_tip_dialog);
				window.setBackgroundDrawableResource(android.R.color.transparent);
				window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
				window.setGravity(Gravity.CENTER);
				// The decor view is kept so onShow can look up the layout's widgets, and its
				// padding is zeroed so the content can span the full width set above.
				rootView = (ViewGroup) window.getDecorView();
				rootView.setPadding(0, 0, 0, 0);
				isInit = true;
			}
			onShow();
		}
	}

	private void onShow() {
		TextView textTip = rootView.findViewById(R.id.textTip);

		// A null tip leaves the layout's own text unchanged; the default empty string clears it
		// instead.
		if (tip != null) {
			textTip.setText(tip);
		}

		rootView.findViewById(R.id.buttonAgree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (okCallback != null) {
					okCallback.callback();
				}
				dialog.dismiss();
			}
		});
		
		rootView.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelCallback != null) {
					cancelCallback.callback();
				}
				dialog.dismiss();
			}
		});

		// Back-press or touch-outside cancellation runs the same cancel callback as the cancel
		// button.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (cancelCallback != null) {
					cancelCallback.callback();
				}
				dialog.dismiss();
			}
		});
	}

}
