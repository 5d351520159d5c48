/*
 * Shows the about page; its only behaviour is closing the activity when the title bar's left
 * button is pressed.
 */
package com.ixtalix.healthCarePlatform.activity.personal;

import android.os.Bundle;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;

public class Aboutus extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personal_aboutus);

		super.onCreate(savedInstanceState);

		// initView and onCreateTitleBar are empty here; the title bar listener is wired in
		// initEvents.
		initView();
		onCreateTitleBar();
		initEvents();

	}

	@Override
	protected void initView() {
		
	}

	@Override
	protected void onCreateTitleBar() {
		
	}

	@Override
	protected void initEvents() {
		TopBar topbar = (TopBar) findViewById(R.id.titlebar);
		topbar.setClickListener(new TopBar.ButtonClickListener() {
			
			// The right button gets an empty handler, so tapping it does nothing.
			@Override
			public void rightButtonOnClick() {
				
			}
			
			@Override
			public void leftButtonOnClick() {
				Aboutus.this.finish();
			}
		});
	}

}
