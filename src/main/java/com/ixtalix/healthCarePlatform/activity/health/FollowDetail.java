/*
 * Read-only screen that shows one follow-up record. It reads the "id" extra, which FollowList sets
 * from the tapped row, requests the record through getFollowUpDetail, and fills the text views
 * from the returned MFollow. The back button closes the screen; the right title button and
 * initEvents do nothing.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.model.MFollow;
import com.ixtalix.healthCarePlatform.service.HealthyService;
import com.ixtalix.healthCarePlatform.service.OnResultListener;

public class FollowDetail extends BaseActivity {

	private TextView mTvDeseaseName, mTvDepartName, mTvDoctorName, mTvEndDate,
			mTvStartDate, mTvFre;
	private String mId;
	private HealthyService mService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.follow_detail);
		initView();
		onCreateTitleBar();
		initEvents();
		// initData runs after initView because its callback writes into the bound views; a
		// blocking dialog stays up until the reply arrives.
		initData();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		mService = new HealthyService();
		Intent i = getIntent();
		// The id is passed on as the string extra, unchanged.
		mId = i.getStringExtra("id");

		mTvDeseaseName = (TextView) findViewById(R.id.tv_desease_name);
		mTvDepartName = (TextView) findViewById(R.id.tv_depart_name);
		mTvDoctorName = (TextView) findViewById(R.id.tv_doctor_name);
		mTvFre = (TextView) findViewById(R.id.tv_fre);
		mTvStartDate = (TextView) findViewById(R.id.tv_start_date);
		mTvEndDate = (TextView) findViewById(R.id.tv_end_date);
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar topBar = (TopBar) findViewById(R.id.titlebar);
		topBar.setClickListener(new TopBar.ButtonClickListener() {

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

	}

	private void initData() {
		showUnClickableProcessDialog(this);
		mService.getFollowUpDetail(mId, new OnResultListener() {

			@Override
			public void onSuccess(Object obj) {
				closeProcessDialog();
				// The service hands back the record as an Object, which is cast to MFollow here.
				MFollow mf = (MFollow) obj;
				mTvDeseaseName.setText(mf.disease);
				mTvDepartName.setText(mf.deptName);
				mTvDoctorName.setText(mf.doctor);
				mTvStartDate.setText(mf.startDate);
				mTvEndDate.setText(mf.endDate);
				mTvFre.setText(mf.freq);
			}

			@Override
			public void onError(String msg) {
				closeProcessDialog();
				showShortToast(msg);
			}
		});
	}

}
