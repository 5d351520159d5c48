/*
 * Collects the locally stored step counts for today and the six days before, uploads them with the
 * date range through HealthyService, and lists the daily steps the server sends back. The listener
 * is registered before addWalkData is called. The rows shown come from the same mList the
 * SimpleAdapter wraps, so refilling it and calling notifyDataSetChanged redraws the list.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.model.MStep;
import com.ixtalix.healthCarePlatform.service.HealthyService;
import com.ixtalix.healthCarePlatform.service.LoginUnuseHandle;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.sqlite.StepCountHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运动趋势：上传手机近七天记录的步数，显示服务器返回的每日步数
 */
public class StepTrend extends BaseActivity {
	private ListView mListView;
	private SimpleAdapter mAdapter;
	private List<Map<String, String>> mList;
	private HealthyService mService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthy_step_trend);
		initView();
		onCreateTitleBar();
		initEvents();
		initData();
	}

	@Override
	protected void initView() {
		mService = new HealthyService();
		mListView = (ListView) findViewById(R.id.list_view);
		mList = new ArrayList<Map<String, String>>();
		// The keys steps and date must match the map keys filled in onSuccess; they feed tv_title
		// and tv_time of each row.
		mAdapter = new SimpleAdapter(this, mList, R.layout.item_two_line, new String[] { "steps", "date" },
				new int[] { R.id.tv_title, R.id.tv_time });
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 日期与本地步数表一致，用 yyyyMMdd
	 */
	private void initData() {
		StepCountHelper helper = new StepCountHelper(getApplicationContext());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String end = sdf.format(new Date());
		Calendar c = Calendar.getInstance();
		// Moving back six days and then querying seven covers six days ago through today. start is
		// formatted before the loop advances c.
		c.add(Calendar.DAY_OF_MONTH, -6);
		String start = sdf.format(c.getTime());
		List<MStep> steps = new ArrayList<MStep>();
		for (int i = 0; i < 7; i++) {
			// Days without a local row are skipped, so the upload may hold zero to seven entries
			// while start and end still span the whole week.
			MStep step = helper.queryToday(sdf.format(c.getTime()));
			if (step != null) {
				steps.add(step);
			}
			c.add(Calendar.DAY_OF_MONTH, 1);
		}

		mService.setResultListener(new OnResultListener() {
			@Override
			public void onSuccess(Object obj) {
				closeProcessDialog();
				// The server list replaces earlier rows; each element is cast to MStep and shown
				// as its step count plus " 步".
				mList.clear();
				for (Object o : (List<Object>) obj) {
					MStep step = (MStep) o;
					Map<String, String> map = new HashMap<String, String>();
					map.put("steps", step.steps + " 步");
					map.put("date", step.date);
					mList.add(map);
				}
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String error) {
				closeProcessDialog();
				if (!LoginUnuseHandle.handleUnLogin(StepTrend.this, error)) {
					showShortToast(error);
				}
			}
		});
		showUnClickableProcessDialog(this);
		mService.addWalkData(steps, start, end);
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
		titleBar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
				// The trend is not reloaded on return from StepSetup because initData runs only
				// from onCreate.
				startActivity(new Intent(StepTrend.this, StepSetup.class));
			}

			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
	}
}
