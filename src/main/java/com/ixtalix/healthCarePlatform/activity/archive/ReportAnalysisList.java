/*
 * Shows report-analysis entries grouped by type for one hospital, chosen from the hospitals the
 * user is bound to. At start, if Consts.userId is null and UserService.replace() returns false,
 * analyses are fetched with the default hospital id "0"; otherwise the user's hospitals are
 * fetched and the first one's id is used. Tapping the bottom image checks login and binding,
 * fetches the hospitals again and shows them in a drop-down; picking one stores its id in
 * mCurrentHospitalId and fetches again. mList is shared with the adapter, so each fetch clears and
 * refills it in place.
 */
package com.ixtalix.healthCarePlatform.activity.archive;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.personal.CompletePersonalInfo;
import com.ixtalix.healthCarePlatform.activity.personal.Login;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.AutoExpandedListView;
import com.ixtalix.healthCarePlatform.commontools.ui.BasePopupWindow;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.model.Hospital;
import com.ixtalix.healthCarePlatform.model.MAnalysis;
import com.ixtalix.healthCarePlatform.service.ArchiveService;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报告单分析查询
 */
public class ReportAnalysisList extends BaseActivity {
    private AutoExpandedListView mListView;
    private ReportAnalysisAdapter mAdapter;
    /**
     * The adapter holds this same instance, so it must be refilled rather than replaced, or the
     * adapter would keep showing the old list.
     */
    private List<MAnalysis> mList;
    private TopBar titleBar;
    private LayoutInflater mInflater;
    private ArchiveService mService;
    /**
     * Rows for the hospital popup; each map's "id" and "name" keys match the from-array given to
     * the SimpleAdapter.
     */
    private List<Map<String,Object>> mHospitalList;
    private ImageView mIvBottom;
    private TextView mTitleText;
    /**
     * Hospital id sent with every analysis request and passed on to ReportAnalysis; it is "0"
     * until a hospital is picked or the first bound one is applied.
     */
    private String mCurrentHospitalId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_archive_report_analysis_list);
        super.onCreate(savedInstanceState);
        // initView must run before initEvents, which attaches listeners to mListView and
        // mIvBottom, both created there.
        initView();
        onCreateTitleBar();
        initEvents();
        if(Consts.userId == null && !UserService.replace()) {
            getData();
        } else {
            getHospitalList(false);
        }
    }

    @Override
    protected void initView() {
        mTitleText = (TextView) findViewById(R.id.title_text);
        mService = new ArchiveService();
        mHospitalList = new ArrayList<Map<String,Object>>();
        mListView = (AutoExpandedListView) findViewById(R.id.listView);
        // Removes the default expand and collapse arrow from the group headers.
        mListView.setGroupIndicator(null);
        mList = new ArrayList<MAnalysis>();
        mIvBottom = (ImageView) findViewById(R.id.iv_bottom);
        mAdapter = new ReportAnalysisAdapter(getApplicationContext(), mList);
        mListView.setAdapter(mAdapter);
        // Loading more and pull-to-refresh are both switched off, so the list is filled only by
        // getData.
        mListView.setLoadEnable(false);
        mListView.setRefreshEnable(false);
    }

    @Override
    protected void onCreateTitleBar() {
        titleBar = (TopBar) findViewById(R.id.titlebar);
        titleBar.setClickListener(new TopBar.ButtonClickListener() {
            public void leftButtonOnClick() {
                ReportAnalysisList.this.finish();
            }

            public void rightButtonOnClick() {
            }
        });
    }

    @Override
    protected void initEvents() {
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(ReportAnalysisList.this,
                        ReportAnalysis.class);
                TextView itemId = (TextView) v.findViewById(R.id.item_id);
                TextView itemType = (TextView) v.findViewById(R.id.item_type);
                // The id and title are read from the views ReportAnalysisAdapter filled, so the
                // child row layout must keep item_id and item_type.
                if (itemId != null && itemId.getText() != null) {
                    String anaId = itemId.getText().toString();
                    String itemTitle = itemType.getText().toString();
                    intent.putExtra("id", anaId);
                    intent.putExtra("title", itemTitle);
                    intent.putExtra("hospitalId",mCurrentHospitalId);
                    startActivity(intent);
                }
                // Returning false leaves the click unconsumed.
                return false;
            }
        });
        mIvBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hospitals are fetched only when LoginOrBindHospital returns true; otherwise it
                // has already opened the login or info screen.
                if(LoginOrBindHospital()) {
                    getHospitalList(true);
                }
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
        // The popup drops down below the title bar.
        popupWindow.showAsDropDown(titleBar);
        ListView listView = (ListView)view.findViewById(R.id.pop_view);
        // SimpleAdapter binds each map's "id" to item_id and its "name" to item_name.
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
                // The hospital id comes back as the row's displayed text, so an id of 7 becomes
                // "7", the same string form that String.valueOf gives in getHospitalList.
                String id = tvId.getText().toString();
                mCurrentHospitalId = id;
                String name = tvName.getText().toString();
                // Data for the chosen hospital is requested before the popup is dismissed.
                getData();
                popupWindow.dismiss();
            }
        });
    }

    //获得医院类别列表
    private void getHospitalList(final boolean isClick) {
        // The blocking dialog is shown only on the click path, while onSuccess and onError close
        // it on both paths.
        if(isClick){
            showUnClickableProcessDialog(this);
        }
        mService.findUserHospitals(new OnResultListener() {
            @Override
            public void onSuccess(Object data) {
                closeProcessDialog();//关闭dialog
                // With null data, nothing changes apart from the dialog closing.
                if(data == null) {
                    return;
                }
                mHospitalList.clear();
                List<Hospital> hospitals = (List<Hospital>) data;
                // With no bound hospitals, a click sends the user through LoginOrBindHospital
                // again, while the start-up path fetches analyses with the current id, "0" unless
                // set earlier.
                if(hospitals.isEmpty()){ //当用户第一次登陆的时候，必须要求先绑定医院！所以可以不处理数据，保证后面跳转关联医院
                    if(isClick){
                        LoginOrBindHospital();
                    }else{
                        getData();
                    }
                    return;
                }
                Map<String,Object> map = null;
                for(int i = 0;i<hospitals.size();i++){
                    Hospital hospital = hospitals.get(i);
                    map = new HashMap<String, Object>();
                    map.put("id",hospital.id);
                    map.put("name",hospital.name);
                    mHospitalList.add(map);
                    // On the start-up path only index 0 triggers getData, so with three hospitals
                    // the first one's id is used and one request is sent, while the loop still
                    // builds all three popup rows.
                    if(!isClick && i == 0){//如果不是点击，则只取第一个医院数据
                        mCurrentHospitalId = String.valueOf(hospital.id);
                        getData();
                    }
                }
                // Only the click path opens the popup.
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

    //后续操作需登录或者绑定医院，判断是否要登录或者是否需填写信息绑定医院
    private boolean LoginOrBindHospital(){
        // Returns true only when a user is known (Consts.userId is non-null or
        // UserService.replace() returns true) and Consts.authenticationFlag is not 0; otherwise it
        // opens Login or CompletePersonalInfo and returns false.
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

    //获得数据
    private void getData(){
        // Both callbacks close this blocking dialog.
        showUnClickableProcessDialog(this);
        mService.trendAnalysisList(mCurrentHospitalId, new OnResultListener() {
            public void onSuccess(Object data) {
                closeProcessDialog();
                mList.clear();
                // The result is cast to a collection of MAnalysis groups, each carrying its child
                // entries in items.
                mList.addAll((Collection<? extends MAnalysis>) data);
                // getGroupCount reads the refilled mList, so every group in the new data is
                // expanded and all its children show without tapping headers.
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    mListView.expandGroup(i);
                }
                mAdapter.notifyDataSetChanged();
            }

            public void onError(String msg) {
                // The error message is shown as-is in a short toast.
                closeProcessDialog();
                showShortToast(msg);
            }
        });
    }

}
