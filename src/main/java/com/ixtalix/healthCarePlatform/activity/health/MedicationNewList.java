/*
 * Today's medication reminder screen: it shows today's date and an expandable list of today's
 * entries loaded through SetupService, with links to add a reminder, view the history and open
 * reminder settings. Data loads in onResume, so the list reloads each time the screen comes back
 * to the front, including after MedicationNewAdd closes; pull-to-refresh loads it again. eatClick
 * is public and takes a button with ids, medicines and type strings; a click on that button sends
 * haseatMedication, and on success the button is greyed out and disabled. The result listener on
 * mService is set just before each request.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.adapter.MedicationNewListAdapter;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.AutoExpandedListView;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.model.MMedicationNewToday;
import com.ixtalix.healthCarePlatform.service.LoginUnuseHandle;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.SetupService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

//用药提醒
public class MedicationNewList extends BaseActivity {
    /**
     * The same list instance the adapter reads, filled in place by initData.
     */
    private List<MMedicationNewToday> mList;
    @SuppressWarnings("unused")
    private TopBar mBar;
    private MedicationNewListAdapter mAdapter;
    private AutoExpandedListView mListView;
    private TextView tvTodayDate;
    private LinearLayout llMedicationReminderAdd;
    private LinearLayout llMedicationHistory;
    private LinearLayout llMedicationReminder;


    private SetupService mService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medication_new_list);
        initView();
        onCreateTitleBar();
        initEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate also covers the first display, because onResume
        // follows onCreate.
        initData();
    }

    @Override
    protected void initView() {
        llMedicationReminderAdd = (LinearLayout) findViewById(R.id.ll_medication_reminder_add);
        llMedicationHistory = (LinearLayout) findViewById(R.id.ll_medication_history);
        llMedicationReminder = (LinearLayout) findViewById(R.id.ll_medication_reminder);
        mService = new SetupService();
        tvTodayDate = (TextView) findViewById(R.id.tv_today_date);
        // Shows the date built by getDataString, for example ending in "星期一" on a Monday.
        tvTodayDate.setText("今天是 " + getDataString());

        mList = new ArrayList<MMedicationNewToday>();
        mListView = (AutoExpandedListView) findViewById(R.id.expandable_listView);
        mAdapter = new MedicationNewListAdapter(this, mList);
        mListView.setAdapter(mAdapter);
        // Load-more is off, so the whole day's list comes from a single request.
        mListView.setLoadEnable(false);
        mListView.setGroupIndicator(null); // 分组的小箭头

    }

    /**
     * Each successful reply replaces the list contents entirely and expands every group; an error
     * only shows a message and ends the refresh.
     */
    protected void initData() {
        mService.setResultListener(new OnResultListener() {
            @Override
            public void onSuccess(Object object) {
                mListView.onRefreshComplete();
                Map<String, Object> map = (Map<String, Object>) object;
                // A null map ends the refresh and leaves the list unchanged.
                if (null == map)
                    return;
                List<MMedicationNewToday> list = (List<MMedicationNewToday>) map.get("list");
                mList.clear();
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();

                // This loop must run after notifyDataSetChanged so that getGroupCount reflects the
                // new data and each new group is expanded.
                for (int i = 0; i < mAdapter.getGroupCount(); i++) { //展开全部分组
                    mListView.expandGroup(i);
                }

            }

            @Override
            public void onError(String error) {
                if (!LoginUnuseHandle.handleUnLogin(MedicationNewList.this, error))
                    showShortToast(error);
                mListView.onRefreshComplete();
            }
        });
        mService.getTodayMedication();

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

    /**
     * Only attaches the click handler. The request is sent on click, and the listener is set at
     * that moment because mService holds one listener that initData also uses.
     */
    public void eatClick(final Button btnView, String ids, String medicines, String type) {
        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mService.setResultListener(new OnResultListener() {
                    @Override
                    public void onSuccess(Object object) {
                        closeProcessDialog();
                        showShortToast("操作成功");
                        // Disabled only on success; after an error the button stays clickable so
                        // the user can try again.
                        btnView.setBackgroundResource(R.drawable.btn_shape1_off);
                        btnView.setClickable(false);
                    }

                    @Override
                    public void onError(String error) {
                        if (!LoginUnuseHandle.handleUnLogin(MedicationNewList.this, error))
                            showShortToast(error);
                        closeProcessDialog();
                    }
                });
                // The dialog blocks repeat taps until the reply closes it.
                showUnClickableProcessDialog(MedicationNewList.this, R.string.submiting);
                mService.haseatMedication(ids, medicines, type);
            }
        });
    }


    @Override
    protected void initEvents() {
        llMedicationReminderAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MedicationNewList.this, MedicationNewAdd.class);
                startActivity(intent);
            }
        });
        llMedicationHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MedicationNewList.this, MedicationNewHistory.class);
                startActivity(intent);
            }
        });
        llMedicationReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MedicationNewList.this, MedicationNewSetting.class);
                startActivity(intent);
            }
        });
        mListView.setOnRefreshListener(new AutoExpandedListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
    }

    /**
     * Builds the year, month, day and weekday from a Calendar set to GMT+8, without zero padding;
     * for example, MONTH 2 gives "3" and DAY_OF_WEEK 2 gives "星期一".
     */
    public String getDataString() {
        final Calendar c = Calendar.getInstance();
        // Fixing the zone means the shown date follows GMT+8 whatever zone the device uses.
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String mYear = String.valueOf(c.get(Calendar.YEAR)); // 获取当前年份
        // Calendar.MONTH is 0-based, so 1 is added.
        String mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份
        String mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取当前月份的日期号码
        String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and each value maps to a weekday
        // character, with Sunday shown as "天".
        if ("1".equals(mWay)) {
            mWay = "天";
        } else if ("2".equals(mWay)) {
            mWay = "一";
        } else if ("3".equals(mWay)) {
            mWay = "二";
        } else if ("4".equals(mWay)) {
            mWay = "三";
        } else if ("5".equals(mWay)) {
            mWay = "四";
        } else if ("6".equals(mWay)) {
            mWay = "五";
        } else if ("7".equals(mWay)) {
            mWay = "六";
        }
        return mYear + "年" + mMonth + "月" + mDay + "日 星期" + mWay;
    }
}
