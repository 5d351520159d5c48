/*
 * Screen for creating a health follow-up record. It collects disease, department, doctor, start
 * and end dates, and a frequency with its unit, then submits them through HealthyService. The date
 * and unit fields open Filter pickers instead of the keyboard. The department row fetches the
 * department list from the service before opening a combo picker, and keeps the chosen id in
 * mDepartId. Submitting requires UserService.replace() to be true; on success the screen finishes
 * with RESULT_OK, which FollowList uses to reload from page 1.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.common.Filter;
import com.ixtalix.healthCarePlatform.activity.personal.Login;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.commontools.volley.RequestManager;
import com.ixtalix.healthCarePlatform.model.MDepartment;
import com.ixtalix.healthCarePlatform.model.MDepartmentSub;
import com.ixtalix.healthCarePlatform.model.MDisease;
import com.ixtalix.healthCarePlatform.model.MFollow;
import com.ixtalix.healthCarePlatform.model.MSimpleModel;
import com.ixtalix.healthCarePlatform.service.HealthyService;
import com.ixtalix.healthCarePlatform.service.LoginUnuseHandle;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;

import java.util.ArrayList;
import java.util.List;

/**
 * 新建健康随访
 */
public class FollowAdd extends BaseActivity {
	private Button mBtnSubmit;
	private EditText mEtDisease, mEtDoctor, mEtStartDate, mEtEndDate, mEtFreq;
	private TextView mEtDeptName, mEtFreqUnit;
	private LinearLayout mLlDepartName;
	private Filter filter;
	private ImageView mIvFreqUnit;

	private HealthyService mService;
	/**
	 * Id of the department picked in the combo picker, sent as deptId. It stays 0 until a
	 * selection comes back with a non-null result.
	 */
	private int mDepartId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set and the views are bound before initEvents, which attaches listeners to
		// those fields; super.onCreate runs last.
		setContentView(R.layout.activity_healthy_follow_add);

		initView();
		onCreateTitleBar();
		initEvents();

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		// The service and the Filter are created here because initEvents and both picker methods
		// depend on them.
		mService = new HealthyService();
		filter = new Filter(this);

