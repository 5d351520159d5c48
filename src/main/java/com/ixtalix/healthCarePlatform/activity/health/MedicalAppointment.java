/*
 * Shows a list of medical appointment packages fetched from AppointmentService and filtered by a
 * hospital id from the launching intent and by the current user id. Tapping the hospital row
 * fetches exam addresses and shows them in a drop-down popup; picking one stores its id and
 * reloads the list. Tapping a list row reads the values held in that row's views and passes them
 * as extras to MedicalAppointmentDetail. The first load, pull-to-refresh and popup picks all go
 * through initData, whose callbacks close the progress dialog. An "appointmentClose" broadcast
 * finishes the screen; its receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.personal.Login;
import com.ixtalix.healthCarePlatform.activity.personal.ReservationList;
import com.ixtalix.healthCarePlatform.adapter.AppointmentAdapter;
import com.ixtalix.healthCarePlatform.adapter.MySimpleAdapter;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.AutoListView;
import com.ixtalix.healthCarePlatform.commontools.ui.BasePopupWindow;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.model.MAppointment;
import com.ixtalix.healthCarePlatform.model.MSimpleModel;
import com.ixtalix.healthCarePlatform.service.AppointmentService;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;

import java.util.ArrayList;
import java.util.List;

// 定制体检列表
public class MedicalAppointment extends BaseActivity {
    /**
     * Codes passed to showPop; they decide whether a picked popup item updates the hospital filter
     * or the type id.
     */
    public static final int TYPE_SEX = 1;
    public static final int TYPE_HOSPITAL = 2;

    private TextView mTvHospital;
    private RelativeLayout mRlHospital;
    private AutoListView mListView;
    private List<MAppointment> mList;
    private AppointmentAdapter mAdapter;
    private AppointmentService mService;
    /**
     * Hospital filter sent to getMedicalList; it starts as the "hospitalId" extra (null if the
     * extra is absent) and is replaced when a hospital is picked.
     */
    private String mHospitalId;
    private String mTypeId;

    /**
     * Lets another screen close this list by broadcasting the "appointmentClose" action.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_healthy_medical_appoint);
        super.onCreate(savedInstanceState);
        initView();
        onCreateTitleBar();
        initEvents();
        // The dialog opened here stays up until either initData callback closes it.
        this.showUnClickableProcessDialog(this);
        // Read before initData so that the first request is already filtered by the hospital
        // passed in.
        mHospitalId = getIntent().getStringExtra("hospitalId");
        initData();

        IntentFilter itf = new IntentFilter("appointmentClose");
        // Paired with unregisterReceiver in onDestroy; a receiver left registered after the
        // activity is destroyed is reported as leaked by the platform.
        registerReceiver(receiver, itf);
    }

    @Override
    protected void initView() {
        mRlHospital = (RelativeLayout) findViewById(R.id.rl_hospital);
        mService = new AppointmentService();
        mListView = (AutoListView) findViewById(R.id.list_view);
        mList = new ArrayList<MAppointment>();
        mAdapter = new AppointmentAdapter(getApplicationContext(), mList);
        mListView.setAdapter(mAdapter);
        mListView.setLoadEnable(false);

        mTvHospital = (TextView) findViewById(R.id.tv_hospital);
    }

    @Override
    protected void onCreateTitleBar() {
        // 获取TitleBar对象
        TopBar bar = (TopBar) findViewById(R.id.titlebar);
        // 设置按钮监听事件
        bar.setClickListener(new TopBar.ButtonClickListener() {
            @Override
            public void rightButtonOnClick() {
                // 跳转到预约列表
                if (Consts.userId == null) {
                    if (!UserService.replace()) {
                        Intent intent = new Intent(MedicalAppointment.this,
                                Login.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(MedicalAppointment.this,
                                ReservationList.class);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(MedicalAppointment.this,
                            ReservationList.class);
                    startActivity(intent);
                }

            }

            @Override
            public void leftButtonOnClick() {
                finish();
            }
        });
    }

    /**
     * Fetches exam addresses and offers them as a hospital picker; on error the message is toasted
     * and no popup opens.
     */
    private void getHospital() {
        showUnClickableProcessDialog(this);
        mService.getExamAddr(new OnResultListener() {

            @Override
            public void onSuccess(Object obj) {
                closeProcessDialog();
                // The result is cast unchecked and handed to MySimpleAdapter, so the service must
                // return items that adapter can render.
                showPop((List<Object>) obj, TYPE_HOSPITAL);
            }

            @Override
            public void onError(String result) {
                closeProcessDialog();
                showShortToast(result);
            }
        });
    }

    /**
     * Builds a drop-down popup of the given items for both pickers; type only decides which field
     * the chosen item updates.
     */
    private void showPop(List<Object> list, final int type) {
        // 获取自定义布局文件的视图
        View customView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.list_view_simple, null);
        final BasePopupWindow popwindow = new BasePopupWindow(this, customView);

        ListView listView = (ListView) customView.findViewById(R.id.pop_view);
        // 设置listview宽度与父宽度一致
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        listView.setLayoutParams(params);
        listView.setAdapter(new MySimpleAdapter(getApplicationContext(), list));
        // Anchored under the hospital row whatever the type is.
        popwindow.showAsDropDown(mRlHospital);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // Id and name are read back from the tapped row's views rather than from the list;
                // a row without an item_id view is ignored.
                TextView tvId = (TextView) view.findViewById(R.id.item_id);
                if (tvId == null)
                    return;
                String itemId = tvId.getText().toString();
                String name = ((TextView) view.findViewById((R.id.item_name)))
                        .getText().toString();
                if (type == TYPE_HOSPITAL) {
                    mTvHospital.setText(name);
                    // Only this id feeds the next request; the mTypeId branch below is stored but
                    // not sent by initData.
                    mHospitalId = itemId;
                } else {
                    mTypeId = itemId;
                }
                // Dismiss first, then reload with the new filter behind a blocking dialog.
                popwindow.dismiss();
                showUnClickableProcessDialog(MedicalAppointment.this);
                initData();
            }
        });
    }

    /**
     * Builds two fixed options with ids 1 and 2 and shows them in the popup as TYPE_SEX.
     */
    private void getSex() {
        List<Object> list = new ArrayList<Object>();
        MSimpleModel model = new MSimpleModel();
        model.id = 1;
        model.name = "男";
        list.add(model);
        model = new MSimpleModel();
        model.id = 2;
        model.name = "女";
        list.add(model);
        showPop(list, TYPE_SEX);
    }

    @Override
    protected void initEvents() {
        mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh repeats the request with the current filter and no progress
                // dialog.
                initData();
            }
        });
        mRlHospital.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getHospital();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Every value is read back from the row's views, so the adapter's row layout must
                // contain these ids; only item_id is checked for absence.
                TextView tvId = (TextView) view.findViewById(R.id.item_id);
                if (tvId == null)
                    return;
                TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);
                TextView tvItemType = (TextView) view
                        .findViewById(R.id.item_type);
                TextView tvAddrId = (TextView) view
                        .findViewById(R.id.item_addrId);
                TextView tvName = (TextView) view.findViewById(R.id.item_name);
                TextView tvAddr = (TextView) view
                        .findViewById(R.id.tv_hospital_addr);
                TextView tvHospital = (TextView) view
                        .findViewById(R.id.tv_hospitalName);
                TextView tvWhType = (TextView) view.findViewById(R.id.tv_wh_type);
                TextView tvTempType = (TextView) view.findViewById(R.id.tv_temp_type);
                TextView tvPackageNum = (TextView) view.findViewById(R.id.tv_package_num);

                String detailId = tvId.getText().toString();
                String addrId = tvAddrId.getText().toString();
                String name = tvName.getText().toString();
                String hospitalAddr = tvAddr.getText().toString();
                String whType = tvWhType.getText().toString();
                String isTemp = tvTempType.getText().toString();
                String packageNum = tvPackageNum.getText().toString();

                Intent intent = new Intent(MedicalAppointment.this,
                        MedicalAppointmentDetail.class);
                intent.putExtra("detailId", detailId);
                intent.putExtra("sex", tvItemType.getText().toString());
                intent.putExtra("addrId", addrId);
                intent.putExtra("name", name);
                // Hospital name and address are joined with a newline, e.g. name "A" and address
                // "B" give "A\nB".
                intent.putExtra("hospitalAddr",
                        tvHospital.getText().toString() + "\n" + hospitalAddr);
                intent.putExtra("whType",whType);
                intent.putExtra("isTemp", isTemp);
                intent.putExtra("packageNum", packageNum);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        // Both callbacks stop the list's refresh and load indicators and close the dialog,
        // whichever path started the request.
        mService.getMedicalList(mHospitalId, Consts.userId, new OnResultListener() {

            @Override
            public void onSuccess(Object obj) {
                mListView.onLoadComplete();
                mListView.onRefreshComplete();
                closeProcessDialog();
                // Clearing and refilling the same list instance the adapter holds is what lets
                // notifyDataSetChanged show the new rows.
                mList.clear();
                mList.addAll((List<MAppointment>) obj);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String result) {
                mListView.onLoadComplete();
                mListView.onRefreshComplete();
                // On error the previously shown rows stay in place; only a result size of zero is
                // reported to the list.
                mListView.setResultSize(0);
                closeProcessDialog();
                showShortToast(result);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and releases the receiver registered in onCreate.
        unregisterReceiver(receiver);
    }
}
