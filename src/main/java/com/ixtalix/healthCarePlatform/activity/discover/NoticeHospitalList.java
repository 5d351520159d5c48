/*
 * Lists the examination addresses returned by UserService.getExamAddr through BindHospitalAdapter.
 * Tapping a row opens a notice page in ActWebview, with the row's tv_id text as the addr
 * parameter. Loading starts inside initView, and the result replaces mList in place so the adapter
 * sees the new rows.
 */
package com.ixtalix.healthCarePlatform.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.ActWebview;
import com.ixtalix.healthCarePlatform.adapter.BindHospitalAdapter;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.model.MBindHospital;
import com.ixtalix.healthCarePlatform.service.LoginUnuseHandle;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;

import java.util.ArrayList;
import java.util.List;

public class NoticeHospitalList extends BaseActivity {
	private UserService mService;

	private ListView mListView;
	private BindHospitalAdapter mAdapter;
	/**
	 * Created at field initialisation so that the adapter and getData share one list instance.
	 */
	private List<MBindHospital> mList = new ArrayList<MBindHospital>();

	private TopBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_discover_hospital_guide);
		initView();
		onCreateTitleBar();
		initEvents();
		// The base class's onCreate runs only after the views, title bar and listeners are set up.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		mService = new UserService();
		mListView = (ListView) findViewById(R.id.list_view);
		mListView = (ListView) findViewById(R.id.list_view);
		mAdapter = new BindHospitalAdapter(mList);
		mListView.setAdapter(mAdapter);
		// The request starts before initEvents has attached the click listener; rows appear when
		// the callback fills mList.
		getData();
	}

	@Override
	protected void onCreateTitleBar() {
		titleBar = (TopBar) findViewById(R.id.titlebar);
		// 设置事件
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
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView textView = (TextView) view.findViewById(R.id.tv_id);
				// Rows without a tv_id view are ignored.
				if (textView == null) {
					return;
				}

				// The text of tv_id is appended unchanged as the addr value.
				String url = "http://healthcare.example//healthy/notice/notice_getAllNoticeInfo1.action?addr=" + textView.getText();
				Intent intent = new Intent(NoticeHospitalList.this, ActWebview.class);
				intent.putExtra("title", "健康检查注意事项");
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void getData() {
		// initView creates the service first, so this only matters if getData runs before it.
		if(mService == null){
			mService = new UserService();
		}
		mService.getExamAddr(new OnResultListener() {

			@Override
			public void onSuccess(Object obj) {
				List<MBindHospital> list = (List<MBindHospital>) obj;
				
				mList.clear();
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String msg) {
				// The message goes to handleUnLogin first, and the toast is shown only when that
				// call returns false.
				if (!LoginUnuseHandle.handleUnLogin(NoticeHospitalList.this, msg)) {
					showShortToast(msg);
				}
			}
		});
	}

}
