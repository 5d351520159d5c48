/*
 * Settings screen. Its account section holds three server-backed switches, for messages, motion
 * monitoring and follow-up reminders. It also links to the gesture password, change password,
 * update check and about pages. onResume decides whether the account section is visible and, when
 * it is, fetches the current flags. bindSwitch sets each switch from its flag and only then
 * attaches a listener that writes user changes back through SetupService. checkUpdate compares the
 * server's versionCode with the installed one and opens TipsUpgradeDialogV2 only when the server's
 * is higher.
 */
package com.ixtalix.healthCarePlatform.activity.personal;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.TipsUpgradeDialogV2;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.SwitchButton;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.service.LoginUnuseHandle;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.SetupService;
import com.ixtalix.healthCarePlatform.service.UserService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 设置：消息推送、运动监测、随访提醒开关（需登录），手势密码、修改密码、检查更新、关于我们
 */
public class Setup extends BaseActivity {
	/**
	 * Container for the account-only settings. It is hidden as a whole when the condition in
	 * onResume fails.
	 */
	private LinearLayout mLlAccount;
	private SwitchButton mSwitchMessage;
	private SwitchButton mSwitchMotion;
	private SwitchButton mSwitchFollowUp;
	private LinearLayout mLlGesture;
	private LinearLayout mLlChangePassword;
	private LinearLayout mLlUpdate;
	private LinearLayout mLlAboutus;

	private SetupService mSetupService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personal_setup);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {
		mSetupService = new SetupService();
		mLlAccount = (LinearLayout) findViewById(R.id.ll_account);
		mSwitchMessage = (SwitchButton) findViewById(R.id.switch_message);
		mSwitchMotion = (SwitchButton) findViewById(R.id.switch_motion);
		mSwitchFollowUp = (SwitchButton) findViewById(R.id.switch_follow_up);
		mLlGesture = (LinearLayout) findViewById(R.id.ll_pck_gesture);
		mLlChangePassword = (LinearLayout) findViewById(R.id.ll_change_password);
		mLlUpdate = (LinearLayout) findViewById(R.id.ll_update);
		mLlAboutus = (LinearLayout) findViewById(R.id.ll_aboutus);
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
		mLlGesture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Setup.this, GuesturePckSetup.class));
			}
		});
		mLlChangePassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Setup.this, ChangePassword.class));
			}
		});
		mLlUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkUpdate();
			}
		});
		mLlAboutus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Setup.this, Aboutus.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 开关和账户相关的设置只对已登录用户显示
		if (Consts.userId == null && !UserService.replace()) {
			mLlAccount.setVisibility(View.GONE);
		} else {
			mLlAccount.setVisibility(View.VISIBLE);
			getMessageFlag();
		}
	}

	private void getMessageFlag() {
		mSetupService.getMessageFlag(new OnResultListener() {
			@Override
			public void onSuccess(Object result) {
				@SuppressWarnings("unchecked")
				Map<String, Integer> map = (Map<String, Integer>) result;
				// The keys receiveMessageFlag, motionMonitorFlag and followUpMessageFlag feed
				// types 1, 2 and 3 in that order.
				bindSwitch(mSwitchMessage, map.get("receiveMessageFlag"), 1);
				bindSwitch(mSwitchMotion, map.get("motionMonitorFlag"), 2);
				bindSwitch(mSwitchFollowUp, map.get("followUpMessageFlag"), 3);
			}

			@Override
			public void onError(String msg) {
				if (!LoginUnuseHandle.handleUnLogin(Setup.this, msg)) {
					showShortToast(msg);
				}
			}
		});
	}

	/**
	 * 显示服务器上的开关状态，之后用户的切换保存到服务器（type 1 消息，2 运动监测，3 随访）
	 */
	private void bindSwitch(final SwitchButton switchButton, int flag, final int type) {
		// Removing the listener before setChecked keeps this programmatic update from sending a
		// save to the server. The saving listener is attached only afterwards.
		switchButton.setOnCheckedChangeListener(null);
		// Only a flag of exactly 1 turns the switch on. 0 or any other value leaves it off.
		switchButton.setChecked(flag == 1);
		switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A new result listener is set on the shared SetupService before each save.
				// Success needs no UI change because the switch already shows the new state.
				mSetupService.setResultListener(new OnResultListener() {
					@Override
					public void onSuccess(Object result) {
					}

					@Override
					public void onError(String msg) {
						if (!LoginUnuseHandle.handleUnLogin(Setup.this, msg)) {
							showShortToast(msg);
						}
					}
				});
				// Checked sends 1 and unchecked sends 0, together with the switch's type. Example:
				// turning off motion monitoring sends 0 with type 2.
				mSetupService.setMessageFlag(Consts.userId, isChecked ? 1 : 0, type);
			}
		});
	}

	/**
	 * 与服务器上的最新版本比较，有新版本时提示下载
	 */
	private void checkUpdate() {
		// A new UserService is created for each check, and its listener is set before the request
		// is sent.
		UserService service = new UserService();
		service.setResultListener(new OnResultListener() {
			@Override
			public void onSuccess(Object result) {
				closeProcessDialog();
				try {
					JSONObject version = new JSONObject((String) result);
					int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
					// A server versionCode equal to or below the installed one counts as up to
					// date. Example: server 5 against installed 5 shows the toast, while server 6
					// against 5 opens the dialog.
					if (version.getInt("versionCode") <= versionCode) {
						showShortToast("已是最新版本");
						return;
					}
					// The dialog gets updateMessage as its text and a download address made by
					// prefixing apkUrl with a fixed base. The last argument is passed as false.
					final TipsUpgradeDialogV2 dialog = new TipsUpgradeDialogV2(Setup.this,
							version.getString("updateMessage"), "http://app.example/" + version.getString("apkUrl"), false);
					dialog.setClickListener(new TipsUpgradeDialogV2.ClickListener() {
						@Override
						public void onButtonOk() {
						}

						@Override
						public void onButtonCancel() {
							dialog.dismiss();
						}
					});
					dialog.show();
				} catch (JSONException e) {
					showShortToast("解析出错");
				} catch (PackageManager.NameNotFoundException e) {
					showShortToast("解析出错");
				}
			}

			@Override
			public void onError(String msg) {
				closeProcessDialog();
				showShortToast(msg);
			}
		});
		// The progress dialog appears after the listener is set and before the request goes out.
		// Both callbacks close it.
		showUnClickableProcessDialog(Setup.this);
		service.getLatestVersionUrl();
	}
}
