/*
 * Lets the user set a gesture password by drawing it twice. The grid runs in setup mode, so each
 * finished drawing arrives in onGestureCodeInput. That callback moves through states kept in
 * mFirstCode: it waits for the first drawing, then for the confirmation. When the second drawing
 * matches, it is stored under gesturePsw in the gesture preference file, and isOpen is set to
 * true.
 */
package com.ixtalix.healthCarePlatform.gesture;

import android.os.Bundle;
import android.text.Html;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.commontools.utils.PreferenceUtils;
import com.ixtalix.healthCarePlatform.gesture.weiget.GestureContentView;
import com.ixtalix.healthCarePlatform.gesture.weiget.GestureDrawline;

/** 设置手势密码：绘制两次一致后保存并开启手势密码 */
public class GestureLockActivity extends BaseActivity {
	/**
	 * A code holds one digit per connected point, so this is the fewest points accepted. A drawing
	 * through only points 1, 2 and 3 gives 123 and is rejected.
	 */
	private static final int MIN_POINTS = 4;

	private FrameLayout mGestureContainer;
	private TextView mTextTip;
	private GestureContentView mGestureContentView;
	/** 第一次绘制的密码，为 null 表示还未绘制 */
	private String mFirstCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_gesture_edit);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {
		mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
		mTextTip = (TextView) findViewById(R.id.text_tip);
		mTextTip.setText("请绘制手势密码");
		// 未保存就返回时，设置页按 isOpen 的值同步开关，所以先把当前状态写入
		PreferenceUtils util = PreferenceUtils.getInstance("gesture");
		util.setPrefBoolean("isOpen", util.getPrefBoolean("isOpen", false));
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar top = (TopBar) findViewById(R.id.titlebar);
		top.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
			}

			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		// Setup mode: the password argument is never compared against anything.
		mGestureContentView = new GestureContentView(this, false, "", new GestureDrawline.GestureCallBack() {
			@Override
			public void onGestureCodeInput(String inputCode) {
				// Clears the drawing at once and unlocks the grid for the next attempt; this also
				// runs before finish on success.
				mGestureContentView.clearDrawlineState(0L);
				if (inputCode.length() < MIN_POINTS) {
					showError("至少连接" + MIN_POINTS + "个点，请重新绘制");
				} else if (mFirstCode == null) {
					mFirstCode = inputCode;
					mTextTip.setText("请再次绘制手势密码");
				} else if (mFirstCode.equals(inputCode)) {
					PreferenceUtils util = PreferenceUtils.getInstance("gesture");
					util.setPrefString("gesturePsw", inputCode);
					util.setPrefBoolean("isOpen", true);
					showShortToast("手势密码设置成功");
					// RESULT_OK tells the caller that a password was saved.
					setResult(RESULT_OK);
					finish();
				} else {
					// A mismatch starts over from the first drawing, not just from the
					// confirmation.
					mFirstCode = null;
					showError("与上次绘制不一致，请重新绘制");
				}
			}

			@Override
			public void checkedSuccess() {
			}

			@Override
			public void checkedFail() {
			}
		});
		mGestureContentView.setParentView(mGestureContainer);
	}

	private void showError(String tip) {
		mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>" + tip + "</font>"));
		mTextTip.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
	}
}
