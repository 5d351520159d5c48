/*
 * Lists the user's appointments and opens ReservationDetail for the one tapped. The list is
 * fetched in onResume rather than onCreate, so coming back from the detail screen reloads it. Each
 * successful fetch clears mList and builds one map per MAppointment before notifying the adapter.
 * The "id" entry of each map holds the appointment id, which the click handler passes on as the
 * "id" extra.
 */
package com.ixtalix.healthCarePlatform.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.model.MAppointment;
import com.ixtalix.healthCarePlatform.service.AppointmentService;
import com.ixtalix.healthCarePlatform.service.LoginUnuseHandle;
import com.ixtalix.healthCarePlatform.service.OnResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的预约列表，点击查看预约详情
 */
public class ReservationList extends BaseActivity {
	private ListView mListView;
	private SimpleAdapter mAdapter;
	private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	private AppointmentService mService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personal_list);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {
		mService = new AppointmentService();
		mListView = (ListView) findViewById(R.id.list_view);
		TextView tvEmpty = (TextView) findViewById(R.id.tv_empty);
		tvEmpty.setText("暂无预约");
		mListView.setEmptyView(tvEmpty);
		// Four keys fill four views: id goes to tv_id, and name, examDate and info fill the title,
		// time and subtitle. The click handler reads the id from mList, not from the view.
		mAdapter = new SimpleAdapter(this, mList, R.layout.item_two_line,
				new String[] { "id", "name", "examDate", "info" },
				new int[] { R.id.tv_id, R.id.tv_title, R.id.tv_time, R.id.tv_subtitle });
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar top = (TopBar) findViewById(R.id.titlebar);
		top.setTitle("我的预约");
		top.setClickListener(new TopBar.ButtonClickListener() {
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
				Intent intent = new Intent(ReservationList.this, ReservationDetail.class);
				// position indexes mList directly, which lines up because this list view has no
				// header rows added.
				intent.putExtra("id", mList.get(position).get("id"));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate, so the dialog and the
		// request repeat each time the screen returns to view.
		showUnClickableProcessDialog(ReservationList.this);
		mService.getAppointmentList(new OnResultListener() {
			@Override
			public void onSuccess(Object result) {
				closeProcessDialog();
				// Clearing first keeps repeated resumes from stacking duplicate rows.
				mList.clear();
				for (Object obj : (List<?>) result) {
					MAppointment appointment = (MAppointment) obj;
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", appointment.id);
					map.put("name", appointment.name);
					map.put("examDate", appointment.examDate);
					// The subtitle joins the real name and the address with two spaces. Example:
					// realname A and addr B give "A  B".
					map.put("info", appointment.realname + "  " + appointment.addr);
					mList.add(map);
				}
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String msg) {
				closeProcessDialog();
				// Errors that handleUnLogin does not take over are shown as a toast.
				if (!LoginUnuseHandle.handleUnLogin(ReservationList.this, msg)) {
					showShortToast(msg);
				}
			}
		});
	}
}
