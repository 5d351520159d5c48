/*
 * Screen that collects a medication type, a medication name and a date, then submits them through
 * HealthyService once the login check passes. onCreate sets the layout and wires the views, the
 * title bar and the listeners, and calls super.onCreate last. Tapping the date field opens a date
 * picker from Filter that writes the chosen date back into that field, and tapping submit runs
 * addMedication. A successful submit returns RESULT_OK to the caller and closes the screen, and
 * pending requests under the "MedicationAdd" tag are cancelled when the screen is destroyed.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.common.Filter;
import com.ixtalix.healthCarePlatform.activity.personal.Login;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.commontools.utils.DateUtil;
import com.ixtalix.healthCarePlatform.commontools.volley.RequestManager;
import com.ixtalix.healthCarePlatform.model.MDepartment;
import com.ixtalix.healthCarePlatform.model.MDepartmentSub;
import com.ixtalix.healthCarePlatform.model.MDisease;
import com.ixtalix.healthCarePlatform.model.MSimpleModel;
import com.ixtalix.healthCarePlatform.service.HealthyService;
import com.ixtalix.healthCarePlatform.service.LoginUnuseHandle;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;

/***
 * @descriptions 添加药物
 */
public class MedicationAdd extends BaseActivity {
    private int page;

    private ProgressBar mProgressBar;
    private Filter filter;
    private HealthyService mService;

    private EditText mEtTypeName;

    private EditText mEtMedicationName;

    private TextView mEtTime;   //日期

    private Button mBtnSubmit;   //提交

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, because every findViewById lookup there depends
        // on it.
        this.setContentView(R.layout.activity_healthy_medication_add);
        initView();
        onCreateTitleBar();
        initEvents();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        mService = new HealthyService();
        filter = new Filter(this);
        mEtTypeName = (EditText) this.findViewById(R.id.et_type_name);
        mEtMedicationName = (EditText) this.findViewById(R.id.et_medication_name);
        mEtTime = (TextView) this.findViewById(R.id.et_time);
        mBtnSubmit = (Button) this.findViewById(R.id.btn_submit);
        // Prefills the date field with today's date as year-month-day, so the date is never empty
        // unless the picker returns an empty string.
        mEtTime.setText(DateUtil.getCurrentDate("yyyy-MM-dd"));
    }

    @Override
    protected void onCreateTitleBar() {
        mProgressBar = (ProgressBar) this.findViewById(R.id.progress);
        TopBar mTitleBar = (TopBar) findViewById(R.id.titlebar);
        mTitleBar.setClickListener(new TopBar.ButtonClickListener() {
            @Override
            public void leftButtonOnClick() {
                MedicationAdd.this.finish();
            }

            @Override
            public void rightButtonOnClick() {

            }
        });
    }

    @Override
    protected void initEvents() {
        // Keeps the date field from taking focus on touch, so a tap goes straight to the click
        // listener that opens the picker.
        mEtTime.setFocusableInTouchMode(false);

        //起始时间
        mEtTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getDateWheel();
            }
        });

        //提交
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                addMedication();
            }
        });
    }


    /**
     * Runs the login check first: on failure it opens Login and finishes this screen. Otherwise it
     * registers the result listener, reads the three fields, and sends the request only when none
     * of them is empty.
     */
    private void addMedication() {
        if (UserService.replace()) {
            // The listener is set before the request is sent so the reply reaches it, and it
            // replaces any listener set on mService earlier.
            mService.setResultListener(new OnResultListener() {
                @Override
                public void onSuccess(Object result) {
                    showShortToast("添加成功");
                    closeProcessDialog();
                    // RESULT_OK tells a caller that started this screen for a result, such as
                    // MedicationList with request code 4, to reload its list.
                    setResult(RESULT_OK);
                    MedicationAdd.this.finish();
                }

                @Override
                public void onError(String error) {
                    closeProcessDialog();
                    // handleUnLogin decides whether the error is a login problem it has dealt
                    // with, and the raw error text is shown only when it returns false.
                    if (!LoginUnuseHandle.handleUnLogin(MedicationAdd.this, error))
                        showShortToast(error);
                }
            });
            String typeName = mEtTypeName.getText().toString();
            String mediacationName = mEtMedicationName.getText().toString();
            String startTime = mEtTime.getText().toString();
            // Only an exactly empty string blocks the submit, so a field holding just spaces
            // counts as filled; when the check fails, a toast is shown and no request is sent.
            if ("".equals(startTime) || "".equals(mediacationName) || "".equals(typeName)) {
                showShortToast("信息未完善");
            } else {
                // The unclickable dialog blocks further taps until onSuccess or onError closes it,
                // so a second submit cannot start while one is pending.
                showUnClickableProcessDialog(MedicationAdd.this);
                mService.addMedication(typeName, mediacationName, startTime);
            }
        } else {
            // Finishing here means that returning from Login does not come back to this form.
            Intent intent = new Intent(MedicationAdd.this, Login.class);
            this.startActivity(intent);
            this.finish();
        }
    }

    /**
     * Hides the soft keyboard for all three fields, then binds the Filter date picker to mEtTime;
     * only the single-object onBack callback is used, and it writes the picked string into the
     * field.
     */
    private void getDateWheel() {
        dissSoft(mEtTime);
        dissSoft(mEtMedicationName);
        dissSoft(mEtTypeName);
        filter.initDatePicker(mEtTime);
        filter.setListener(new Filter.OnResultBackListener() {
            @Override
            public void onPictypeBack(MSimpleModel simpleModel) {
            }

            @Override
            public void onBack(Object object) {
                // A null result leaves the date already in the field unchanged.
                if (null != object) {
                    String endDate = (String) object;
                    mEtTime.setText(endDate);
                }
            }

            @Override
            public void onBack(MDisease disease, MDepartment department, MDepartmentSub departmentSub) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any request still pending under this screen's tag so that its reply does not
        // arrive after the screen is gone.
        RequestManager.cancelAll("MedicationAdd");
    }

    /**
     * Uses the given view's window token; all views here share the activity's window, so any one
     * of them hides the keyboard.
     */
    private void dissSoft(View arg) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(arg.getWindowToken(), 0);
    }
}
