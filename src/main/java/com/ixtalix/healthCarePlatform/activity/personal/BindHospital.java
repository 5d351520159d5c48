/*
 * Lists the hospitals fetched by UserService.getExamAddr and binds the user to the tapped one
 * through UserService.bindHospital. The hospital id is read from the row's tv_id text view. When
 * the activity is opened with the isRegisterSuccess extra, the back button and every bind result,
 * successful or not, also start CompletePersonalInfo and pass the same flag on.
 */
package com.ixtalix.healthCarePlatform.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.adapter.BindHospitalAdapter;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.model.MBindHospital;
import com.ixtalix.healthCarePlatform.service.LoginUnuseHandle;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定医院
 */
public class BindHospital extends BaseActivity {
	private ListView mListView;
	private UserService mService;
	private BindHospitalAdapter mAdapter;
	/**
	 * Backs the adapter; getData refills this same list instance so the adapter keeps seeing the
	 * current rows.
	 */
	private List<MBindHospital> mList = new ArrayList<>();
	private boolean mIsRegisterSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personal_bind_hospital);

		super.onCreate(savedInstanceState);

		initView();
		onCreateTitleBar();
		initEvents();
		getData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initView() {
		// The service is created here, before getData runs in onCreate.
		mService = new UserService();
		mListView = findViewById(R.id.list_view);
		mAdapter = new BindHospitalAdapter(mList);
		mListView.setAdapter(mAdapter);

		mIsRegisterSuccess = getIntent().getBooleanExtra("isRegisterSuccess", false);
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
				// 注册成功后进入时，返回到完善个人信息页面
				if (mIsRegisterSuccess) {
					Intent intent = new Intent(BindHospital.this, CompletePersonalInfo.class);
					intent.putExtra("isRegisterSuccess", true);
					startActivity(intent);

				}

				BindHospital.this.finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A row without tv_id is ignored. Integer.valueOf throws NumberFormatException if
				// the text is not a whole number.
				TextView tvId = view.findViewById(R.id.tv_id);
				if (tvId == null) {
					return;
				}
				// A fresh listener is set on the service for each tap, just before the bind
				// request is sent.
				mService.setResultListener(new OnResultListener() {
					@Override
					public void onSuccess(Object object) {
						closeProcessDialog();
						if (mIsRegisterSuccess) {
							Intent intent = new Intent(BindHospital.this, CompletePersonalInfo.class);
							intent.putExtra("isRegisterSuccess", true);
							startActivity(intent);
						}
						// Result code 10 reports a completed bind to an activity that started this
						// one for a result.
						setResult(10);
						finish();
						showShortToast("绑定成功");
					}

					@Override
					public void onError(String code) {
						closeProcessDialog();
						showShortToast(code);

						// On failure this screen stays open, but after registration the next
						// profile step is still started.
						if (mIsRegisterSuccess) {
							Intent intent = new Intent(BindHospital.this, CompletePersonalInfo.class);
							intent.putExtra("isRegisterSuccess", true);
							startActivity(intent);
						}
					}
				});
				showUnClickableProcessDialog(BindHospital.this, "绑定医院中");
				mService.bindHospital(Integer.valueOf(tvId.getText().toString()));
			}
		});
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// Creates the service only if initView has not already done so.
		if (mService == null) {
			mService = new UserService();
		}
		mService.getExamAddr(new OnResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object object) {
				// The object is cast to a list of MBindHospital. Clearing first stops rows from an
				// earlier load from being duplicated.
				List<MBindHospital> list = (List<MBindHospital>) object;
				mList.clear();
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String error) {
				// 未登录错误由LoginUnuseHandle处理，其余错误直接提示
				if (!LoginUnuseHandle.handleUnLogin(BindHospital.this, error)) {
					showShortToast(error);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from a launched activity closes this screen too, whatever its request or
		// result code.
		finish();
	}
}
