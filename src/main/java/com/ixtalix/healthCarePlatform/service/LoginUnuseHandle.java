/*
 * Detects and reacts to an expired login. isLoginUser checks a reply's result object and, when it
 * carries the expiry flag, reports it through onError with the UN_LOGIN marker. handleUnLogin
 * takes the message an onError received: when it equals that marker, it closes the progress
 * dialog, clears stored user info through UserService and opens Login. Any other message returns
 * false, so the caller handles it as a normal error.
 */
package com.ixtalix.healthCarePlatform.service;

import android.content.Context;
import android.content.Intent;

import com.ixtalix.healthCarePlatform.activity.personal.Login;
import com.ixtalix.healthCarePlatform.commontools.BaseActivityNoSwipe;

import org.json.JSONObject;

/**
 * 登录失效的处理
 */
public class LoginUnuseHandle {
	/**
	 * Serves both as the JSON key checked in replies and as the message passed to onError.
	 */
	public static final String UN_LOGIN = "unLogin";

	/**
	 * 接口返回的 result 带 "unLogin":true 时表示 token 已失效，回调 onError("unLogin")
	 *
	 * @return true 登录有效
	 */
	public static boolean isLoginUser(JSONObject result, OnResultListener listener) {
		// optBoolean defaults to false, so a missing or non-boolean flag counts as a valid login.
		if (result.optBoolean(UN_LOGIN, false)) {
			listener.onError(UN_LOGIN);
			return false;
		}
		return true;
	}

	/**
	 * 登录失效时清除登录信息并打开登录页
	 *
	 * @return true 已处理，false 为其它错误
	 */
	public static boolean handleUnLogin(Context context, String msg) {
		// Only the exact marker triggers the logout path; comparing from the constant side also
		// tolerates a null msg.
		if (!UN_LOGIN.equals(msg)) {
			return false;
		}
		// The dialog is closed before the login screen opens, so no progress dialog stays up
		// behind it.
		BaseActivityNoSwipe.closeProcessDialog();
		UserService.clearUserInfo();
		context.startActivity(new Intent(context, Login.class));
		return true;
	}
}
