/*
 * Settings screen with a switch that turns the gesture lock on or off, mirroring the isOpen flag
 * in the gesture preferences. A row for changing the gesture shows only while the lock is on.
 * Toggling requires a logged-in user; otherwise the switch reverts and Login opens. Turning the
 * switch on starts GestureLockActivity, and turning it off starts GuestureChangeVerify with
 * isCloseGesture. When either returns, onActivityResult re-syncs the switch and the row from the
 * stored flag.
 */
package com.ixtalix.healthCarePlatform.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.SwitchButton;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.commontools.utils.PreferenceUtils;
import com.ixtalix.healthCarePlatform.gesture.GestureLockActivity;
import com.ixtalix.healthCarePlatform.service.UserService;

public class GuesturePckSetup extends BaseActivity {
	private LinearLayout mllPckGesture;
	private SwitchButton mSwitchGesture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setup_gesture);
		initView();
		onCreateTitleBar();
		initEvents();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		mSwitchGesture = (SwitchButton) findViewById(R.id.switch_gesture);
		mllPckGesture = (LinearLayout) findViewById(R.id.ll_pck_gesture);
		PreferenceUtils util = PreferenceUtils.getInstance("gesture");
		// The checked-change listener is attached later in initEvents, so setting the state here
		// launches nothing.
		if(util.getPrefBoolean("isOpen", false)) {
			mSwitchGesture.setChecked(true);
		} else {
			mSwitchGesture.setChecked(false);
			mllPckGesture.setVisibility(View.GONE);
		}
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
		mSwitchGesture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.e("click", "click");
			}
		});
		
		mSwitchGesture.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		
		mllPckGesture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {				
					// Opens verification without isCloseGesture, so a correct gesture leads on to
					// recording a new one.
					Intent intent = new Intent(GuesturePckSetup.this,GuestureChangeVerify.class);
					startActivity(intent);				
			}
		});
			
	}
	
	private void openGuesture(){
		Intent intent = new Intent(GuesturePckSetup.this,GestureLockActivity.class);
		startActivityForResult(intent, 1);
	}
	
	private void closeGuesture(){
		Intent intent = new Intent(GuesturePckSetup.this,GuestureChangeVerify.class);
		intent.putExtra("isCloseGesture", true);
		startActivityForResult(intent, 1);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores requestCode and resultCode and re-reads isOpen, because the child screen may or
		// may not have changed it, for example if it was left with the back button.
		PreferenceUtils util = PreferenceUtils.getInstance("gesture");
		if(util.getPrefBoolean("isOpen", false)) {
			// The listener is removed while the switch is synced so that setChecked does not
			// launch the open or close flow again. A new listener is attached afterwards.
			mSwitchGesture.setOnCheckedChangeListener(null);
			mSwitchGesture.setChecked(true);
			mllPckGesture.setVisibility(View.VISIBLE);
		} else {
			mSwitchGesture.setOnCheckedChangeListener(null);
			mSwitchGesture.setChecked(false);
			mllPckGesture.setVisibility(View.GONE);
		}
		mSwitchGesture.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
	}
	
	class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Toggling needs Consts.userId set or UserService.replace() returning true. Otherwise
			// the switch goes back to its previous state and Login opens instead.
			if (Consts.userId == null && !UserService.replace()) {
				mSwitchGesture.setChecked(!isChecked);
				Intent intent = new Intent(GuesturePckSetup.this,Login.class);
				startActivity(intent);
				
			}else{
				if(isChecked){
					openGuesture();
				}else{
					closeGuesture();
				}
			} 
		}		
	}
}
