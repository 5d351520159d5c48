/*
 * Unlocks the app with the saved gesture password. The grid runs in verify mode against the code
 * stored under gesturePsw, so only checkedSuccess and checkedFail fire, and success just closes
 * this page. Each failure uses up one of MAX_TIMES attempts. Running out of attempts, or tapping
 * the forget link, leads to reLogin.
 */
package com.ixtalix.healthCarePlatform.gesture;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.personal.Login;
import com.ixtalix.healthCarePlatform.common.PushService;
import com.ixtalix.healthCarePlatform.commontools.BaseActivityNoSwipe;
import com.ixtalix.healthCarePlatform.commontools.utils.PreferenceUtils;
import com.ixtalix.healthCarePlatform.gesture.weiget.GestureContentView;
import com.ixtalix.healthCarePlatform.gesture.weiget.GestureDrawline;
import com.ixtalix.healthCarePlatform.service.UserService;

/** 从后台回到应用时的手势密码解锁页面，多次输错或忘记手势时需重新登录 */
public class GestureVerifyActivity extends BaseActivityNoSwipe {
	private static final int MAX_TIMES = 5;

	private FrameLayout mGestureContainer;
	private TextView mTextTip;
	private TextView mTvForget;
	private GestureContentView mGestureContentView;
	/**
	 * Counts down from MAX_TIMES. After the first miss the tip shows 4 left, and the fifth miss
	 * brings the count to 0 and calls reLogin instead of showing a tip.
	 */
	private int mLeftTimes = MAX_TIMES;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_gesture_verify);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {
		mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
		mTextTip = (TextView) findViewById(R.id.text_tip);
		mTvForget = (TextView) findViewById(R.id.text_forget_gesture);
	}

	@Override
	protected void onCreateTitleBar() {
	}

	@Override
	protected void initEvents() {
		String passWord = PreferenceUtils.getInstance("gesture").getPrefString("gesturePsw", "");
		mGestureContentView = new GestureContentView(this, true, passWord, new GestureDrawline.GestureCallBack() {
			@Override
			public void onGestureCodeInput(String inputCode) {
			}

			@Override
			public void checkedSuccess() {
				mGestureContentView.clearDrawlineState(0L);
				finish();
			}

			@Override
			public void checkedFail() {
				// The 300 ms delay keeps the failed path and its error colour visible briefly
				// before the grid resets and accepts input again.
				mGestureContentView.clearDrawlineState(300L);
				mLeftTimes--;
				if (mLeftTimes <= 0) {
					showShortToast("手势密码错误次数过多，请重新登录");
					reLogin();
					// Returns here so that no retry tip is shown on a page that is closing.
					return;
				}
				String str = "<font color='#c70c1e'>密码错误，还可以再输入" + mLeftTimes + "次</font>";
				mTextTip.setText(Html.fromHtml(str));
				mTextTip.startAnimation(AnimationUtils.loadAnimation(GestureVerifyActivity.this, R.anim.shake));
			}
		});
		mGestureContentView.setParentView(mGestureContainer);

		mTvForget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reLogin();
			}
		});
	}

	/** 清除登录信息和手势密码，打开登录页 */
	private void reLogin() {
		// Stops the push service before the stored user and gesture data are cleared, then opens
		// Login and closes this page.
		stopService(new Intent(this, PushService.class));
		UserService.clearUserInfo();
		UserService.clearGesturePswInfo();
		startActivity(new Intent(this, Login.class));
		finish();
	}

	@Override
	public void onBackPressed() {
		// 未解锁时返回键只把应用退到后台
		moveTaskToBack(true);
	}
}
