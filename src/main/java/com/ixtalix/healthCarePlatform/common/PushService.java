package com.ixtalix.healthCarePlatform.common;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;

import java.util.List;

/**
 * 登录后在后台定时取未读消息（存入本地，用于红点），有新消息时通知咨询列表刷新
 */
public class PushService extends Service {
	private static final long INTERVAL = 60 * 1000;

	private static AskListRefreshListener mAskListener;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface AskListRefreshListener {
		void onRefresh();
	}

	/**
	 * 设置咨询列表的刷新回调，传 null 取消
	 */
	public static void setAskRefreshListener(AskListRefreshListener listener) {
		mAskListener = listener;
	}

	private final Runnable mPollTask = new Runnable() {
		@Override
		public void run() {
			poll();
			mHandler.postDelayed(this, INTERVAL);
		}
	};

	private final OnResultListener mUnreadListener = new OnResultListener() {
		@Override
		public void onSuccess(Object result) {
			if (!((List<?>) result).isEmpty() && mAskListener != null) {
				mAskListener.onRefresh();
			}
		}

		@Override
		public void onError(String msg) {
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler.post(mPollTask);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(mPollTask);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void poll() {
		if (Consts.userId == null) {
			return;
		}
		// 取全部类型的未读消息，UserService 会存入 MessageHelper
		UserService service = new UserService();
		service.setResultListener(mUnreadListener);
		service.getUnreaderMessage(null, 0);
	}
}
