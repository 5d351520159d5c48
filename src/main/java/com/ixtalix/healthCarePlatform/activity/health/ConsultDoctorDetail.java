/*
 * Fetches a single doctor's profile through HealthyService behind a progress dialog that blocks
 * input. It fills in the name, title and hospital line from the returned MDoctor. The consult
 * button only works once that load has succeeded, and it forwards the doctor's id and name to
 * AskBegin. The broadcast receiver is registered in initView and unregistered in onDestroy, so it
 * lives exactly as long as the activity.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.model.MDoctor;
import com.ixtalix.healthCarePlatform.service.HealthyService;
import com.ixtalix.healthCarePlatform.service.LoginUnuseHandle;
import com.ixtalix.healthCarePlatform.service.OnResultListener;

/**
 * 医生详情（extra idStr 为医生 id），可向该医生发起咨询；咨询提交后随 "closeActivity" 广播关闭
 */
public class ConsultDoctorDetail extends BaseActivity {

    private HealthyService mService;
    /**
     * Null until getDoctorInfo succeeds, so a consult click during loading or after a failed load
     * is ignored.
     */
    private MDoctor mDoctor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_doctor_detail);
        initView();
        onCreateTitleBar();
        initEvents();
        getData();
    }

    @Override
    protected void initView() {
        mService = new HealthyService();
        registerReceiver(receiver, new IntentFilter("closeActivity"));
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
        findViewById(R.id.btn_consult).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDoctor == null) {
                    return;
                }
                Intent intent = new Intent(ConsultDoctorDetail.this, AskBegin.class);
                // The numeric id is passed on as a string.
                intent.putExtra("forwardedId", String.valueOf(mDoctor.id));
                intent.putExtra("forwardedName", mDoctor.name);
                startActivity(intent);
            }
        });
    }

    private void getData() {
        // Both callbacks close this dialog, so it never outlives the request.
        showUnClickableProcessDialog(this);
        mService.getDoctorInfo(getIntent().getStringExtra("idStr"), new OnResultListener() {
            @Override
            public void onSuccess(Object result) {
                closeProcessDialog();
                // The result is cast straight to MDoctor. The hospital line joins hospitalName and
                // deptName with two spaces and drops null parts: ("A", "B") gives "A  B", ("A",
                // null) gives "A", and (null, "B") gives "  B".
                mDoctor = (MDoctor) result;
                ((TextView) findViewById(R.id.tv_name)).setText(mDoctor.name);
                ((TextView) findViewById(R.id.tv_title)).setText(mDoctor.title);
                ((TextView) findViewById(R.id.tv_hospital)).setText(
                        (mDoctor.hospitalName == null ? "" : mDoctor.hospitalName)
                                + (mDoctor.deptName == null ? "" : "  " + mDoctor.deptName));
            }

            @Override
            public void onError(String error) {
                closeProcessDialog();
                // handleUnLogin gets the error first; a toast is shown only when it returns false.
                if (!LoginUnuseHandle.handleUnLogin(ConsultDoctorDetail.this, error)) {
                    showShortToast(error);
                }
            }
        });
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
}
