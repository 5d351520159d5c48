/*
 * Shows the signed-in user's profile and lets the user edit the address fields, open the mobile,
 * password and gesture screens, or close the account. One UserService instance carries every
 * request. Each request first installs its own OnResultListener, then shows a blocking progress
 * dialog, then calls the service, and every callback branch closes that dialog. The profile is
 * fetched by Consts.userId on each resume. The title bar's right button submits the edited address
 * data. A confirmed account cancellation wipes the stored login state and finishes the screen.
 */
package com.ixtalix.healthCarePlatform.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.common.MyDialog;
import com.ixtalix.healthCarePlatform.common.PushService;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.commontools.utils.PreferenceUtils;
import com.ixtalix.healthCarePlatform.model.MUser;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;

public class PersonalInfo extends BaseActivity {
	private TextView mTvRealName;
	private TextView mTvPatientId;
	private TextView mTvIdcard;
	private TextView mEtMobile;
	private EditText mEtAddress;
	private EditText mEtAddressCode;
	private LinearLayout mLlMobile;
	private LinearLayout mLlChangePassword;
	private LinearLayout mLlPckGesture;
	private LinearLayout mLlAddAppeal;// 撤销账户

	private UserService mService;
	/**
	 * Set once the load path has opened the login screen for an "unLogin" error. Nothing here
	 * clears it, so later resumes that fail the same way do not open the login screen again.
	 */
	private boolean isAreadyGoLogin; // 是否已经启动过登录界面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personal_info);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void onResume() {

