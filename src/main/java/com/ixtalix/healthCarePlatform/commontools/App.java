package com.ixtalix.healthCarePlatform.commontools;

import android.app.Application;
import android.content.Context;

import com.ixtalix.healthCarePlatform.service.UserService;

public class App extends Application {
	private static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		// 恢复上次的登录状态
		UserService.replace();
	}

	public static Context getContext() {
		return mContext;
	}
}
