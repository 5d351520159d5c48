/*
 * Shows a paged list of doctors for consultation, filtered by hospital, department with
 * sub-department, and level. The four filter ids start at -1. Each filter change or
 * pull-to-refresh sets mPage to 0 and calls getData, which raises it to 1 and replaces the list on
 * reply; load-more keeps mPage, so getData fetches the next page and appends. A row whose type is
 * "3" opens the team list. In change-doctor mode any other row moves the consult to that doctor
 * and finishes with result 3; otherwise the doctor detail opens. Result 3 from a child screen is
 * passed up the same way. A "closeActivity" broadcast, registered in initView and unregistered in
 * onDestroy, replaces this screen with AskList.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.ActWebview;
import com.ixtalix.healthCarePlatform.activity.common.Filter;
import com.ixtalix.healthCarePlatform.adapter.ConsultDoctorAdapter;
import com.ixtalix.healthCarePlatform.adapter.MySimpleAdapter;
import com.ixtalix.healthCarePlatform.commontools.App;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.AutoListView;
import com.ixtalix.healthCarePlatform.commontools.ui.BasePopupWindow;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.commontools.utils.PreferenceUtils;
import com.ixtalix.healthCarePlatform.model.Hospital;
import com.ixtalix.healthCarePlatform.model.MDepartment;
import com.ixtalix.healthCarePlatform.model.MDepartmentSub;
import com.ixtalix.healthCarePlatform.model.MDisease;
import com.ixtalix.healthCarePlatform.model.MSimpleModel;
import com.ixtalix.healthCarePlatform.service.HealthyService;
import com.ixtalix.healthCarePlatform.service.LoginUnuseHandle;
import com.ixtalix.healthCarePlatform.service.OnResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConsultChooseDoctorList extends BaseActivity {

    private AutoListView mListView; // 自定义的下拉刷新，上拉加载
    private List<Object> mList; // 适配器显示数据
    private ConsultDoctorAdapter mAdapter; // 适配器
    private HealthyService mService; // 服务处理层

    /**
     * Last page requested. getData increments it before sending and onError decrements it again,
     * so after a failure the next load retries the same page.
     */
    private int mPage; // 分页参数

    private Filter mFilter; // 筛选

    private TextView mTvHospital; // 医院
    private TextView mTvDepart; // 科部

    /**
     * -1 means no filter. The department and level pickers each offer a "全部" entry with id -1, and
     * a getData reply that carries a hospital name overwrites the hospital id.
     */
    private int mCurrentHospitalId = -1; // 透传值：当前选择的医院
    private int mCurrentDeptId = -1; // 透传值：当前选择的科室
    private int mCurrentSubDeptId = -1; // 透传值：当前选择的亚科室
    private int mCurrentLevelId = -1; //当前选择的结果
    
    private Button mBtnNormalConsult; //普通咨询

    /**
     * Read only in change-doctor mode and otherwise null; every getDoctorList request carries it.
     */
    private String mDoctorId; // 当前医生
    private String mConsultId; // 咨询id

    private TextView mTvLevel; // 用于展示”专家“

    /**
     * Compared with the launching intent's flags, not with an extra, so change-doctor mode needs
     * the flags to equal exactly 1.
     */
    public static int TYPE_CHANGE_DOCTOR = 1;

    private int mType; // 判断：从转科来的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthy_choose_doctor);
        initView();
        onCreateTitleBar();
        initEvents();
        // Runs with every filter at -1 and mPage at 0, so it requests page 1.
        getData(mCurrentHospitalId, mCurrentDeptId, mCurrentSubDeptId, mCurrentLevelId);
    }

    protected void initView() {
        mListView = (AutoListView) findViewById(R.id.listView);
        mTvHospital = (TextView) findViewById(R.id.tv_hospital);
        mTvDepart = (TextView) findViewById(R.id.tv_depart);
        mService = new HealthyService();
        mList = new ArrayList<Object>();

        mAdapter = new ConsultDoctorAdapter(getApplicationContext(), mList);
        mListView.setAdapter(mAdapter);

        mBtnNormalConsult = (Button) findViewById(R.id.btn_normal_consult);

        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction("closeActivity");
        registerReceiver(receiver, filter);

        Intent getIntent = getIntent();
        mType = getIntent.getFlags();
        if (mType == TYPE_CHANGE_DOCTOR) {
            mDoctorId = getIntent.getStringExtra("doctorId");
            mConsultId = getIntent.getStringExtra("consultId");
        }

        mTvLevel = (TextView) findViewById(R.id.tv_level);
        
    }

    private void showtips() {

        // The "isFirstDoctorList" flag defaults to true and is written false right after the popup
        // appears, so the tip shows only the first time; tapping its image dismisses it.
        final PreferenceUtils instance = PreferenceUtils
                .getInstance("first_info");
        if (instance.getPrefBoolean(
                "isFirstDoctorList",
                true)) {

            View layout = LayoutInflater.from(App.getContext())
                    .inflate(R.layout.pop_window_tips, null);
            ((ImageView) layout.findViewById(R.id.iv))
                    .setBackgroundResource(R.drawable.icon_doctor_list);
            BasePopupWindow popWindow = new BasePopupWindow(
                    ConsultChooseDoctorList.this, layout);

            // Anchored to the level label with bottom gravity and a 20-pixel vertical offset.
            popWindow.showAtLocation(mTvLevel,
                    Gravity.BOTTOM, 0, 20);
            instance.setPrefBoolean(
                    "isFirstDoctorList", false);
            final BasePopupWindow window = popWindow;

            layout.findViewById(R.id.iv).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    window.dismiss();

                }
            });

        }

    }
    
    @Override
    public void onAttachedToWindow() {
    	// The tip waits until the window is attached, so the popup's anchor view has a window to
    	// show in.
    	super.onAttachedToWindow();
    	// 用于显示提示
        showtips();
    }

    protected void onCreateTitleBar() {
        TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
        titleBar.setClickListener(new TopBar.ButtonClickListener() {

            @Override
            public void rightButtonOnClick() {

                Intent intent = new Intent(ConsultChooseDoctorList.this, ActWebview.class);
                intent.putExtra("title", "成为医生");
                intent.putExtra("url", "http://health-app.example//healthy/templates/jsp/becomeDoc.jsp");
                ConsultChooseDoctorList.this.startActivity(intent);
            }

            @Override
            public void leftButtonOnClick() {
                // Leaving by the title bar reports RESULT_OK with an empty intent, the same as a
                // back press.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    //处理手机返回键的情况
    public boolean onKeyDown(int keyCode, KeyEvent event) {
                  // Only the first, non-repeated back press is handled. The method returns false
                  // for every key, including back.
                  if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
                	  Intent intent = new Intent();
                      setResult(RESULT_OK, intent);
                      finish();
                   }
                return false;
          }

    protected void initEvents() {
        mTvHospital.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getHospitalList();
            }
        });
        mTvDepart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getDepartList();
            }
        });

        mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Resetting to 0 makes getData request page 1 and clear the old rows.
                mPage = 0;
                getData(mCurrentHospitalId, mCurrentDeptId, mCurrentSubDeptId, mCurrentLevelId);
            }
        });

        mListView.setOnLoadListener(new AutoListView.OnLoadListener() {

            @Override
            public void onLoad() {
                // mPage is left as it is, so getData asks for the following page and appends it.
                getData(mCurrentHospitalId, mCurrentDeptId, mCurrentSubDeptId, mCurrentLevelId);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tvId = (TextView) view.findViewById(R.id.tv_id);

                // Rows without an id view are ignored.
                if (tvId == null) {
                    return;
                }

                String idStr = tvId.getText().toString();
                TextView tvType = (TextView) view.findViewById(R.id.tv_type);
                // 判断是否为专家团队
        		if (tvType.getText().toString().equals("3")) {

                    Intent jumpIntent = new Intent(ConsultChooseDoctorList.this, ConsultTeamDoctorList.class);
                    jumpIntent.putExtra("hospitalId", mCurrentHospitalId);
                    jumpIntent.putExtra("chooseDoctorType", mType);
                    jumpIntent.putExtra("consultId",mConsultId);
                    startActivityForResult(jumpIntent,1);
                }
                else if(mType == TYPE_CHANGE_DOCTOR) { // 判断是否是转科
                    // The row's id text is sent as the new doctor id.
                    changeDoctor(mConsultId,tvId.getText().toString());
                } else {

                    Intent intent = new Intent(ConsultChooseDoctorList.this, ConsultDoctorDetail.class);
                    intent.putExtra("idStr", idStr);
                    startActivity(intent);
                }
            }
        });

        mBtnNormalConsult.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                showShortToast("该功能暂未开放");
			}
		});

        mTvLevel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// The dialog shown here is closed by getLevel's success or error callback.
            	showUnClickableProcessDialog(ConsultChooseDoctorList.this);
                getLevel();

            }
        });

    }

    /**
     * On success it shows the server's message and finishes with result code 3, the same code
     * onActivityResult passes upward.
     */
    private void changeDoctor(String consultId,String doctorId){
        showUnClickableProcessDialog(this);
        mService.changeDoctor(consultId, doctorId,new OnResultListener() {
            @Override
            public void onSuccess(Object object) {
                closeProcessDialog();
                String message = (String) object;
                showShortToast(message);
                setResult(3);
                finish();
            }

            @Override
            public void onError(String error) {
                closeProcessDialog();
                if (!LoginUnuseHandle.handleUnLogin(ConsultChooseDoctorList.this, error)) {
                    showShortToast(error);
                }
            }
        });
    }

    /**
     * 获取数据
     */
    private void getData(int hospitalId, int deptId, int subDeptId, int levelId) {
        // Example: after a filter change mPage goes 0 to 1 and the reply replaces the list. A
        // load-more then goes 1 to 2 and appends; if it fails, onError puts mPage back to 1.
        mPage++;
        mService.getDoctorList(hospitalId, deptId, subDeptId, levelId, mPage, mDoctorId, new OnResultListener() {

            @Override
            public void onSuccess(Object object) {
                // Both completion calls run on every reply, because the same request serves
                // refresh, load-more and filter changes.
                closeProcessDialog();
                mListView.onLoadComplete();
                mListView.onRefreshComplete();

                final Map<String, Object> map = (Map<String, Object>) object;
                List<Object> list = (List<Object>) map.get("list");

                // 判断返回是否带有医院
                if (map.containsKey("name")) {
                    String hospitalName = (String) map.get("name");
                    mTvHospital.setText(hospitalName);
                    mCurrentHospitalId = Integer.valueOf(String.valueOf(map.get("hospitalId")));
                }

                if (mPage == 1) {
                    mList.clear();
                }
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();

                // The row count of this page goes to the list view, and an error reports 0.
                mListView.setResultSize(list.size());
            }

            @Override
            public void onError(String error) {
                --mPage;
                closeProcessDialog();
                mListView.onLoadComplete();
                mListView.onRefreshComplete();
                mListView.setResultSize(0);

                if (!LoginUnuseHandle.handleUnLogin(ConsultChooseDoctorList.this, error)) {
                    showShortToast(error);
                }
            }
        });
    }

    /**
     * 获取医院列表
     */
    private void getHospitalList() {

        // One Filter is kept for the hospital popup, whereas the department popup builds a new
        // Filter on each call.
        if (mFilter == null) {
            mFilter = new Filter(this);
        }

        showUnClickableProcessDialog(this);
        mService.getConsultHospitalList(new OnResultListener() {

            @Override
            public void onSuccess(Object object) {
                closeProcessDialog();

                final List<Hospital> mLists = (List<Hospital>) object;

                // Once the activity is finishing, no popup is shown.
                if (ConsultChooseDoctorList.this == null || ConsultChooseDoctorList.this.isFinishing()) {
                    return;
                }
                mFilter.popHospital(mTvHospital, mLists, new Filter.OnResultBackListener() {

                    @Override
                    public void onPictypeBack(MSimpleModel model) {

                    }

                    @Override
                    public void onBack(Object object) {
                        Hospital hospital = (Hospital) object;

                        // A null selection leaves every filter as it was.
                        if (hospital != null) {
                            mTvHospital.setText(hospital.name);
                            mCurrentHospitalId = hospital.id;

                            showUnClickableProcessDialog(ConsultChooseDoctorList.this);
                            mPage = 0;
                            getData(mCurrentHospitalId, mCurrentDeptId, mCurrentSubDeptId, mCurrentLevelId);
                        }
                    }

                    @Override
                    public void onBack(MDisease disease, MDepartment departInfo, MDepartmentSub departSub) {

                    }
                });
            }

            @Override
            public void onError(String error) {
                closeProcessDialog();

                showShortToast(error);
            }
        });
    }

    private void getDepartList() {
        showUnClickableProcessDialog(this);
        mService.getConsultDepartment(new OnResultListener() {

            @Override
            public void onSuccess(Object object) {
                closeProcessDialog();
                List<MDepartment> list = (List<MDepartment>) object;
                // A "全部" department with id -1 and one "全部" sub with id -1 is put first, so
                // choosing it clears the department filter. This requires the returned list to
                // accept insertion.
                MDepartment mDepartInfo = new MDepartment();
                mDepartInfo.deptId = -1;
                mDepartInfo.deptName = "全部";
                mDepartInfo.subList = new ArrayList<MDepartmentSub>();
                MDepartmentSub mDepartSub = new MDepartmentSub();
                mDepartSub.subId = -1;
                mDepartSub.subName = "全部";
                mDepartInfo.subList.add(mDepartSub);
                list.add(0, mDepartInfo);
                new Filter(ConsultChooseDoctorList.this).popConsultDepart(mTvDepart, list, new Filter.OnResultBackListener() {

                    @Override
                    public void onPictypeBack(MSimpleModel model) {

                    }

                    @Override
                    public void onBack(Object object) {

                    }

                    @Override
                    public void onBack(MDisease disease, MDepartment departInfo, MDepartmentSub departSub) {

                        // Both ids are reset first. Choosing a department without a sub leaves the
                        // sub id at -1. Choosing "全部"/"全部" shows "全部" and sets both ids to -1.
                        mCurrentDeptId = -1;
                        mCurrentSubDeptId = -1;

                        if (departSub != null) {
                            mTvDepart.setText(departSub.subName);
                            mCurrentSubDeptId = departSub.subId;
                        } else if (departInfo != null) {
                            mTvDepart.setText(departInfo.deptName);
                        }

                        if (departInfo != null) {
                            mCurrentDeptId = departInfo.deptId;
                        }
                        showUnClickableProcessDialog(ConsultChooseDoctorList.this);
                        mPage = 0;
                        getData(mCurrentHospitalId, mCurrentDeptId, mCurrentSubDeptId, mCurrentLevelId);
                    }
                });

            }

            @Override
            public void onError(String error) {
                closeProcessDialog();
                if (!LoginUnuseHandle.handleUnLogin(ConsultChooseDoctorList.this, error)) {
                    showShortToast(error);
                }
            }
        });
    }

    /**
     * 显示专家等级筛选列表
     */
    private void getLevel(){
        // The hospital id is sent as text, so "-1" is sent when no hospital is chosen.
        mService.getLevel(String.valueOf(mCurrentHospitalId), new OnResultListener() {
			
			@Override
			public void onSuccess(Object object) {
				closeProcessDialog();
				View view = LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.list_view_simple, null);
                final BasePopupWindow popwindow = new BasePopupWindow(ConsultChooseDoctorList.this,
                        view);
                ListView listView = (ListView) view.findViewById(R.id.pop_view);
                // 填装备选项
                MSimpleModel mSimple = new MSimpleModel();
                mSimple.id = -1;
                mSimple.name = "全部";
                List<MSimpleModel> mmList = (List<MSimpleModel>)object;
                mmList.add(0, mSimple);
                listView.setAdapter(new MySimpleAdapter(getApplicationContext(), mmList));
                popwindow.showAsDropDown(mTvLevel);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        TextView tvId = (TextView) view.findViewById(R.id.item_id);
                        if (tvId == null) {
                            return;
                        }
                        String selectValue = tvId.getText().toString();
                        String selectedText = ((TextView) view.findViewById(R.id.item_name)).getText().toString();

                        mTvLevel.setText(selectedText);
                        // The id text of the picked row is parsed as an integer and becomes the
                        // level filter.
                        mCurrentLevelId = Integer.valueOf(selectValue);
                        popwindow.dismiss();

                        showUnClickableProcessDialog(ConsultChooseDoctorList.this);
                        mPage = 0;
                        getData(mCurrentHospitalId, mCurrentDeptId, mCurrentSubDeptId, mCurrentLevelId);
                    }
                });
				
			}
			
			@Override
			public void onError(String error) {
				closeProcessDialog();
				showShortToast(error);
			}
		});
         
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent intent){

        // Only result 3 is handled, by passing it up and closing; any other result leaves the list
        // as it is.
        if(resultCode == 3) {
            setResult(3);
            finish();
        }
    }

    // 隐藏页面
    BroadcastReceiver receiver = new BroadcastReceiver() {
        // Any "closeActivity" broadcast opens AskList with FLAG_FROM_BEGIN and then closes this
        // screen.
        public void onReceive(Context context, Intent intent) {
            Intent intent2 = new Intent(ConsultChooseDoctorList.this,AskList.class);
            intent2.addFlags(AskList.FLAG_FROM_BEGIN);
            startActivity(intent2);
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView.
        unregisterReceiver(receiver);
    }
}
