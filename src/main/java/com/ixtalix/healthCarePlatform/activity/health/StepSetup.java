/*
 * Edits the daily step target, height, weight and a daily-reminder switch. Current values are
 * loaded from SetupService when the screen opens and are saved through the title bar's right
 * button. Loading and saving share one SetupService, and each sets its own result listener just
 * before its request. Both requests run behind an unclickable progress dialog that is closed in
 * both callbacks. After a save succeeds, the new target is copied into Consts.MAX_STEP and the
 * user_info preferences, and the reminder alarm is scheduled or cancelled to match the switch.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.SwitchButton;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.commontools.utils.PreferenceUtils;
import com.ixtalix.healthCarePlatform.service.LoginUnuseHandle;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.SetupService;

import java.util.Map;

public class StepSetup extends BaseActivity {
   private TopBar mBar;
   private EditText mEtStep, mEtHight, mEtWeight;
   private SwitchButton mSbDailyButton;
   private SetupService mService;
   /**
    * The action of the broadcast intent that the reminder alarm sends to CallAlarm.
    */
   public static final String ALARM_ACTION = "com.ixtalix.alarm.clock";

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_healthy_step_setup);
      initView();
      onCreateTitleBar();
      initEvents();
   }
   
   @Override
   protected void initView() {
      mService = new SetupService();
      mEtStep = (EditText) findViewById(R.id.et_step);
      mEtHight = (EditText) findViewById(R.id.et_hight);
      mEtWeight = (EditText) findViewById(R.id.et_weight);
      mSbDailyButton = (SwitchButton) findViewById(R.id.switch_dailyup);
      initData();
   }
   
   protected void initData() {
      this.mService.setResultListener(new OnResultListener() {
         
         @Override
         public void onSuccess(Object obj) {
            closeProcessDialog();
            final Map<String, Object> result = (Map<String, Object>) obj;
            if(result == null) return;
            // Each value must be a CharSequence, such as a String, or the cast throws
            // ClassCastException.
            mEtStep.setText((CharSequence) result.get("targetSteps"));
            mEtHight.setText((CharSequence) result.get("height"));
            mEtWeight.setText((CharSequence) result.get("weight"));
            // Only the string "0" turns the switch off; "1", any other value or a missing key
            // turns it on.
            if("0".equals(result.get("isNotice"))) {
               mSbDailyButton.setChecked(false);
            } else {
               mSbDailyButton.setChecked(true);
            }
         }
         
         @Override
         public void onError(String error) {
            if (!LoginUnuseHandle.handleUnLogin(StepSetup.this, error)) {
               showShortToast(error);
            }
            closeProcessDialog();
         }
      });
      
      showUnClickableProcessDialog(this, R.string.submiting);
      mService.getTargetSteps();
   }
   
   @Override
   protected void onCreateTitleBar() {
      mBar = (TopBar) findViewById(R.id.titlebar);
      mBar.setClickListener(new TopBar.ButtonClickListener() {
         
         @Override
         public void rightButtonOnClick() {

            final String stepString = mEtStep.getText().toString();
            final String heightString = mEtHight.getText().toString();
            final String weightString = mEtWeight.getText().toString();
            
            // Fields are checked in the order step, height, weight, and focus moves to the first
            // empty one. Only an exactly empty field is rejected, so text made of spaces passes.
            if ("".equals(stepString)) {
               showShortToast("请填写每日运动目标");
               mEtStep.requestFocus();
               return;
            }
            
            if ("".equals(heightString)) {
               showShortToast("请填写身高");
               mEtHight.requestFocus();
               return;
            }
            
            if ("".equals(weightString)) {
               showShortToast("请填写体重");
               mEtWeight.requestFocus();
               return;
            }
            
            mService.setResultListener(new OnResultListener() {

               @Override
               public void onSuccess(Object obj) {
                  closeProcessDialog();
                  // Integer.valueOf needs stepString to be a decimal int, for example "8000";
                  // other text throws NumberFormatException.
                  Consts.MAX_STEP = Integer.valueOf(stepString);
                  // The target is stored as an int under targetSteps in the user_info preferences,
                  // alongside the in-memory copy.
                  PreferenceUtils.getInstance("user_info").setPrefInt("targetSteps", Consts.MAX_STEP);
                  showShortToast("保存成功");
                  // 每日提醒：打开时一天后由 CallAlarm 提醒，它每次收到后再定下一天；关闭时取消
                  PendingIntent notice = PendingIntent.getBroadcast(StepSetup.this, 0, new Intent(ALARM_ACTION).setClass(StepSetup.this, CallAlarm.class),
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                  AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                  // The switch is read when the response arrives, not when the save button was
                  // pressed.
                  if (mSbDailyButton.isChecked()) {
                     // 24 * 3600 * 1000 is 86,400,000 ms, one day, which fits in an int before
                     // being added to the long time. The 1000 ms window lets the alarm fire up to
                     // one second after that.
                     am.setWindow(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 24 * 3600 * 1000, 1000, notice);
                  } else {
                     am.cancel(notice);
                  }
               }

               @Override
               public void onError(String error) {
                  if (!LoginUnuseHandle.handleUnLogin(StepSetup.this, error)) {
                     showShortToast(error);
                  }
                  closeProcessDialog();
               }
            });
            
            showUnClickableProcessDialog(StepSetup.this, R.string.submiting);
            
            // Encodes the switch as "1" for on and "0" for off, the same encoding initData reads
            // back from isNotice.
            String isCheck = "0";
            
            if(mSbDailyButton.isChecked()) {
               isCheck = "1";
            } else {
               isCheck = "0";
            }
            mService.updateTargetSteps(stepString, heightString, weightString, isCheck);
            
         }
         
         @Override
         public void leftButtonOnClick() {
            // Leaves without saving, so unsaved field edits are dropped.
            finish();
         }
      });
   }

   @Override
   protected void initEvents() {
   }
   
}
