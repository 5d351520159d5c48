/*
 * Collects a new feedback submission. The user picks a type, an examination hospital and, for one
 * type, an examination year from Filter pickers. Types come from UserService, hospitals from
 * AppointmentService, and years are generated locally. Picking a type sets typeId and type and
 * switches which input rows are visible. The submit button runs isValidate against the same typeId
 * before sending every chosen value through UserService. The picker callbacks and the submit path
 * share the typeId, type, addr and year fields, which keep their last picks until the activity
 * ends.
 */
package com.ixtalix.healthCarePlatform.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.common.Filter;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.commontools.utils.IdcardValidator;
import com.ixtalix.healthCarePlatform.model.MDepartment;
import com.ixtalix.healthCarePlatform.model.MDepartmentSub;
import com.ixtalix.healthCarePlatform.model.MDisease;
import com.ixtalix.healthCarePlatform.model.MSimpleModel;
import com.ixtalix.healthCarePlatform.service.AppointmentService;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 意见反馈
 */
public class Suggestion extends BaseActivity {

	// view
	private EditText mEtSuggestion;
	private RelativeLayout mRlType;
	private RelativeLayout mRlHospital;
	private RelativeLayout mRlYear;
	private TextView mTvSuggestionType;
	private TextView mTvSuggestionHospital;
	private TextView mTvSuggestionYear;
	private Button mBtnSubmit;
	private EditText mEtRealName;
	private EditText mEtIdcard;

	// data
	private UserService mService;
	/**
	 * Each picker is created on first use and reused afterwards; only its result listener is
	 * replaced on each fetch.
	 */
	private Filter typeFilter;
	private Filter hospitalFilter;
	private Filter yearFilter;
	private AppointmentService mServiceApp;

	/**
	 * year and type stay null until picked, and year holds the chosen year as text.
	 */
	private String year;
	private String type;

