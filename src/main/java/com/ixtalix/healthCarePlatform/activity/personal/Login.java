/*
 * Signs a user in with phone number and password, and shows an image captcha row only after the
 * server asks for one. onCreate calls initView, onCreateTitleBar and initEvents in that order.
 * initEvents wires listeners onto the views that initView looked up, so it must run after it.
 * login() checks the fields and hands them to UserService. A null success result counts as a
 * finished login: it starts PushService and closes the screen, while a non-null result reveals the
 * captcha row and reloads its image. The receiver for the "close" broadcast lets another screen
 * finish this one, and it is unregistered in onDestroy.
 */
package com.ixtalix.healthCarePlatform.activity.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.common.PushService;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ImageManager;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;

/**
 * 登录：手机号 + 密码，服务器要求时需输入图片验证码；可进入注册和找回密码
 */
public class Login extends BaseActivity {
	private EditText mEtPhone;
	private EditText mEtPassword;
	private LinearLayout mLlAuthenticode;
	private EditText mEtAuthenticode;
	private ImageView mIvAuthenticode;
	private Button mBtnLogin;
	private TextView mTvRegister;
	private TextView mTvForgetPassword;

	private UserService mService;

	/* 注册成功后关闭登录页 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personal_login);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {
		mService = new UserService();
		mEtPhone = (EditText) findViewById(R.id.et_phone);
		mEtPassword = (EditText) findViewById(R.id.et_password);
		mLlAuthenticode = (LinearLayout) findViewById(R.id.ll_authenticode);
		mEtAuthenticode = (EditText) findViewById(R.id.et_authenticode);
		mIvAuthenticode = (ImageView) findViewById(R.id.iv_authenticode);
		mBtnLogin = (Button) findViewById(R.id.btn_login);
		mTvRegister = (TextView) findViewById(R.id.tv_register);
		mTvForgetPassword = (TextView) findViewById(R.id.tv_forget_password);

		IntentFilter filter = new IntentFilter("close");
		// On API 33 and later the receiver is registered as not exported, so only broadcasts from
		// within this app reach it. Older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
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
		mBtnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		// 点击图片换一张验证码
		mIvAuthenticode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed phone number is sent with the captcha request. On success the result
				// is treated as an image location and loaded into the same view, replacing the old
				// picture.
				mService.getAuthenticodeById(mEtPhone.getText().toString().trim(), new OnResultListener() {
					@Override
					public void onSuccess(Object result) {
						ImageManager.load((String) result, mIvAuthenticode);
					}

					@Override
					public void onError(String msg) {
						showShortToast(msg);
					}
				});
			}
		});
		mTvRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openRegisterPhone(RegisterPhone.REGISTER_FLAG);
			}
		});
		mTvForgetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openRegisterPhone(RegisterPhone.FORGET_PASSWORD_FLAG);
			}
		});
	}

	/**
	 * Both the register link and the forgot-password link come here. The mode constant is OR-ed
	 * into the intent's flags, and the typed phone number goes along as the "phone" extra.
	 */
	private void openRegisterPhone(int flag) {
		Intent intent = new Intent(Login.this, RegisterPhone.class);
		intent.addFlags(flag);
		intent.putExtra("phone", mEtPhone.getText().toString().trim());
		startActivity(intent);
	}

	private void login() {
		String phone = mEtPhone.getText().toString().trim();
		String password = mEtPassword.getText().toString().trim();
		// authenticode stays null while the captcha row is hidden, and "".equals(null) is false,
		// so the captcha check below fires only when the row is shown and left empty. Example: a
		// first attempt with the row hidden sends null, while after the server asks, an empty
		// field stops with a toast.
		String authenticode = null;
		if (mLlAuthenticode.getVisibility() == View.VISIBLE) {
			authenticode = mEtAuthenticode.getText().toString().trim();
		}
		if (phone.equals("")) {
			showShortToast(R.string.register_hint);
		} else if (password.equals("")) {
			showShortToast(R.string.password_tips);
		} else if ("".equals(authenticode)) {
			showShortToast("请输入验证码");
		} else {
			// The listener is set before the progress dialog and the request, so it is in place
			// when userLogin reports back. Both callbacks close the dialog.
			mService.setResultListener(new OnResultListener() {
				@Override
				public void onSuccess(Object result) {
					closeProcessDialog();
					if (result != null) {
						// 服务器要求输入图片验证码
						mLlAuthenticode.setVisibility(View.VISIBLE);
						// The old entry is cleared because a new captcha image has just been
						// requested, so the user types the code again.
						mEtAuthenticode.setText("");
						ImageManager.load((String) result, mIvAuthenticode);
						return;
					}
					// Reached only on a null result: the push service starts after the login
					// succeeds, then the screen closes.
					startService(new Intent(Login.this, PushService.class));
					showShortToast("登录成功");
					finish();
				}

				@Override
				public void onError(String msg) {
					closeProcessDialog();
					showShortToast(msg);
				}
			});
			showUnClickableProcessDialog(Login.this, "正在登录…");
			mService.userLogin(phone, password, authenticode);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering here undoes the registration done in initView before the activity is torn
		// down.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
