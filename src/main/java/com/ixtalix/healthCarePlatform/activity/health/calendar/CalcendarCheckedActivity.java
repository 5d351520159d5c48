/*
 * Shows a calendar of remaining exam places and returns the picked day to the caller. getData
 * sends the addrId, packageId, detailId, sex and isTemp extras to the server. On success it builds
 * a CustomCalendarView from the result inside mFlCalendar, with this activity as the static
 * observer. Of the observer callbacks, only onDataCustomChanged acts: it sets RESULT_OK and
 * finishes. CellViewInstance is cleared before the calendar is built and again on destroy.
 */
package com.ixtalix.healthCarePlatform.activity.health.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.model.MAppointNumCull;
import com.ixtalix.healthCarePlatform.service.AppointmentService;
import com.ixtalix.healthCarePlatform.service.OnResultListener;

import java.util.List;

/**
 * 体检日期选择：按体检中心、套餐和性别取各日剩余号源，显示在日历中。
 * 选中一天后返回 date（yyyy-MM-dd）和该日有余号的号源 culledId、culledIdExcel
 */
public class CalcendarCheckedActivity extends BaseActivity implements CellClickObserver {

    public static int screenWidth;//日历按屏幕宽度均分七列

    private FrameLayout mFlCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_checked);
        initView();
        onCreateTitleBar();
        initEvents();
        getData();
    }

    @Override
    protected void initView() {
        // initView runs before getData in onCreate, so the static width is set before any calendar
        // view is created.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        mFlCalendar = (FrameLayout) findViewById(R.id.fl_calendar);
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
    }

    private void getData() {
        Intent intent = getIntent();
        showUnClickableProcessDialog(this);
        // A missing packageId extra is sent as "-1".
        new AppointmentService().getAppointmentNumber(intent.getStringExtra("addrId"),
                String.valueOf(intent.getIntExtra("packageId", -1)), intent.getStringExtra("detailId"),
                intent.getStringExtra("sex"), intent.getStringExtra("isTemp"), new OnResultListener() {
                    @Override
                    public void onSuccess(Object result) {
                        closeProcessDialog();
                        // Clearing first drops any cell that an earlier calendar stored through
                        // CellViewInstance.setCellView.
                        CellViewInstance.clearInstance();
                        // The observer is static, so it must be set before the view is built; it
                        // points to whichever activity set it last.
                        CustomCalendarView.observer = CalcendarCheckedActivity.this;
                        mFlCalendar.addView(new CustomCalendarView(CalcendarCheckedActivity.this, (List<Object>) result));
                    }

                    @Override
                    public void onError(String error) {
                        closeProcessDialog();
                        showShortToast(error);
                    }
                });
    }

    @Override
    public void onDataCustomChanged(String calendar, List<MAppointNumCull> day, int isLeave) {
        // Returns the date and the first source of the day that has places left. With sources at
        // num 0, 0 and 4, the third one's ids are sent back. If no source has places, nothing
        // happens and the page stays open.
        for (MAppointNumCull cull : day) {
            if (cull.num > 0) {
                Intent data = new Intent();
                data.putExtra("date", calendar);
                data.putExtra("culledId", cull.culledId);
                data.putExtra("culledIdExcel", cull.culledIdExcel);
                setResult(RESULT_OK, data);
                finish();
                return;
            }
        }
    }

    @Override
    public void onDataChanged(String calendar, List<MAppointNumCull> day, int isLeave) {
    }

    @Override
    public void onDataRowChanged(String calendar, List<MAppointNumCull> day, int isLeave) {
    }

    @Override
    public void onDataMonthChanged(String calendar, List<MAppointNumCull> day, int isLeave) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CellViewInstance.clearInstance();
    }
}
