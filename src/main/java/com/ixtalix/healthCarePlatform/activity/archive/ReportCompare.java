/*
 * Lists the user's report archives with selection flags so that two can be opened side by side in
 * ReportCompareDetail. initData picks the source: when UserService.replace() returns true and
 * Consts.authenticationFlag is 1, archives come from ArchiveService, for all hospitals while
 * mCurrentHospitalId is null or for one hospital after a pick; in any other case two built-in demo
 * records fill the list. The adapter reports how many rows are checked, and the compare button is
 * dimmed and unclickable below two. Tapping the bottom image checks login and binding, then offers
 * the user's hospitals in a drop-down, and choosing one reloads the list for that hospital.
 */
package com.ixtalix.healthCarePlatform.activity.archive;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.personal.CompletePersonalInfo;
import com.ixtalix.healthCarePlatform.activity.personal.Login;
import com.ixtalix.healthCarePlatform.adapter.ArchiveAdapter;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.commontools.App;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.AutoListView;
import com.ixtalix.healthCarePlatform.commontools.ui.BasePopupWindow;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.model.Hospital;
import com.ixtalix.healthCarePlatform.model.MArchive;
import com.ixtalix.healthCarePlatform.service.ArchiveService;
import com.ixtalix.healthCarePlatform.service.LoginUnuseHandle;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 此类是实现数据横向比较
 */
public class ReportCompare extends BaseActivity {
    private AutoListView mArchiveListView;
    private ProgressBar mProgressBar;
    private ArchiveAdapter mAdapter;
    /**
     * Shared with ArchiveAdapter; positions here line up with the adapter's mChecked flags, which
     * the compare button relies on.
     */
    private List<MArchive> mList;
    private Button mBtnCompare;
    private ArchiveService mService;
    private LayoutInflater mInflater;
    private List<Map<String,Object>> mHospitalList;
    private TopBar titleBar;
    /**
     * Null means no hospital filter; it is set from the popup or from the first bound hospital.
     */
    private String mCurrentHospitalId;
    private ImageView mIvBottom;

