/*
 * Lists examination addresses as hospitals and, when a row is tapped, opens ActNavigation toward
 * that hospital. initView creates the UserService, binds mList to BindHospitalAdapter and starts
 * the request at once, and the callback refills mList in place. The destination name and
 * coordinates are read from the tapped row's text views, so navigation uses what the adapter put
 * on screen rather than mList.
 */
package com.ixtalix.healthCarePlatform.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.common.ActNavigation;
import com.ixtalix.healthCarePlatform.adapter.BindHospitalAdapter;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.model.MBindHospital;
import com.ixtalix.healthCarePlatform.service.LoginUnuseHandle;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;

import java.util.ArrayList;
import java.util.List;

public class GuideHospitalList extends BaseActivity {

	private TopBar titleBar;
	private ListView mListView;
	private UserService mService;
	private BindHospitalAdapter mAdapter;
	/**
	 * Shared with the adapter from initView onward, so it is filled with clear and addAll and
	 * never replaced.
	 */
	private List<MBindHospital> mList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_discover_hospital_guide);
		initView();
		onCreateTitleBar();
		initEvents();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		mService = new UserService();
		mListView = (ListView) findViewById(R.id.list_view);
		mListView = (ListView) findViewById(R.id.list_view);
		mAdapter = new BindHospitalAdapter(this.mList);
		mListView.setAdapter(mAdapter);
		getData();
	}

	@Override
	protected void onCreateTitleBar() {
		titleBar = (TopBar) findViewById(R.id.titlebar);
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
				// A row without an id view starts nothing.
				if (tv_id == null) {
					return;
				}
				TextView tv_hospital = (TextView) view
						.findViewById(R.id.tv_hospital_name);
				TextView tv_coordinate = (TextView) view
						.findViewById(R.id.tv_coordinate);
				String des_point_name = tv_hospital.getText().toString();
				String coordinate = tv_coordinate.getText().toString();
				Intent intent = new Intent(GuideHospitalList.this,
						ActNavigation.class);

				// The coordinate text is split on a comma as longitude then latitude, so
				// "116.3,39.9" gives desLongitude 116.3 and desLatitude 39.9. Any other number of
				// parts skips both extras, and only the name is sent.
				String coor[] = coordinate.split(",");
				if (coor.length == 2) {
					intent.putExtra("desLongitude", Double.valueOf(coor[0]));
					intent.putExtra("desLatitude", Double.valueOf(coor[1]));
				}
				intent.putExtra("desName", des_point_name);
				startActivity(intent);
			}
		});

	}

	private void getData() {
		// Creates the service here as well if it has not been set yet.
		if (mService == null) {
			mService = new UserService();
		}
		mService.getExamAddr(new OnResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object obj) {
				List<MBindHospital> list = (List<MBindHospital>) obj;
				mList.clear();
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String msg) {
				// The error message goes first to LoginUnuseHandle.handleUnLogin, and the toast is
				// shown only when that call returns false.
				if (!LoginUnuseHandle.handleUnLogin(GuideHospitalList.this, msg)) {
					showShortToast(msg);
				}
			}
		});
	}
}
