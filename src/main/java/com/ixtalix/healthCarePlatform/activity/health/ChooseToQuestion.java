/*
 * Lets the user either answer the health questionnaire anew or reuse an earlier answer. On
 * creation it wires both buttons and asks the appointment service, using the "idCard" extra,
 * whether this user has already answered. Only a reply with hasAnswer true stores the answer id,
 * puts the answer time into the tip and reveals the reuse button. Start opens the new
 * questionnaire with request 1 and reuse opens the success screen with request 2; whichever
 * returns, its data is passed up and this screen finishes.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.service.AppointmentService;
import com.ixtalix.healthCarePlatform.service.LoginUnuseHandle;
import com.ixtalix.healthCarePlatform.service.OnResultListener;

import java.util.Map;

/**
 * 选择是否做问卷调查
 *
 */
public class ChooseToQuestion extends BaseActivity {
	/**
	 * Set in initView, which must run before getData reads the "idCard" extra from it; the start
	 * button also relaunches with this same intent.
	 */
	private Intent intent;
	private AppointmentService mService;
	private TextView mTvTips;
	/**
	 * Null until the status check reports an earlier answer; the reuse button hands this value on.
	 */
	private String mAnswerId;
	private Button mBtnLast;
	/**
	 * -1 when the launching intent has no "packageId" extra.
	 */
	private int mPackageId;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_choose_question);
		initView();
		onCreateTitleBar();
		initEvents();
		getData();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		intent = this.getIntent();
		mTvTips = (TextView) findViewById(R.id.tv_tips);
		Button btnStart = (Button) findViewById(R.id.btn_start); //开始问卷
        mBtnLast = (Button) findViewById(R.id.btn_last); //沿用上次问卷

        btnStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // Retargeting the received intent instead of building a new one forwards every
                // extra this screen was given to the questionnaire.
                intent.setClass(ChooseToQuestion.this, HealthyQuestionNew.class);
                startActivityForResult(intent, 1);
            }
        });

        mPackageId = intent.getIntExtra("packageId",-1);
    }

    @Override
    protected void onCreateTitleBar() {
        TopBar titleBar=(TopBar) findViewById(R.id.titlebar);
        titleBar.setClickListener(new TopBar.ButtonClickListener() {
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
		mBtnLast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChooseToQuestion.this,HealthyQuestionSuccess.class);
				intent.putExtra("answerId",mAnswerId);
				intent.putExtra("packageId",mPackageId);
				startActivityForResult(intent, 2);
			}
		});
	}

	private void getData() {
		if (mService == null) {
			mService = new AppointmentService();
		}

		mService.checkUserYearAnswerStatus(intent.getStringExtra("idCard"), new OnResultListener() {
			@Override
			public void onSuccess(Object object) {
				BaseActivity.closeProcessDialog();
				Map<String,Object> map = (Map<String,Object>) object;
				boolean hasAnswer = (Boolean)map.get("hasAnswer");
				// With hasAnswer false nothing changes, so the default tip and the reuse button's
				// layout state stay as they are.
				if(hasAnswer) {
					mAnswerId = (String)map.get("answerId");
					String answerTime = (String)map.get("answerTime");
					mTvTips.setText("您于"+answerTime+"已经做过问卷调查，本次预约推荐是否沿用当日作答？");
					mBtnLast.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onError(String error) {
				BaseActivity.closeProcessDialog();
				// The login handler sees the error first; the toast shows only when it returns
				// false.
				if (!LoginUnuseHandle.handleUnLogin(ChooseToQuestion.this, error)) {
					showShortToast(error);
				}
			}
		});
	}

	// 这里处理一下答完问卷返回的结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Any result of the questionnaire or of the reused answer, cancel included, is
		// reported upward as RESULT_OK with the returned data, and this screen closes.
		setResult(RESULT_OK,data);
		finish();

	}

}
