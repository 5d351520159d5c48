/*
 * Base for every page, and the place that triggers the gesture lock. On pause and on stop it
 * records in the "gesture" preferences whether the app has gone to the background. On the next
 * start, if both that flag and "isOpen" are set, it clears the flag and opens the gesture verify
 * screen. It also owns one progress dialog shared through static methods, plus toast helpers and a
 * permission request flow that reports its result through one of two overridable callbacks.
 */
package com.ixtalix.healthCarePlatform.commontools;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixtalix.healthCarePlatform.commontools.utils.PreferenceUtils;

import java.util.List;

/**
 * 所有页面的基类：进度框、提示、权限申请、从后台返回时的手势密码验证
 */
public abstract class BaseActivityNoSwipe extends FragmentActivity {
	/**
	 * The verify screen is started by class name, not by class reference.
	 */
	private static final String GESTURE_VERIFY = "com.ixtalix.healthCarePlatform.gesture.GestureVerifyActivity";

	/**
	 * A single dialog is shared across all pages; showing a new one closes the previous one first.
	 */
	private static ProgressDialog mProgressDialog;

	protected abstract void initView();

	protected abstract void onCreateTitleBar();

	protected abstract void initEvents();

	@Override
	protected void onStart() {
		PreferenceUtils gesture = PreferenceUtils.getInstance("gesture");
		// isBack is cleared before the screen starts, so the next onStart does not open it again.
		if (gesture.getPrefBoolean("isBack", false) && gesture.getPrefBoolean("isOpen", false)) {
			gesture.setPrefBoolean("isBack", false);
			Intent intent = new Intent();
			intent.setClassName(this, GESTURE_VERIFY);
			startActivity(intent);
		}
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both onPause and onStop write the flag; when both run, the value written at stop comes
		// later and is the one that stays.
		PreferenceUtils.getInstance("gesture").setPrefBoolean("isBack", isApplicationBroughtToBackground(getApplicationContext()));
	}

	@Override
	protected void onStop() {
		super.onStop();
		PreferenceUtils.getInstance("gesture").setPrefBoolean("isBack", isApplicationBroughtToBackground(getApplicationContext()));
	}

	/**
	 * 应用是否已退到后台
	 */
	public static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())) {
					// Background means the app's own process is not at foreground importance; a
					// null list or an unlisted process gives false.
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	/**
	 * 显示不可取消的进度框
	 */
	public static void showUnClickableProcessDialog(Context context) {
		showUnClickableProcessDialog(context, "加载中...");
	}

	public static void showUnClickableProcessDialog(Context context, int resId) {
		showUnClickableProcessDialog(context, context.getString(resId));
	}

	public static void showUnClickableProcessDialog(Context context, String msg) {
		closeProcessDialog();
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage(msg);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}

	/**
	 * 关闭进度框，没有进度框时什么也不做
	 */
	public static void closeProcessDialog() {
		if (mProgressDialog == null) {
			return;
		}
		// dismiss can throw once the page's window is gone; the reference is dropped either way,
		// so the next close does nothing.
		try {
			mProgressDialog.dismiss();
		} catch (IllegalArgumentException e) {
			// 所在页面已关闭
		}
		mProgressDialog = null;
	}

	public void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showShortToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showLongToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	public void startProgress(ProgressBar progressBar) {
		progressBar.setVisibility(View.VISIBLE);
	}

	public void endProgress(ProgressBar progressBar) {
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * 申请权限，结果回调 getPermissionSuccess / getPermissionFail
	 */
	public void requestPermissions(int requestCode, String... permissions) {
		ActivityCompat.requestPermissions(this, permissions, requestCode);
	}

	/**
	 * 是否缺少其中某个权限
	 */
	public boolean isLackPermission(String... permissions) {
		// Returns true as soon as one permission is denied; an empty list gives false.
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty results array counts as failure; otherwise every permission must be granted for
		// success.
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				granted = false;
			}
		}
		if (granted) {
			getPermissionSuccess(requestCode);
		} else {
			getPermissionFail(requestCode);
		}
	}

	/**
	 * Empty hooks for subclasses to override; they receive the request code passed to
	 * requestPermissions.
	 */
	public void getPermissionSuccess(int requestCode) {
	}

	public void getPermissionFail(int requestCode) {
	}
}
