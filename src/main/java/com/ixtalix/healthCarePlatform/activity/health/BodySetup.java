/*
 * A settings screen with three switches. Each time a switch is toggled, a notification flag is
 * sent to the server for the current user through SetupService, together with a type code of 1, 2
 * or 3. Here the base class's onCreate runs right after the layout is set and before the views are
 * found. Only the switches get listeners; the row layouts are looked up but not given any
 * behaviour. Server errors are shown as a short toast unless LoginUnuseHandle reports that it has
 * handled them.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.SwitchButton;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.service.LoginUnuseHandle;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.SetupService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 健康仪设置界面
 */
public class BodySetup extends BaseActivity{
	/**
	 * The row containers for the three settings; initView fills these fields.
	 */
	private LinearLayout mLlSetupBloodPressure;
	private LinearLayout mLlSetupOxygen;
	private LinearLayout mLlSetupHeartHate;
	private SwitchButton mSwitchSetupBloodPressure;
	private SwitchButton mSwitchSetupOxygen;
	private SwitchButton mSwitchHeartHate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_healthy_body_setup);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
	}
	
	@Override
	protected void initView() {
		mLlSetupBloodPressure = (LinearLayout) findViewById(R.id.ll_setup_blood_pressure);
		mLlSetupOxygen  =(LinearLayout)findViewById(R.id.ll_setup_oxygen);
		mLlSetupHeartHate  =(LinearLayout)findViewById(R.id.ll_setup_heart_hate);
		mSwitchSetupBloodPressure = (SwitchButton)findViewById(R.id.switch_setup_blood_pressure);
		mSwitchSetupOxygen = (SwitchButton)findViewById(R.id.switch_setup_oxygen);
		mSwitchHeartHate = (SwitchButton)findViewById(R.id.switch_setup_heart_hate);
	}


	@Override
	protected void onCreateTitleBar() {
		TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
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
		// The listener class names do not match the switches, so go by the codes they send: the
		// blood pressure switch sends 1, the oxygen switch sends 2, and the heart-rate switch
		// sends 3.
		mSwitchSetupBloodPressure.setOnCheckedChangeListener(new OnMessageCheckedListener());
		mSwitchSetupOxygen.setOnCheckedChangeListener(new OnMotionCheckedListener());
		mSwitchHeartHate.setOnCheckedChangeListener(new OnFollowUpCheckedListener());
	}
	
	
	/**
	 * Reads this app's versionCode from PackageManager; if the package lookup throws, the value
	 * stays 0 and the stack trace is printed.
	 */
	private void initData() {
		int versionCode = 0;
		PackageManager pm = getPackageManager();
		try {
			PackageInfo pinfo = pm.getPackageInfo(getPackageName(), 0);
			versionCode = pinfo.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Builds three maps, each with an integer "id" and a display "text". Ids 1, 2 and 3 are the
	 * same type codes the switch listeners pass to setMessageFlag.
	 */
	private List<Map<String, Object>> getAllEquipments(){
		List<Map<String, Object>> equipmentsList = new ArrayList<Map<String, Object>>();
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("id", 1);
		dataMap.put("text", "血压");
		Map<String, Object> dataMap1 = new HashMap();
		dataMap1.put("id", 2);
		dataMap1.put("text", "血氧");
		Map<String, Object> dataMap2 = new HashMap();
		dataMap2.put("id", 3);
		dataMap2.put("text", "心率");
		equipmentsList.add(dataMap);
		equipmentsList.add(dataMap1);
		equipmentsList.add(dataMap2);
		
		return equipmentsList;
	}

	class OnMessageCheckedListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			setMessageFlag(1, isChecked);
		}
	}

	class OnMotionCheckedListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			setMessageFlag(2, isChecked);
		}
	}

	class OnFollowUpCheckedListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			setMessageFlag(3, isChecked);
		}
	}
	
	/**
	 * A new SetupService is created on every toggle. Its listener is attached before the request
	 * is sent, so the result goes to that listener. A success result is ignored; only errors are
	 * acted on.
	 */
	private void setMessageFlag(int type,boolean flag){
		SetupService service = new SetupService();
		service.setResultListener(new OnResultListener() {
			@Override
			public void onSuccess(Object result) {
			}

			@Override
			public void onError(String msg) {
				// The toast is shown only when handleUnLogin returns false for this message.
				if (!LoginUnuseHandle.handleUnLogin(BodySetup.this, msg)) {
					showShortToast(msg);
				}
			}
		});
		// The switch state is sent as 1 for on and 0 for off.
		service.setMessageFlag(Consts.userId, flag ? 1 : 0, type);
	}
}