		// Reloading on every resume, not only in onCreate, refreshes the fields after the user
		// returns from the mobile, password or gesture screens.
		initData();
		super.onResume();
	}

	@Override
	protected void initView() {
		// Shared by all three requests. Each call replaces the listener, so a result goes to
		// whichever request set the listener last.
		mService = new UserService();
		mTvRealName = (TextView) findViewById(R.id.tv_real_name);
		mTvPatientId = (TextView) findViewById(R.id.tv_patient_id);
		mTvIdcard = (TextView) findViewById(R.id.tv_idcard);
		mEtMobile = (TextView) findViewById(R.id.et_mobile);
		mEtAddress = (EditText) findViewById(R.id.et_address);
		mEtAddressCode = (EditText) findViewById(R.id.et_address_code);

		mLlMobile = (LinearLayout) findViewById(R.id.ll_mobile);
		mLlChangePassword = (LinearLayout) findViewById(R.id.ll_change_password);
		mLlPckGesture = (LinearLayout) findViewById(R.id.ll_pck_gesture);
		mLlAddAppeal = (LinearLayout) findViewById(R.id.ll_add_appeal);
	}

	@Override
	protected void onCreateTitleBar() {
		((TopBar) findViewById(R.id.titlebar))
				.setClickListener(new TopBar.ButtonClickListener() {
					@Override
					public void rightButtonOnClick() {
						submitPersonalInfo();
					}

					@Override
					public void leftButtonOnClick() {
						finish();
					}
				});
	}

	@Override
	protected void initEvents() {
		// 更改手机
		mLlMobile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalInfo.this,
						RegisterPhone.class);
				String mobile = mEtMobile.getText().toString().trim();
				// An empty mobile field, for example before the profile has loaded, makes this row
				// do nothing.
				if (!"".equals(mobile)) {
					// The mode travels in the intent flags. RegisterPhone reads getFlags() and,
					// for CHANGE_MOBILE, shows and locks the number passed in the oldMobile extra.
					intent.addFlags(RegisterPhone.CHANGE_MOBILE);
					intent.putExtra("oldMobile", mobile);
					startActivity(intent);
				}
			}
		});
		// 更改密码
		mLlChangePassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalInfo.this,
						ChangePassword.class);
				startActivity(intent);
			}
		});
		// 手势密码
		mLlPckGesture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalInfo.this,
						GuesturePckSetup.class);
				startActivity(intent);
			}
		});
		// 撤销账户
		mLlAddAppeal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final MyDialog dialog = new MyDialog(PersonalInfo.this,
						"注销账户会删除该账户在本平台的所有数据，是否注销？");
				dialog.show();
				// Only the OK button starts cancellation, and both buttons dismiss the dialog
				// first.
				dialog.setClickListener(new MyDialog.ClickListener() {
					@Override
					public void onButtonOk() {
						dialog.dismiss();
						cancellationAccount();// 撤销账户
					}

					@Override
					public void onButtonCancel() {
						dialog.dismiss();
					}
				});
			}
		});
	}

	private void initData() {
		// The listener is installed before the request is sent, so the reply reaches this handler
		// and not an older one. The unclickable dialog blocks input until either callback closes
		// it.
		mService.setResultListener(new OnResultListener() {
			@Override
			public void onSuccess(Object result) {
				MUser user = (MUser) result;
				mTvRealName.setText(user.realName);
				mTvPatientId.setText(user.idPatientArchive);
				mTvIdcard.setText(user.idCard);
				mEtMobile.setText(user.mobile);
				mEtAddress.setText(user.address);
				mEtAddressCode.setText(user.addressCode);

				BaseActivity.closeProcessDialog();
			}

			@Override
			public void onError(String errorMsg) {
				// The service reports a session that is not logged in with the string "unLogin".
				// Any other message is shown as a toast.
				if ("unLogin".equals(errorMsg)) {
					if (!isAreadyGoLogin) {
						Intent intent = new Intent(PersonalInfo.this,
								Login.class);
						startActivity(intent);
						isAreadyGoLogin = true;
					}
				} else {
					showShortToast(errorMsg);
				}

				BaseActivity.closeProcessDialog();
			}
		});
		showUnClickableProcessDialog(this, R.string.submiting);
		mService.getUserInfoById(Consts.userId);
	}

	// 账户注销
	private void cancellationAccount() {
		mService.setResultListener(new OnResultListener() {

			@Override
			public void onSuccess(Object response) {
				BaseActivity.closeProcessDialog();

				// Cleanup runs in this order: stop the push service, clear the user_info
				// preferences and the stored gesture password, null the session fields in Consts,
				// then leave the screen.
				Intent intent = new Intent(PersonalInfo.this,
						PushService.class);
				stopService(intent);

				PreferenceUtils mPreferenceUtils = PreferenceUtils
						.getInstance("user_info");
				mPreferenceUtils.clearPreference();

				UserService.clearGesturePswInfo();

				// 清除用户信息
				Consts.userId = null;
				Consts.token = null;

				finish();

			}

			@Override
			public void onError(String errorMsg) {
				showShortToast(errorMsg);
				BaseActivity.closeProcessDialog();
			}
		});
		showUnClickableProcessDialog(this, R.string.submiting);
		mService.cancellationAccount();
	}

	private void submitPersonalInfo() {
		String address = mEtAddress.getText().toString().trim();
		String addressCode = mEtAddressCode.getText().toString().trim();
		// The real name is read back from the displayed, non-editable text and sent unchanged
		// along with the edited address fields.
		String realName = mTvRealName.getText().toString();
		mService.setResultListener(new OnResultListener() {
			@Override
			public void onSuccess(Object response) {
				showShortToast(R.string.submit_success);
				BaseActivity.closeProcessDialog();
				finish();
			}

			@Override
			public void onError(String errorMsg) {
				// Unlike the load path, there is no guard flag here, so each submit that fails
				// with "unLogin" opens a login screen.
				if ("unLogin".equals(errorMsg)) {
					Intent intent = new Intent(PersonalInfo.this, Login.class);
					startActivity(intent);
				} else {
					showShortToast(errorMsg);
				}
				BaseActivity.closeProcessDialog();
			}
		});
		showUnClickableProcessDialog(this, R.string.submiting);
		mService.submitPersonalInfo(address, addressCode, realName);
	}
}