		mEtDisease = (EditText) findViewById(R.id.et_disease);
		mEtDeptName = (TextView) findViewById(R.id.et_dept_name);
		mEtDoctor = (EditText) findViewById(R.id.et_doctor);
		mEtStartDate = (EditText) findViewById(R.id.et_start_date);
		mEtEndDate = (EditText) findViewById(R.id.et_end_date);
		mEtFreq = (EditText) findViewById(R.id.et_freq);
		mEtFreqUnit = (TextView) findViewById(R.id.et_freq_unit);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);

		mIvFreqUnit = (ImageView) findViewById(R.id.iv_freq_unit);
		mLlDepartName = (LinearLayout) findViewById(R.id.ll_depart_name);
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
		// Turning off focus on touch makes a tap fire the click listener and open the date picker,
		// instead of focusing the field for typing.
		mEtStartDate.setFocusableInTouchMode(false);
		mEtStartDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getDateWheel(mEtStartDate);
			}
		});
		mEtEndDate.setFocusableInTouchMode(false);
		mEtEndDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getDateWheel(mEtEndDate);
			}
		});
		mEtFreqUnit.setFocusableInTouchMode(false);
		// Starts as "日", so freqUnit passes the empty check in addFollow unless the unit picker
		// writes something else.
		mEtFreqUnit.setText("日");
		mEtFreqUnit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getUnitWheel();
			}
		});
		// The icon next to the unit field opens the same unit picker as the field itself.
		mIvFreqUnit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getUnitWheel();
			}
		});

		mBtnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addFollow();
			}
		});

		mLlDepartName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The blocking dialog stops further taps while the list loads; the department list
				// is fetched again on every tap of the row.
				showUnClickableProcessDialog(FollowAdd.this);
				mService.getDepartmentList(new OnResultListener() {

					@Override
					public void onSuccess(Object obj) {
						closeProcessDialog();
						List departList = (List) obj;
						// The picker is anchored on the department row. Only the single-object
						// onBack is used: the result is cast to MSimpleModel, its name is shown
						// and its id is kept.
						filter.initComboPickerObject(mLlDepartName,
								departList,
								new Filter.OnResultBackListener() {

									@Override
									public void onPictypeBack(
											MSimpleModel msTypeBack) {
									}

									@Override
									public void onBack(Object result) {
										if (result != null) {
											MSimpleModel ms = (MSimpleModel) result;
											mEtDeptName.setText(ms.name);
											mDepartId = ms.id;
										}
									}

									@Override
									public void onBack(MDisease mDiseaseBack,
											MDepartment mDepartmentBack,
											MDepartmentSub mDepartmentSubBack) {
									}
								});
					}

					@Override
					public void onError(String msg) {
						closeProcessDialog();
						showShortToast(msg);
					}
				});
			}
		});
	}

	/**
	 * 添加随访数据
	 */
	private void addFollow() {
		// Without a login, this opens Login and closes the screen, and nothing is submitted.
		if (!UserService.replace()) {
			Intent intent = new Intent(this, Login.class);

			startActivity(intent);
			finish();
			return;
		}
		// The listener is registered on the service before addFollow is called, because the
		// service reports the add result through it rather than through a per-call argument.
		mService.setResultListener(new OnResultListener() {

			@Override
			public void onSuccess(Object obj) {
				showShortToast("创建成功");
				closeProcessDialog();
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onError(String msg) {
				// handleUnLogin gets the error message first; the toast is shown only when it
				// returns false.
				if (!LoginUnuseHandle.handleUnLogin(FollowAdd.this, msg))
					showShortToast(msg);
				closeProcessDialog();
			}
		});
		// Every field is copied as its current text; only deptId is a number.
		MFollow mFollow = new MFollow();
		mFollow.disease = mEtDisease.getText().toString();
		mFollow.deptName = mEtDeptName.getText().toString();
		mFollow.deptId = mDepartId;
		mFollow.doctor = mEtDoctor.getText().toString();
		mFollow.startDate = mEtStartDate.getText().toString();
		mFollow.endDate = mEtEndDate.getText().toString();
		mFollow.freq = mEtFreq.getText().toString();
		mFollow.freqUnit = mEtFreqUnit.getText().toString();

		// The doctor field is not checked, so it may be empty. Example: disease "高血压" with an
		// empty end date shows "信息未完善" and sends no request.
		if ("".equals(mFollow.disease) || "".equals(mFollow.deptName)
				|| "".equals(mFollow.startDate) || "".equals(mFollow.endDate)
				|| "".equals(mFollow.freq) || "".equals(mFollow.freqUnit)) {
			showShortToast("信息未完善");
		} else {
			// The progress dialog is shown only when a request is actually sent, and both listener
			// branches close it.
			showUnClickableProcessDialog(this);
			mService.addFollow(mFollow);
		}
	}

	/**
	 * 选择日期
	 */
	private void getDateWheel(final EditText edit) {
		// The keyboard is hidden for every input field so it does not cover the date wheel.
		dissSoft(mEtStartDate);
		dissSoft(mEtEndDate);
		dissSoft(mEtDeptName);
		dissSoft(mEtDisease);
		dissSoft(mEtFreq);
		dissSoft(mEtFreqUnit);
		dissSoft(mEtDoctor);
		// The picker is bound to the tapped field, and the String it returns is written back into
		// that same EditText, which is why edit is final.
		filter.initDatePicker(edit);
		filter.setListener(new Filter.OnResultBackListener() {

			@Override
			public void onPictypeBack(MSimpleModel msTypeBack) {
			}

			@Override
			public void onBack(Object result) {
				if (result != null) {
					String d = (String) result;
					edit.setText(d);
				}
			}

			@Override
			public void onBack(MDisease mDiseaseBack,
					MDepartment mDepartmentBack,
					MDepartmentSub mDepartmentSubBack) {
			}
		});
	}

	/**
	 * Opens the frequency unit picker. The four options with ids 1 to 4 are rebuilt on each call.
	 * The choice arrives through onPictypeBack, not onBack(Object), and only its name is put in
	 * the field, so freqUnit is sent as text.
	 */
	private void getUnitWheel() {
		dissSoft(mEtStartDate);
		dissSoft(mEtEndDate);
		dissSoft(mEtDeptName);
		dissSoft(mEtDisease);
		dissSoft(mEtFreq);
		dissSoft(mEtFreqUnit);
		dissSoft(mEtDoctor);
		List<MSimpleModel> units = new ArrayList<MSimpleModel>();
		units.add(new MSimpleModel(1, "日"));
		units.add(new MSimpleModel(2, "周"));
		units.add(new MSimpleModel(3, "月"));
		units.add(new MSimpleModel(4, "年"));
		filter.initComboPicker(mEtFreqUnit, units);
		filter.setListener(new Filter.OnResultBackListener() {

			@Override
			public void onPictypeBack(MSimpleModel msTypeBack) {
				if (msTypeBack != null)
					mEtFreqUnit.setText(msTypeBack.name);
			}

			@Override
			public void onBack(Object result) {
			}

			@Override
			public void onBack(MDisease mDiseaseBack,
					MDepartment mDepartmentBack,
					MDepartmentSub mDepartmentSubBack) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Asks RequestManager to cancel requests under the tag "FollowAdd" once the screen is
		// destroyed.
		RequestManager.cancelAll("FollowAdd");
	}

	/**
	 * Hides the soft keyboard attached to the view's window; the flag 0 sets no extra hiding
	 * conditions.
	 */
	private void dissSoft(View v) {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

}
