/*
 * Shows a paged list of team doctors fetched from the server, with pull-to-refresh and load-more
 * on an AutoListView. mPage counts pages requested. getData raises it before each request, a
 * refresh resets it to 0 so the next request is page 1, and a failed request lowers it again.
 * Tapping a row reads the doctor id from the row's tv_id view. It then either opens
 * ConsultDoctorDetail or, in change-doctor mode, submits the change for mConsultId and closes.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.adapter.ConsultDoctorAdapter;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.AutoListView;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.service.HealthyService;
import com.ixtalix.healthCarePlatform.service.LoginUnuseHandle;
import com.ixtalix.healthCarePlatform.service.OnResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 专家团队的医生列表。extras：hospitalId（-1 为全部），chooseDoctorType（为
 * ConsultChooseDoctorList.TYPE_CHANGE_DOCTOR 时点选即更换接诊医生，并以结果码 3 返回），consultId
 */
public class ConsultTeamDoctorList extends BaseActivity {

    private AutoListView mListView;
    private List<Object> mList;
    private ConsultDoctorAdapter mAdapter;
    private HealthyService mService;
    /**
     * Last page number requested; 0 before the first request and again after a refresh.
     */
    private int mPage;
    /**
     * -1 when the extra is absent; passed unchanged to getTeamDoctorList.
     */
    private int mHospitalId;
    /**
     * 0 when the extra is missing; compared with ConsultChooseDoctorList.TYPE_CHANGE_DOCTOR on
     * every row click.
     */
    private int mType;
    private String mConsultId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_team_doctor);
        initView();
        onCreateTitleBar();
        initEvents();
        // The dialog is shown only before the first load, but both callbacks close it on every
        // load.
        showUnClickableProcessDialog(this);
        getData();
    }

    @Override
    protected void initView() {
        mService = new HealthyService();
        mHospitalId = getIntent().getIntExtra("hospitalId", -1);
        mType = getIntent().getIntExtra("chooseDoctorType", 0);
        mConsultId = getIntent().getStringExtra("consultId");
        mListView = (AutoListView) findViewById(R.id.list_view);
        mList = new ArrayList<Object>();
        mAdapter = new ConsultDoctorAdapter(getApplicationContext(), mList);
        mListView.setAdapter(mAdapter);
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
        mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes getData ask for page 1, whose success replaces the list
                // instead of appending to it.
                mPage = 0;
                getData();
            }
        });
        mListView.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                getData();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tvId = (TextView) view.findViewById(R.id.tv_id);
                // Clicks on views with no tv_id child do nothing.
                if (tvId == null) {
                    return;
                }
                if (mType == ConsultChooseDoctorList.TYPE_CHANGE_DOCTOR) {
                    changeDoctor(tvId.getText().toString());
                } else {
                    Intent intent = new Intent(ConsultTeamDoctorList.this, ConsultDoctorDetail.class);
                    intent.putExtra("idStr", tvId.getText().toString());
                    startActivity(intent);
                }
            }
        });
    }

    private void getData() {
        // Incremented before the request. After pages 1 and 2 have loaded, load-more asks for page
        // 3. If that fails, onError lowers mPage back to 2, so the next load asks for 3 again.
        mPage++;
        mService.getTeamDoctorList(mHospitalId, -1, -1, -1, mPage, new OnResultListener() {
            @Override
            public void onSuccess(Object result) {
                closeProcessDialog();
                mListView.onLoadComplete();
                mListView.onRefreshComplete();
                // The result is cast to a map, and its "list" entry holds the page's items.
                List<Object> list = (List<Object>) ((Map<String, Object>) result).get("list");
                if (mPage == 1) {
                    mList.clear();
                }
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
                // Passes the number of items in this page to the list view; onError passes 0.
                mListView.setResultSize(list.size());
            }

            @Override
            public void onError(String error) {
                // Undoes the increment from getData so the failed page is requested again next
                // time.
                --mPage;
                closeProcessDialog();
                mListView.onLoadComplete();
                mListView.onRefreshComplete();
                mListView.setResultSize(0);
                if (!LoginUnuseHandle.handleUnLogin(ConsultTeamDoctorList.this, error)) {
                    showShortToast(error);
                }
            }
        });
    }

    private void changeDoctor(String doctorId) {
        showUnClickableProcessDialog(this);
        mService.changeDoctor(mConsultId, doctorId, new OnResultListener() {
            @Override
            public void onSuccess(Object result) {
                closeProcessDialog();
                showShortToast((String) result);
                // Result code 3 tells the caller the doctor was changed; the server's message
                // string is shown as a toast first.
                setResult(3);
                finish();
            }

            @Override
            public void onError(String error) {
                closeProcessDialog();
                if (!LoginUnuseHandle.handleUnLogin(ConsultTeamDoctorList.this, error)) {
                    showShortToast(error);
                }
            }
        });
    }

    /**
     * Registered in initView for "closeActivity" and unregistered in onDestroy.
     */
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