	/**
	 * A value of zero in typeId or addr means nothing has been picked yet, and isValidate treats
	 * it that way.
	 */
	private int typeId = 0;
	private int addr = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion);

		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {
		mService = new UserService();
		mServiceApp = new AppointmentService();

		mEtSuggestion = (EditText) findViewById(R.id.et_suggestion);
		mRlType = (RelativeLayout) findViewById(R.id.rl_type);
		mRlHospital = (RelativeLayout) findViewById(R.id.rl_hospital);
		mRlYear = (RelativeLayout) findViewById(R.id.rl_year);
		mTvSuggestionType = (TextView) findViewById(R.id.tv_suggestion_type);
		mTvSuggestionHospital = (TextView) findViewById(R.id.tv_suggestion_hospital);
		mTvSuggestionYear = (TextView) findViewById(R.id.tv_suggestion_year);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		mEtRealName = (EditText) findViewById(R.id.et_real_name);
		mEtIdcard = (EditText) findViewById(R.id.et_idcard);
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar topBar = (TopBar) findViewById(R.id.titlebar);
		topBar.setClickListener(new TopBar.ButtonClickListener() {

			public void rightButtonOnClick() {
			}

			public void leftButtonOnClick() {
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		mRlType.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				getTypeData();
			}
		});

		mRlHospital.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				getHospitalData();
			}
		});

		mRlYear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				getYearData();
			}
		});

		mBtnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String content = mEtSuggestion.getText().toString().trim();

				String realName = mEtRealName.getText().toString().trim();
				String idcard = mEtIdcard.getText().toString().trim();

				if (isValidate(content, realName, idcard)) {
					// The listener is set on mService before submitSuggestionNew is called,
					// because that call takes no listener of its own. The dialog opened just below
					// is closed in both callbacks.
					mService.setResultListener(new OnResultListener() {

						public void onSuccess(Object object) {
							closeProcessDialog();
							// 反馈提交成功，关闭当前activity
							finish();
							showShortToast(R.string.suggestion_success);
						}

						public void onError(String message) {
							closeProcessDialog();
							showShortToast(message);
						}
					});

					showUnClickableProcessDialog(Suggestion.this);
					// All picked values are sent whatever the type. For example, a year chosen
					// under type 1 is still sent after the user switches to type 3.
					mService.submitSuggestionNew(typeId, type, year, realName, idcard, addr, content);
				}
			}
		});
	}

	private boolean isValidate(String suggest, String realName, String idcard) {

		// 判断类别
		if (typeId != 0 && !type.equals("")) {

			// 判断医院
			if (addr == 0) {
				showShortToast("请选择医院");
				return false;
			}

			// 判断姓名和身份证号
			if ("".equals(realName)) {
				showShortToast("体检者姓名不能为空");
				return false;
			}
			if ("".equals(idcard)) {
				showShortToast("身份证号不能为空");
				return false;
			}

			// Hospital, name and id-card number are required for every type. The checks run in
			// order and stop at the first failure, so only one toast appears.
			if (!validateIdno(idcard)) {
				showShortToast("身份证格式不正确");
				return false;
			}

			// 判断各个类别
			if (typeId == 1) {
				if (year == null) {
					showShortToast("请选择体检年度");
					return false;
				}
			} else if (typeId == 2) {

			} else if (typeId == 3) {
				if (suggest == null || suggest.equals("")) {
					showShortToast(R.string.suggestion_not_null);
					mEtSuggestion.requestFocus();
					return false;
				}
			}

			return true;
		} else {
			showShortToast(R.string.type_not_null);
			return false;
		}
	}

	/**
	 * 身份证验证
	 * 
	 * Function validate the person's identity formated correctly
	 */
	public boolean validateIdno(String identify) {
		IdcardValidator idcardValidator = new IdcardValidator();
		return idcardValidator.isValidatedAllIdcard(identify);
	}

	/**
	 * 获取类别
	 */
	private void getTypeData() {
		if (typeFilter == null) {
			typeFilter = new Filter(Suggestion.this);
		}

		showUnClickableProcessDialog(Suggestion.this);
		mService.getFeedbackTypeNew(new OnResultListener() {
			public void onSuccess(Object obj) {
				closeProcessDialog();

				// Unchecked cast of the service result to the list of MSimpleModel entries that
				// the picker displays.
				List<MSimpleModel> list = (List<MSimpleModel>) obj;
				typeFilter.setListener(new Filter.OnResultBackListener() {
					public void onPictypeBack(MSimpleModel item) {
						if (item != null) {
							mTvSuggestionType.setText(item.name);
							typeId = item.id;
							type = item.name;
							// 展示不同输入框
							showDiffInputBox();
						}
					}

					public void onBack(Object back) {
					}

					public void onBack(MDisease itemRes1, MDepartment itemRes2, MDepartmentSub itemRes3) {
					}
				});

				// The picker is opened only if the activity is not finishing, since this callback
				// may arrive after the user has left the screen.
				if (Suggestion.this != null && !Suggestion.this.isFinishing()) {
					typeFilter.initComboPicker(mEtSuggestion, list);
				}
			}

			public void onError(String message) {
				closeProcessDialog();
				showShortToast(message);
			}
		});
	}

	private void showDiffInputBox() {

		// Any type other than 1, 2 or 3 leaves both rows as they were.
		if (typeId == 1) { // 体检
			mRlYear.setVisibility(View.VISIBLE);
			mEtSuggestion.setVisibility(View.GONE);
		} else if (typeId == 2) {
			mRlYear.setVisibility(View.GONE);
			mEtSuggestion.setVisibility(View.GONE);
		} else if (typeId == 3) {
			mRlYear.setVisibility(View.GONE);
			mEtSuggestion.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取医院
	 */
	private void getHospitalData() {
		if (hospitalFilter == null) {
			hospitalFilter = new Filter(Suggestion.this);
		}

		showUnClickableProcessDialog(Suggestion.this);
		mServiceApp.getExamAddr(new OnResultListener() {
			public void onSuccess(Object obj) {
				closeProcessDialog();
				List<MSimpleModel> list = (List<MSimpleModel>) obj;
				hospitalFilter.setListener(new Filter.OnResultBackListener() {
					public void onPictypeBack(MSimpleModel item) {
						if (item != null) {
							mTvSuggestionHospital.setText(item.name);
							// addr holds the picked hospital's id, so a hospital whose id is 0
							// would still fail the hospital check in isValidate.
							addr = item.id;
						}
					}

					public void onBack(Object back) {
					}

					public void onBack(MDisease itemRes1, MDepartment itemRes2, MDepartmentSub itemRes3) {
					}
				});

				if (Suggestion.this != null && !Suggestion.this.isFinishing()) {
					hospitalFilter.initComboPicker(mEtSuggestion, list);
				}
			}

			public void onError(String message) {
				closeProcessDialog();
				showShortToast(message);
			}
		});
	}

	/**
	 * 获取体检年度
	 */
	private void getYearData() {
		if (yearFilter == null) {
			yearFilter = new Filter(Suggestion.this);
		}

		showUnClickableProcessDialog(Suggestion.this);
		closeProcessDialog();

		List<MSimpleModel> list = new ArrayList<MSimpleModel>();
		Calendar calendar = Calendar.getInstance();
		int nowYear = calendar.get(Calendar.YEAR);
		// The list never starts below 2023. In an earlier calendar year it still begins at 2023,
		// and when the year is 2023 it holds 24 entries, 2023 down to 2000.
		if (nowYear < 2023) {
			nowYear = 2023;
		}

		for (int i = nowYear; i >= 2000; i--) {
			// Only name is set on each entry, and the picker callback stores that text in year.
			MSimpleModel simpleModel = new MSimpleModel();
			simpleModel.name = String.valueOf(i);
			list.add(simpleModel);
		}

		yearFilter.setListener(new Filter.OnResultBackListener() {
			public void onPictypeBack(MSimpleModel item) {
				if (item != null) {
					mTvSuggestionYear.setText(item.name);
					year = item.name;
				}
			}

			public void onBack(Object back) {
			}

			public void onBack(MDisease itemRes1, MDepartment itemRes2, MDepartmentSub itemRes3) {
			}
		});

		if (!Suggestion.this.isFinishing()) {
			yearFilter.initComboPicker(mEtSuggestion, list);
		}
	}

}
