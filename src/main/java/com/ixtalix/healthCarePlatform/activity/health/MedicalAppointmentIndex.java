/*
 * Lists exam addresses from AppointmentService.getExamAddr and opens MedicalAppointment for the
 * row the user taps. Pull-to-refresh calls initData again, which replaces the list contents in
 * place so the adapter always sees the same mList. Like the detail screen, it finishes on an
 * "appointmentClose" broadcast, registered in onCreate and unregistered in onDestroy.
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
import com.ixtalix.healthCarePlatform.adapter.MySimpleAdapter;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.AutoListView;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.service.AppointmentService;
import com.ixtalix.healthCarePlatform.service.OnResultListener;

import java.util.ArrayList;
import java.util.List;

public class MedicalAppointmentIndex extends BaseActivity {

    private AutoListView mListView;
    private List<Object> mList;
    private MySimpleAdapter mAdapter;
    private AppointmentService mService;
    private String mTypeId;
    private String mHospitalId;
    public static final int TYPE_HOSPITAL = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_healthy_medical_appoint_index);
        super.onCreate(savedInstanceState);
        initView();
        onCreateTitleBar();
        initEvents();
        showUnClickableProcessDialog(MedicalAppointmentIndex.this);
        initData();
        // Registered only after initData has started; the receiver itself is a field initializer
        // and already exists.
        IntentFilter intentFilter = new IntentFilter("appointmentClose");
        this.registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void initView() {
        mService = new AppointmentService();
        mListView = (AutoListView) findViewById(R.id.list_view);
        mList = new ArrayList<Object>();
        // The adapter keeps the mList reference, so initData changes that list and then calls
        // notifyDataSetChanged instead of swapping lists.
        mAdapter = new MySimpleAdapter(getApplicationContext(), mList);
        mListView.setAdapter(mAdapter);
        mListView.setLoadEnable(false);
    }

    @Override
    protected void onCreateTitleBar() {
        TopBar mTitleBar = (TopBar) findViewById(R.id.titlebar);
        mTitleBar.setClickListener(new TopBar.ButtonClickListener() {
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
                initData();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The hospital id is read from the row view's item_id TextView rather than from
                // mList by position; rows without that view are ignored.
                TextView tv = (TextView) view.findViewById(R.id.item_id);
                if (tv == null) return;
                String hospitalId = tv.getText().toString();
                Intent intent = new Intent(MedicalAppointmentIndex.this, MedicalAppointment.class);
                intent.putExtra("hospitalId", hospitalId);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        // On error the old items stay, the result size is set to 0 and a toast shows the message;
        // on success the whole list is replaced.
        mService.getExamAddr(new OnResultListener() {
            @Override
            public void onSuccess(Object obj) {
                mListView.onLoadComplete();
                mListView.onRefreshComplete();
                closeProcessDialog();
                mList.clear();
                // Unchecked cast: the service result must be a List, or this line throws
                // ClassCastException.
                mList.addAll((List<Object>) obj);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                mListView.onLoadComplete();
                mListView.onRefreshComplete();
                mListView.setResultSize(0);
                closeProcessDialog();
                MedicalAppointmentIndex.this.showShortToast(error);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(receiver);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
}
