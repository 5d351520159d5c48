/*
 * Final step of the registration and forgotten-password flows. It takes the userId, security code
 * and mode flag passed in the intent, checks the two password fields, and sends them to
 * UserService.userRegister. On success it broadcasts "close1" after a password reset or "close"
 * after a registration, so earlier screens listening for those actions finish, and then it
 * finishes itself. A registration also opens BindHospital and starts PushService.
 */
package com.ixtalix.healthCarePlatform.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.common.PushService;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;

public class RegisterPassword extends BaseActivity {

	private EditText mEtPassword;
	private EditText mEtPasswordConfirm;
	private Button mBtnSubmit;

	private UserService mService;

	private String mUserId;
	private String mSecurityCode;

	private int flag;// 3,忘记密码 其他,注册

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personal_password);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {
		mService = new UserService();
		mUserId = getIntent().getStringExtra("userId");
		mEtPassword = (EditText) findViewById(R.id.et_password);
		mEtPasswordConfirm = (EditText) findViewById(R.id.et_password_confirm);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		Intent intent = getIntent();
		mSecurityCode = intent.getStringExtra("securityCode");
		// The whole flag word is kept and later compared for equality with FORGET_PASSWORD_FLAG,
		// so only an intent whose flags are exactly 3 takes the reset branch.
		flag = intent.getFlags();
	}

	@Override
	protected void onCreateTitleBar() {
		((TopBar) findViewById(R.id.titlebar))
				.setClickListener(new TopBar.ButtonClickListener() {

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
		mBtnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = mEtPassword.getText().toString().trim();
				String passwordConfirm = mEtPasswordConfirm.getText().toString().trim();
				// isValidy shows its own toast and moves focus, so a failed check stops here and
				// no request is sent.
				if (isValidy(password, passwordConfirm)) {
					mService.setResultListener(new OnResultListener() {

						@Override
						public void onSuccess(Object response) {
							Intent intent = new Intent();
							if (flag == RegisterPhone.FORGET_PASSWORD_FLAG) {
								// 忘记密码
								intent.setAction("close1");
								showShortToast("设置成功");
								// 退出账号
								Consts.userId = null;
								UserService.insert();

							} else {
								// 注册成功
								Intent intent2 = new Intent(RegisterPassword.this, BindHospital.class);
								intent2.putExtra("isRegisterSuccess", true);
								startActivity(intent2);
								showShortToast(R.string.register_success);
								intent.setAction("close");
								Intent intent1 = new Intent(RegisterPassword.this, PushService.class);
								startService(intent1);
							}
							// Sent in both branches. RegisterPhone registers for both actions and
							// finishes on either one, so the phone-entry screen leaves the back
							// stack as well.
							sendBroadcast(intent);
							BaseActivity.closeProcessDialog();
							finish();
						}

						@Override
						public void onError(String errorMsg) {
							BaseActivity.closeProcessDialog();
							showShortToast(errorMsg);
						}
					});
					// The dialog is shown just before the request and is closed in both callbacks.
					showUnClickableProcessDialog(RegisterPassword.this, R.string.submiting);
					mService.userRegister(mUserId, password, passwordConfirm, mSecurityCode);
				}
			}
		});
	}

	/**
	 * Checks run in a fixed order and stop at the first failure: empty password, empty
	 * confirmation, password length outside 6 to 16 inclusive, then a mismatch. For example,
	 * "abc12" with a matching confirmation fails on length (5). "abc123" with "abc124" passes the
	 * length check and fails on the mismatch. Length is tested only on the first field, and the
	 * equality check then covers the second.
	 */
	private boolean isValidy(String password, String passwordConfirm) {
		if (password == null || "".equals(password)) {
			mEtPassword.requestFocus();
			showShortToast(R.string.password_tips);
		} else if (passwordConfirm == null || "".equals(passwordConfirm)) {
			mEtPasswordConfirm.requestFocus();
			showShortToast(R.string.password_confirm_tips);
		} else if (password.length() < 6 || password.length() > 16) {
			mEtPassword.requestFocus();
			showShortToast(R.string.password_length_error);
		} else if (!password.equals(passwordConfirm)) {
			mEtPasswordConfirm.requestFocus();
			showShortToast(R.string.password_not_same);
		} else {
			return true;
		}
		return false;
	}
}
