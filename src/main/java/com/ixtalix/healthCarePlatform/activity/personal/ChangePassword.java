/*
 * Lets the user change their password. The three fields are trimmed and checked locally by
 * isValide, and only then sent to SetupService.ChangePassword. A progress dialog that blocks
 * touches is shown while the request runs and is closed in both callbacks. Success shows a toast
 * and closes the screen; an error shows the returned message and leaves the form open.
 */
package com.ixtalix.healthCarePlatform.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.SetupService;

/**
 * 修改密码
 */
public class ChangePassword extends BaseActivity {
	private EditText mEtOldPassword;
	private EditText mEtPassword;
	private EditText mEtConfirmPassword;
	private Button mBtnSubmit;
	private SetupService mService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personal_chanage_password);

		super.onCreate(savedInstanceState);

		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {
		mEtOldPassword = (EditText) findViewById(R.id.et_old_password);
		mEtPassword = (EditText) findViewById(R.id.et_password);
		mEtConfirmPassword = (EditText) findViewById(R.id.et_password_confirm);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		mService = new SetupService();
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar topbar = (TopBar) findViewById(R.id.titlebar);
		topbar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {

			}
			
			@Override
			public void leftButtonOnClick() {
				ChangePassword.this.finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		//提交数据
		mBtnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Because of trimming, a field of only spaces counts as empty, and surrounding
				// spaces are never sent.
				String oldPw = mEtOldPassword.getText().toString().trim();
				String newPw = mEtPassword.getText().toString().trim();
				String confirmPw = mEtConfirmPassword.getText().toString().trim();
				boolean isValide = isValide(oldPw, newPw, confirmPw);
				if (isValide) {
					showUnClickableProcessDialog(ChangePassword.this);
					// The confirmation is sent along with the new password, even though isValide
					// has already matched them.
					mService.ChangePassword(oldPw, newPw, confirmPw, new OnResultListener() {
						@Override
						public void onSuccess(Object object) {
							closeProcessDialog();
							showShortToast("修改成功");
							finish();
						}

						@Override
						public void onError(String error) {
							closeProcessDialog();
							showShortToast(error);
						}
					});
				}
			}
		});

	}

	/**
	 * Checks in a fixed order: old password, new password, then confirmation. It stops at the
	 * first problem, showing one toast and focusing that field. For example, old "a", new "b",
	 * confirm "c" passes all three empty checks, then fails on the mismatch and focuses the
	 * confirmation field. It returns true only when all three fields are non-empty and the two new
	 * values match exactly.
	 */
	private boolean isValide(String oldPw, String newPw, String confirmPw) {
		if ("".equals(oldPw)) {
			showShortToast("原密码不能为空！");
			mEtOldPassword.requestFocus();
		} else if ("".equals(newPw)) {
			showShortToast("新密码不能为空！");
			mEtPassword.requestFocus();
		} else if ("".equals(confirmPw)) {
			showShortToast("确认新密码不能为空！");
			mEtConfirmPassword.requestFocus();
		} else{
			if (newPw.equals(confirmPw)) {
				return true;
			}else {
				showShortToast("两次密码不一致");
				mEtConfirmPassword.requestFocus();
			}
		}	
		return false;
	}
}
