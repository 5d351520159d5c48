/*
 * Shows medication history for one month, loaded five entries per page through SetupService into
 * an AutoListView. year and month hold the selected month as a four-digit year and a two-digit
 * month, starting at the current month. Tapping the title opens a popup month picker that updates
 * them, changes the title and reloads from the first page. mPage counts pages already requested:
 * initData increments it before each request and the error path decrements it. Refresh and a month
 * change therefore reset it to 0 first, while load-more just calls initData. The picker's day
 * column is hidden so only a year and a month can be chosen.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.adapter.MedicationNewHistoryAdapter;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.AutoListView;
import com.ixtalix.healthCarePlatform.commontools.ui.BasePopupWindow;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.commontools.volley.RequestManager;
import com.ixtalix.healthCarePlatform.service.LoginUnuseHandle;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.SetupService;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MedicationNewHistory extends BaseActivity {
    /**
     * Last page requested; 0 means none yet, so the next initData asks for page 1.
     */
    private int mPage = 0;

    private TopBar mBar;

    private AutoListView mListview;

    private MedicationNewHistoryAdapter mAdapter;

    private List<Object> mList;

    private SetupService mService;
    private TextView tvTitle;

    private String month;

    private String year;
    /**
     * The current year and month, fixed when the screen starts and compared with the selection to
     * choose the title text.
     */
    private String NowYear;
    private String NowMonth;

    private BasePopupWindow dateWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medication_new_history);
        initView();
        onCreateTitleBar();
        initEvents();
        // The first load uses the current month that initView put into year and month.
        initData(year, month);
    }

    @Override
    protected void initView() {
        tvTitle = (TextView) findViewById(R.id.title_text);
        mListview = (AutoListView) findViewById(R.id.listView);

        mService = new SetupService();

        mList = new ArrayList<Object>();
        mAdapter = new MedicationNewHistoryAdapter(this, mList);
        mListview.setAdapter(mAdapter);

        // The formatted string has seven characters: the first four are the year, and the last two
        // are the zero-padded month, which is the same two-digit form that showDateWindow builds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        String time = sdf.format(new Date());
        year = time.substring(0, 4);
        NowYear = year;
        month = time.substring(time.length() - 2, time.length());
        NowMonth = month;
    }

    @Override
    protected void onCreateTitleBar() {
        mBar = (TopBar) findViewById(R.id.titlebar);
        mBar.setClickListener(new TopBar.ButtonClickListener() {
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
        tvTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDateWindow();
            }
        });
        mListview.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset to 0 so that the increment in initData requests page 1.
                mPage = 0;
                // A pending load-more reply would be read as page 1, so it is dropped.
                RequestManager.cancelAll("MedicationNewHistory");
                initData(year, month);
            }
        });
        mListview.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more relies on initData to advance mPage by one.
                initData(year, month);
            }
        });
    }

    public void initData(String year, String month) {
        // Incremented before the request so the callback sees the page it is answering; starting
        // from 0, the request is for page 1 and the reply replaces the list.
        mPage = mPage + 1;
        mService.setResultListener(new OnResultListener() {

            @Override
            public void onSuccess(Object object) {
                mListview.onLoadComplete();
                mListview.onRefreshComplete();

                Map<String, Object> map = (Map<String, Object>) object;
                // A null map ends only the loading states and leaves the list unchanged.
                if (null == map)
                    return;

                List<Object> list = (List<Object>) map.get("list");
                // Page 1 replaces the shown rows, and later pages append to them.
                if (mPage == 1) {
                    mList.clear();
                }
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
                mListview.setResultSize(list.size());

            }

            @Override
            public void onError(String error) {
                if (!LoginUnuseHandle.handleUnLogin(MedicationNewHistory.this, error))
                    showShortToast(error);
                // Undoes the increment so the next load asks for the same page again; for example,
                // a failed request for page 3 leaves mPage at 2.
                mPage = mPage - 1;
                mListview.onLoadComplete();
                mListview.onRefreshComplete();
                mListview.setResultSize(0);
            }
        });
        // Page size 5; the year and month sent are the parameters passed in, which every caller
        // here takes from the fields.
        mService.getMedicationHistory(year, month, mPage, 5);
    }

    /**
     * Inflates a fresh popup layout on each tap and shows it in a new BasePopupWindow held in
     * dateWindow, which the OK and cancel buttons both dismiss.
     */
    private void showDateWindow() {
        @SuppressLint("InflateParams") View v = getLayoutInflater().inflate(R.layout.activity_select_date_popup_window, null);
        TextView tvOk = (TextView) v.findViewById(R.id.tv_ok);
        final DatePicker datePicker = (DatePicker) v.findViewById(R.id.datePickerStart);
        hideDay(datePicker);
        tvOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int year = datePicker.getYear();
                // DatePicker months are 0-based, so adding 1 gives 1 to 12.
                int month = datePicker.getMonth() + 1;
                MedicationNewHistory.this.year = year + "";
                // Pads the month to two digits, for example 7 becomes "07", so it matches NowMonth
                // and the form used for the first load.
                if (month < 10) {
                    MedicationNewHistory.this.month = "0" + month;
                } else {
                    MedicationNewHistory.this.month = month + "";
                }
                if (NowYear.equals(MedicationNewHistory.this.year) && NowMonth.equals(MedicationNewHistory.this.month)) {
                    tvTitle.setText("本月用药历史");
                } else {
                    tvTitle.setText(MedicationNewHistory.this.year + "年" + MedicationNewHistory.this.month + "月" + "用药历史");
                }
                dateWindow.dismiss();
                // Resetting to 0 makes initData request page 1 of the new month, which clears the
                // old month's rows when the reply arrives.
                mPage = 0;
                initData(MedicationNewHistory.this.year, MedicationNewHistory.this.month);
            }
        });
        TextView tvOff = (TextView) v.findViewById(R.id.tv_off);
        tvOff.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dateWindow.dismiss();
            }
        });

        dateWindow = new BasePopupWindow(this, v, R.style.AnimBottom, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        dateWindow.showAtLocation((View) findViewById(R.id.title_text), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    /**
     * Above KitKat it looks up the system "day" id inside the picker and hides that view. On
     * KitKat and below it scans the picker class's declared fields for one named mDaySpinner or
     * mDayPicker and hides its value. Any exception is caught and printed, which leaves the day
     * column visible.
     */
    private void hideDay(DatePicker _mDatePicker) {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                // getIdentifier returns 0 when no such id exists, and the check skips that case.
                int daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
                if (daySpinnerId != 0) {
                    View daySpinner = _mDatePicker.findViewById(daySpinnerId);
                    if (daySpinner != null) {
                        daySpinner.setVisibility(View.GONE);
                    }
                }
            } else {
                // getDeclaredFields covers only the picker's own runtime class, not its
                // superclasses.
                Field[] datePickerfFields = _mDatePicker.getClass().getDeclaredFields();
                for (Field datePickerField : datePickerfFields) {
                    if ("mDaySpinner".equals(datePickerField.getName()) || "mDayPicker".equals(datePickerField.getName())) {
                        datePickerField.setAccessible(true);
                        Object dayPicker = new Object();
                        try {
                            dayPicker = datePickerField.get(_mDatePicker);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        ((View) dayPicker).setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            // A failure only leaves the day column visible; the popup still works.
            e.printStackTrace();
        }
    }


}