    private TextView mTitleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_archive_report_compare);
        // initView must come first, because onCreateTitleBar and initEvents attach listeners to
        // the views and adapter it creates.
        initView();
        onCreateTitleBar();
        initEvents();
        // initData may call startProgress on mProgressBar, which is only assigned in
        // onCreateTitleBar, so it has to run after that.
        initData();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        mList = new ArrayList<MArchive>();
        mArchiveListView = (AutoListView) findViewById(R.id.archive_list_view);
        mHospitalList = new ArrayList<Map<String, Object>>();

        // The adapter gets this same mList instance, so refilling mList and calling
        // notifyDataSetChanged updates the rows.
        mAdapter = new ArchiveAdapter(App.getContext(), mList,mArchiveListView,ArchiveAdapter.REPORT_COMPARE_TYPE);
        // Loading more is disabled, but pull-to-refresh stays on and reruns initData.
        mArchiveListView.setLoadEnable(false);
        mArchiveListView.setAdapter(mAdapter);
        mService = new ArchiveService();
        mBtnCompare = (Button) findViewById(R.id.btn_compare);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mIvBottom = (ImageView) findViewById(R.id.iv_bottom);
    }

    @Override
    protected void onCreateTitleBar() {
        // mProgressBar is looked up here, not in initView, so it stays null until this method
        // runs.
        mProgressBar = (ProgressBar)findViewById(R.id.progress);
        titleBar = (TopBar) findViewById(R.id.titlebar);
        titleBar.setClickListener(new TopBar.ButtonClickListener() {
            public void leftButtonOnClick() {
                finish();
            }

            public void rightButtonOnClick() {
            }
        });
        mIvBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(LoginOrBindHospital()) {
                    getHospitalList(true);
                }
            }
        });
    }


    @Override
    protected void initEvents() {
        // A refresh reloads with the current hospital filter unchanged.
        mArchiveListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();//再次获取数据
            }
        });
        //选中少于2个时对比按钮不可点击
        mAdapter.setListener(new ArchiveAdapter.OnCheckedListener() {
            public void onChecked(int count) {
                // For example, one checked row gives a count of 1, so the background drops to
                // alpha 100 of 255 and clicks are ignored; checking a second row restores full
                // opacity and clickability.
                if(count < 2) {
                    mBtnCompare.getBackground().setAlpha(100);
                    mBtnCompare.setClickable(false);
                }else {
                    mBtnCompare.getBackground().setAlpha(255);
                    mBtnCompare.setClickable(true);
                }
            }
        });
        mBtnCompare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Object> ids = new ArrayList<Object>();
                // Index i of mChecked is treated as index i of mList, so the idRow of each checked
                // row is collected in list order.
                for (int i = 0; i < mAdapter.mChecked.size(); i++) {
                    if (mAdapter.mChecked.get(i)) {
                        ids.add(mList.get(i).idRow);
                    }
                }
                // Exactly two checked reports are needed; with three checked, the toast shows and
                // nothing opens.
                if (ids.size() != 2) {
                    showShortToast("请选择两份报告进行对比");
                } else {
                    Intent intent = new Intent(ReportCompare.this,
                            ReportCompareDetail.class);
                    // The casts select the Serializable overload of putExtra; the first checked
                    // row in list order becomes reportId1.
                    intent.putExtra("reportId1", (Serializable) ids.get(0));
                    intent.putExtra("reportId2", (Serializable) ids.get(1));
                    startActivity(intent);
                }
            }
        });

    }

    //获得报告单列表
    private void initData() {
        // The service path runs only when replace() returns true and authenticationFlag is 1; any
        // other state, including a flag of 0, shows the demo records.
        if((UserService.replace())&&(Consts.authenticationFlag == 1)){//已经填写了信息，赋值list以及更新
            // The listener is set on the shared service before the request, and both callbacks
            // stop the progress bar and end the list's load and refresh states.
            mService.setResultListener(new OnResultListener() {
                @Override
                public void onSuccess(Object data) {
                    mList.clear();
                    // The result is cast to a list of MArchive and replaces the old entries in
                    // place.
                    mList.addAll((List<MArchive>) data);
                    mArchiveListView.onLoadComplete();
                    mArchiveListView.onRefreshComplete();
                    mAdapter.notifyDataSetChanged();
                    endProgress(mProgressBar);
                }
                @Override
                public void onError(String msg) {
                    endProgress(mProgressBar);
                    mArchiveListView.onLoadComplete();
                    mArchiveListView.onRefreshComplete();
                    // LoginUnuseHandle.handleUnLogin gets the message first, and a toast shows
                    // only when it returns false.
                    if(!LoginUnuseHandle.handleUnLogin(ReportCompare.this,msg)) {
                        showShortToast(msg);
                    }
                }
            });
            startProgress(mProgressBar);//开始滚动条
            // With no hospital chosen, all archives are fetched; after a pick, only that
            // hospital's archives are fetched.
            if (mCurrentHospitalId == null) {
                mService.getArchiveList();//获取病历档案
            } else {
                mService.getArchiveListByHopitalId(mCurrentHospitalId);
            }

        }else{//没有登陆或者登陆了，但未填写信息，都查询test数据
                // The demo path fills the list at once without a request, so no progress bar is
                // started.
                if(mList != null){
                    mList.clear();
                    mList.addAll(initDemoData());
                    mArchiveListView.onLoadComplete();
                    mArchiveListView.onRefreshComplete();
                    mAdapter.notifyDataSetChanged();
                }
        }

    }


    //初始化演示数据
    public List<MArchive> initDemoData() {
        // Two fixed records with ids 1 and 2, enough to try a two-report comparison without
        // logging in.
        List<MArchive> list = new ArrayList<MArchive>();
        MArchive archive = new MArchive(1,"四川大学华西空港医院","2014-04-18 体检报告",null);
        MArchive archive2 = new MArchive(2, "四川大学华西空港医院","2012-12-21 体检报告", null);
        list.add(archive);
        list.add(archive2);
        return list;
    }


    //获得医院类别列表
    private void getHospitalList(final boolean isClick) {
        // The blocking dialog is shown only when the user clicked; both callbacks close it.
        if(isClick) {
            showUnClickableProcessDialog(this);
        }
        mService.findUserHospitals(new OnResultListener() {
            @Override
            public void onSuccess(Object data) {
                closeProcessDialog();//关闭dialog
                if(data == null){
                    return;
                }
                List<Hospital> hospitals = (List<Hospital>) data;
                // The list is cleared only after the null check, so a null result keeps the
                // previous popup rows.
                mHospitalList.clear();
                // With no bound hospitals, a click goes back through LoginOrBindHospital, and
                // otherwise the list reloads with the current filter.
                if(hospitals.isEmpty()){//当返回为空集合的时候，当用户第一次登陆的时候，必须要求先绑定医院！所以可以不处理数据，保证后面跳转关联医院
                    if(isClick) {
                        LoginOrBindHospital();
                    }else{
                        initData();//获得报告单
                    }
                    return;
                }
                Map<String, Object> map = null;
                for (int i = 0; i < hospitals.size(); i++) {
                    Hospital hospital = hospitals.get(i);
                    map = new HashMap<String, Object>();
                    map.put("id", hospital.id);
                    map.put("name", hospital.name);
                    mHospitalList.add(map);
                    // When called with false, only the first hospital's id is applied and initData
                    // runs once, while every hospital is still added to mHospitalList.
                    if(!isClick && i == 0){//如果不是点击，则只取第一个医院数据
                        mCurrentHospitalId = String.valueOf(hospital.id);
                        initData();
                    }
                }
                // The popup opens only on the click path.
                if(isClick){//如果是点击的弹出医院列表
                    showHospitalPopWindow(mHospitalList);
                }
            }
            @Override
            public void onError(String msg) {
                closeProcessDialog();
                showShortToast(msg);
            }
        });
    }

    //弹出医院选择列表
    private void showHospitalPopWindow(List<Map<String,Object>> data) {
        if (mInflater == null) {
            mInflater = LayoutInflater.from(getApplicationContext());
        }
        View view = mInflater.inflate(R.layout.hospital_list_view, null);
        final BasePopupWindow popupWindow = new BasePopupWindow(this, view, R.anim.push_top_in);
        popupWindow.showAsDropDown(titleBar);
        ListView listView = (ListView)view.findViewById(R.id.pop_view);
        SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(),
                data,
                R.layout.list_item_hospital,new String[]{"id","name"},new int[]{R.id.item_id,R.id.item_name});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView tvId = (TextView) view.findViewById(R.id.item_id);
                TextView tvName = (TextView) view.findViewById(R.id.item_name);
                if (tvId == null) {
                    return;
                }
                // The id is read back as the row's displayed text and becomes the filter that
                // initData passes to getArchiveListByHopitalId.
                String id = tvId.getText().toString();
                mCurrentHospitalId = id;
                String name = tvName.getText().toString();
                // The list reloads for the chosen hospital before the popup is dismissed.
                initData();
                popupWindow.dismiss();
            }
        });
    }

    //后续操作需登录或者绑定医院，判断是否要登录或者是否需填写信息绑定医院
    private boolean LoginOrBindHospital(){
        // Returns true only when a user is known and Consts.authenticationFlag is not 0; otherwise
        // it opens Login or CompletePersonalInfo and returns false.
        boolean loginFlag = false;
        if((Consts.userId == null) && (!UserService.replace())){
            startActivity(new Intent(this,Login.class));
        }else if(Consts.authenticationFlag == 0){
            startActivity(new Intent(this,CompletePersonalInfo.class));
        }else{
            loginFlag =true;
        }
        return loginFlag;
    }



}
