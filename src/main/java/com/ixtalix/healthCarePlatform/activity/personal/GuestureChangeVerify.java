/*
 * Checks a drawn gesture against the password stored as gesturePsw in the gesture preferences
 * before the lock is changed or turned off. The isCloseGesture extra decides what a correct
 * gesture does. If it is true, the stored isOpen flag and password are cleared; otherwise
 * GestureLockActivity opens to record a new gesture. The screen finishes in both cases. A wrong
 * gesture keeps the screen open and shows a red warning with a shake animation.
 */
package com.ixtalix.healthCarePlatform.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.commontools.utils.PreferenceUtils;
import com.ixtalix.healthCarePlatform.gesture.GestureLockActivity;
import com.ixtalix.healthCarePlatform.gesture.weiget.GestureContentView;
import com.ixtalix.healthCarePlatform.gesture.weiget.GestureDrawline;

/**设置或者更改手势密码的准备页面*/
public class GuestureChangeVerify extends BaseActivity {
	private GestureContentView mGestureContentView;
	private FrameLayout mGestureContainer;
	private TextView mTextTip;
	private boolean isCloseGesture;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_guesture_change);
		initView();
		onCreateTitleBar();
		initEvents();
		// super.onCreate runs only after the layout, the views and the gesture view are all set
		// up.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
		mTextTip = (TextView) findViewById(R.id.text_tip);
		// GuesturePckSetup sets this to true when its switch is turned off. Without the extra, the
		// screen defaults to the change flow.
		isCloseGesture = getIntent().getBooleanExtra("isCloseGesture", false);
		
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
		// 初始化一个显示各个点的viewGroup
		PreferenceUtils util = PreferenceUtils.getInstance("gesture");
		String passWord = util.getPrefString("gesturePsw", "");
		mGestureContentView = new GestureContentView(this,true, passWord, new GestureDrawline.GestureCallBack() {
			@Override
			public void onGestureCodeInput(String inputCode) {}
			@Override
			public void checkedSuccess() {
				mGestureContentView.clearDrawlineState(0L);
				if(isCloseGesture){
					
					PreferenceUtils util = PreferenceUtils.getInstance("gesture");
					// Turning the lock off clears both values, and GuesturePckSetup reads isOpen
					// back in onActivityResult to uncheck its switch.
					util.setPrefBoolean("isOpen", false);
					util.setPrefString("gesturePsw", "");
				}else{
					Intent intent = new Intent(GuestureChangeVerify.this,GestureLockActivity.class);
					startActivity(intent);
				}
				finish();
			}
			@Override
			public void checkedFail() {
				mGestureContentView.clearDrawlineState(300L);
				String str = "<font color='#c70c1e'>密码错误，请重新输入！</font>";
				mTextTip.setText(Html.fromHtml(str));
				// 左右移动动画
				Animation shakeAnimation = AnimationUtils.loadAnimation(GuestureChangeVerify.this, R.anim.shake);
				mTextTip.startAnimation(shakeAnimation);
			}
		});
		// 设置手势解锁显示到哪个布局里面
		mGestureContentView.setParentView(mGestureContainer);
	}
}
