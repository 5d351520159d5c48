/*
 * Loads the extra exam items recommended after a questionnaire and lists them read-only, using the
 * appointmentId, answerId and packageId extras. onCreate runs initView before getData, so the list
 * and tip views exist when the async result arrives. The OK button hands the same answerId back to
 * the caller with RESULT_OK. The top bar's back button finishes without setting a result.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.adapter.MedicalDeleteAdapter;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.model.MAppointentDetailItem;
import com.ixtalix.healthCarePlatform.service.AppointmentService;
import com.ixtalix.healthCarePlatform.service.OnResultListener;

import java.util.List;

/**
 * 问卷完成后医生推荐的加项（只读）。从我的预约打开时（isFromReservation）标题为医生推荐
 */
public class HealthyQuestionSuccess extends BaseActivity {

    private ListView mListView;
    private TextView mTvTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthy_question_success);
        initView();
        onCreateTitleBar();
        initEvents();
        getData();
    }

    @Override
    protected void initView() {
        mListView = (ListView) findViewById(R.id.list_view);
        mTvTips = (TextView) findViewById(R.id.tv_tips);
    }

    @Override
    protected void onCreateTitleBar() {
        TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
        // The title changes only when the caller passes isFromReservation as true; otherwise the
        // layout's own title stays.
        if (getIntent().getBooleanExtra("isFromReservation", false)) {
            titleBar.setTitle("医生推荐");
        }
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
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button sets RESULT_OK, so a caller that checks the result code sees
                // the answer as accepted only when the user confirms here.
                setResult(RESULT_OK, new Intent().putExtra("answerId", getIntent().getStringExtra("answerId")));
                finish();
            }
        });
    }

    private void getData() {
        showUnClickableProcessDialog(this);
        // A missing appointmentId extra becomes the string "-1" and a missing packageId the int
        // -1; the answerId extra is passed on as it is.
        new AppointmentService().getAttachExamItemsAfterQuestionnaire(
                String.valueOf(getIntent().getIntExtra("appointmentId", -1)), getIntent().getStringExtra("answerId"),
                getIntent().getIntExtra("packageId", -1), new OnResultListener() {
                    @Override
                    public void onSuccess(Object result) {
                        closeProcessDialog();
                        List<MAppointentDetailItem> list = (List<MAppointentDetailItem>) result;
                        // An empty list still gets an adapter below, so the list shows no rows and
                        // the tip text explains why.
                        if (list.isEmpty()) {
                            mTvTips.setText("根据您的回答，暂无推荐的加项。");
                        }
                        mListView.setAdapter(new MedicalDeleteAdapter(list, true));
                    }

                    @Override
                    public void onError(String error) {
                        closeProcessDialog();
                        showShortToast(error);
                    }
                });
    }
}
