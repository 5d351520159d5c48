/*
 * Collects a real name and ID card number and submits them, with a hospital code and id, through
 * UserService.authentication. initView finds the views, masks the stored phone number and presets
 * a hospital, and initEvents then attaches the submit, agreement, appeal and FAQ handlers. A
 * submit that passes isValidy shows a blocking progress dialog and finishes the screen on success.
 * If the screen was opened after registration, finishing it makes onStop open the gesture lock
 * screen. getHospitalData can replace the preset hospital through a Filter picker.
 */
package com.ixtalix.healthCarePlatform.activity.personal;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.ActWebview;
import com.ixtalix.healthCarePlatform.activity.common.Filter;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.gesture.GestureLockActivity;
import com.ixtalix.healthCarePlatform.model.Hospital;
import com.ixtalix.healthCarePlatform.model.MDepartment;
import com.ixtalix.healthCarePlatform.model.MDepartmentSub;
import com.ixtalix.healthCarePlatform.model.MDisease;
import com.ixtalix.healthCarePlatform.model.MSimpleModel;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;

import java.util.List;

/**完善个人信息*/
public class CompletePersonalInfo extends BaseActivity{
	private EditText mEtRealName,mEtIdcard,mEtItemNo;
	private TextView mTvJumpOver,mTvHospital,mTvPhone,mTvAppeal,mTvNormalProblem;
	private Button mBtnSubmit;
	private LinearLayout mLlHospital;
	private UserService mService;
	/**
	 * Hospital code and id sent with authentication. They are preset in initView and replaced by a
	 * pick in getHospitalData, where a non-partner pick sets them to null and 0 so isValidy
	 * rejects the submit.
	 */
	private String mHospitalCode;
	private int mHospitalId; 
	private Filter filter;
	private boolean mIsRegisterSuccess;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personal_complete_info);
		super.onCreate(savedInstanceState);
		// initView must run before initEvents, because initEvents attaches listeners to the views
		// it finds, including mTvAppeal, which is looked up at its end.
		initView();
		onCreateTitleBar();
		initEvents();
		
	}

	@Override
	protected void initView() {
		mService = new UserService();
		mEtRealName = (EditText) findViewById(R.id.et_real_name);
		mEtIdcard = (EditText) findViewById(R.id.et_idcard);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		mTvPhone = (TextView) findViewById(R.id.tv_phone);
		mLlHospital = (LinearLayout) findViewById(R.id.ll_hospital);
		mTvHospital = (TextView) findViewById(R.id.tv_hospital);
		mTvNormalProblem = (TextView) findViewById(R.id.normal_problem);
		
		
		String phone = Consts.phone;
		// Keeps indexes 0 to 2, puts four asterisks in place of indexes 3 to 6 and keeps
		// everything from index 7 on, so abcdefghijk shows as abc****hijk. A null value or one
		// shorter than 11 leaves the text view as the layout set it.
		if (phone != null && phone.length() >= 11) {
			phone = phone.substring(0, 3) + "****" + phone.substring(7);
			mTvPhone.setText(phone);
		}
		filter = new Filter(this);
		mTvHospital.setText("四川大学华西医院");
		// Preset so a user who never opens the picker still passes the hospital check in isValidy.
		mHospitalCode = "SCHX";
		mHospitalId = 115;
		// When true, onStop opens the gesture lock screen once this screen is finishing.
		mIsRegisterSuccess = getIntent().getBooleanExtra("isRegisterSuccess", false);
		
		// Warns that binding records with someone else's personal information infringes their
		// privacy.
		showLongToast("若盗用他人个人信息恶意绑定体检档案，涉及侵犯他人隐私，当事人保留法律追究的权利！");
		
		mService.pushMsg();
		
		mTvAppeal = (TextView) findViewById(R.id.tv_appeal);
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
		mBtnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String realName = mEtRealName.getText().toString();
				// itemNo is a fixed non-empty value, so only the name and hospital checks in
				// isValidy can fail. The ID card text is sent unchecked.
				String itemNo = "wu";
				String idcard = mEtIdcard.getText().toString();
				if(isValidy(itemNo, realName)) {
					showUnClickableProcessDialog(CompletePersonalInfo.this);
					// The listener is set on mService before authentication starts, so this
					// request's callbacks reach this screen.
					mService.setResultListener(new OnResultListener() {
						@Override
						public void onSuccess(Object result) {
							closeProcessDialog();
							// A non-null result is shown as the message, and otherwise the generic
							// success string is shown. The screen finishes either way, which lets
							// onStop open the gesture lock after registration.
							if (result != null) {
								showLongToast(String.valueOf(result));
							} else {
								showShortToast(R.string.submit_success);
							}
							finish();
						}
						@Override
						public void onError(String result) {
							closeProcessDialog();
							// The unLogin marker opens Login without finishing this screen, so the
							// entered text stays for a retry.
							if("unLogin".equals(result)){
								Intent intent = new Intent(CompletePersonalInfo.this,Login.class);
								startActivity(intent);
							}else{
								showShortToast(result);
			                }
						}
					});
					mService.authentication(realName, itemNo,idcard,mHospitalCode,mHospitalId);
				}
			}
		});
		
		setAgreement();
		
		mTvAppeal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CompletePersonalInfo.this,Suggestion.class);
				startActivity(intent);
			}
		});
		
		mTvNormalProblem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CompletePersonalInfo.this,ActWebview.class);
				intent.putExtra("url", "http://app.healthplatform.example//healthy/feedback/html_faqListHtml.action");
				intent.putExtra("title", "常见问题");
				startActivity(intent);
			}
		});
	}
	
	private void setAgreement(){
		LinearLayout llLinearLayout = (LinearLayout) findViewById(R.id.ll_checkbox);
		llLinearLayout.setVisibility(View.VISIBLE);
		CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox);
		// The box is checked before its listener is attached, so no callback fires and the submit
		// button starts opaque and clickable.
		checkBox.setChecked(true);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
				// Unchecking dims the button background to alpha 100 of 255 and stops it taking
				// clicks. Checking it again restores both.
				if(!isCheck) {
					mBtnSubmit.getBackground().setAlpha(100);
					mBtnSubmit.setClickable(false);
				} else {
					mBtnSubmit.getBackground().setAlpha(255);
					mBtnSubmit.setClickable(true);
				}
			}
		});
		TextView textView = (TextView) findViewById(R.id.agreement);
		
		textView.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CompletePersonalInfo.this,ActWebview.class);
				intent.putExtra("url", "http://app.healthplatform.example//healthy/templates/jsp/agreementOfAuthentication.jsp");
				intent.putExtra("title", "绑定身份证协议");
				startActivity(intent);
			}
		});
	}
	
	private void getHospitalData(){
		
		showUnClickableProcessDialog(this);
		mService.getHospitalInfo(new OnResultListener() {
			
			@Override
			public void onSuccess(Object result) {
				CompletePersonalInfo.closeProcessDialog();
				@SuppressWarnings("unchecked")
				List<Hospital> hospitals = ((List<Hospital>)result);
				// Filter builds the hospital picker inside mLlHospital, and the chosen Hospital
				// arrives in onBack.
				filter.initHospital(mLlHospital, hospitals,new Filter.OnResultBackListener() {

					@Override
					public void onBack(Object result) {
						Hospital hospital = (Hospital) result;
						// A null selection changes nothing. A hospital with status true becomes
						// the choice. Any other hospital clears the code, id and label, so a
						// submit shows the select-hospital prompt until a partner hospital is
						// picked.
						if(hospital != null){
							if(hospital.status){
								mTvHospital.setText(hospital.name);
								mHospitalCode = hospital.code;
								mHospitalId = hospital.id;
							}else{
								mHospitalCode = null;
								mHospitalId = 0;
								showShortToast("该医院暂时未与本平台合作");
								mTvHospital.setText("");
							}
						}
					}

					@Override
					public void onBack(MDisease result,
							MDepartment mDepartment, MDepartmentSub mDepartmentSub) {
						
					}

					@Override
					public void onPictypeBack(MSimpleModel result) {
						
					}
				});
			}
			
			@Override
			public void onError(String result) {
				CompletePersonalInfo.closeProcessDialog();
				showShortToast(result);
				
			}
		});
		
	}
	
	private boolean isValidy(String itemNo,String realName){
		// Checks the item number, then the real name, then the hospital. The first failure shows
		// its message and returns false, and an empty name also moves focus to the name field.
		if(itemNo == null || itemNo.equals("")){
			showShortToast(R.string.error_no_item_no);
		}else if(realName == null || realName.equals("")){
			mEtRealName.requestFocus();
			showShortToast(R.string.error_no_real_name);
		}else if(mHospitalCode ==null || mHospitalCode.equals("")){
			showShortToast("请选择医院");
		}else{
			return true;
		}
		return false;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// onStop also fires when another screen covers this one (Suggestion, the web view, Login),
		// not only on finish. So after registration the gesture lock screen opens only when this
		// screen is finishing.
		if(mIsRegisterSuccess && isFinishing()){
			Intent intent = new Intent(CompletePersonalInfo.this, GestureLockActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}
}
