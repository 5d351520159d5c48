/*
 * Shows a two-pane knowledge browser for the type given in the "type" intent extra, titled with
 * the "name" extra. getData fetches a list of groups, each a map with a "belong" name and a "data"
 * list of rows. selection puts every group's name in the left list and the first group's rows in
 * the right list. Tapping a left item marks it current and, after a half-second delay behind a
 * progress dialog, shows that group's rows on the right. Tapping a right row opens its detail page
 * in ActWebview.
 */
package com.ixtalix.healthCarePlatform.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.ActWebview;
import com.ixtalix.healthCarePlatform.adapter.KnowledgeLeftAdapter;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.service.DiscoverService;
import com.ixtalix.healthCarePlatform.service.OnResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Knowledge extends BaseActivity {

	private ListView mDepartNameListView, mDepartDataListView;
	private SimpleAdapter mAdapterRight;
	private DiscoverService mService;
	private KnowledgeLeftAdapter mAdapterLeft;
	private List<Map<String, String>> mListLeft;
	private List<Map<String, String>> mListRight;

	/**
	 * Last result of getData, kept so that a tap on the left list can look up the group at the
	 * same position.
	 */
	private List<Map<String, Object>> mapList;
	private TopBar titleBar;
	private String mName;
	/**
	 * Type taken from the intent and used both for the request and in every detail address.
	 */
	private String mCurrentType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_discover_knowledge);
		initView();
		onCreateTitleBar();
		initEvents();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		mService = new DiscoverService();
		mListLeft = new ArrayList<>();
		mListRight = new ArrayList<>();
		mapList = new ArrayList<>();
		mDepartDataListView = (ListView) findViewById(R.id.lv_depart_data);
		mDepartNameListView = (ListView) findViewById(R.id.lv_depart_name);
		mAdapterLeft = new KnowledgeLeftAdapter(mListLeft);
		mDepartNameListView.setAdapter(mAdapterLeft);
		mAdapterRight = new SimpleAdapter(getApplicationContext(), mListRight,
				R.layout.list_item_knowledge_left, new String[] { "name", "id" },
				new int[] { R.id.tv_name, R.id.tv_id });
		mDepartDataListView.setAdapter(mAdapterRight);

		// The extras are read here, before onCreateTitleBar runs, so mName is already set when the
		// title is applied.
		Intent intent = getIntent();
		mCurrentType = intent.getStringExtra("type");
		mName = intent.getStringExtra("name");
		getData(mCurrentType);
	}

	@Override
	protected void onCreateTitleBar() {
		titleBar = (TopBar) findViewById(R.id.titlebar);
		titleBar.setTitle(mName);
		titleBar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
				Intent intent = new Intent(Knowledge.this,
						KnowledgeBaseSearch.class);
				startActivity(intent);
			}

			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		mDepartNameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long fromId) {

				// Marks the tapped group as current in the left adapter before the right list
				// changes.
				mAdapterLeft.setCurrent(position);
				mAdapterLeft.notifyDataSetChanged();
				showUnClickableProcessDialog(Knowledge.this);
				// This Handler is created on the main thread, so its delayed callback also runs
				// there, using the position captured as final 500 ms earlier.
				new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						closeProcessDialog();
						// If no groups have arrived yet, only the dialog is closed and the right
						// list stays as it is.
						if (mapList != null && !mapList.isEmpty()) {
							Map<String, Object> map = mapList.get(position);
							@SuppressWarnings("unchecked")
							List<Map<String, String>> list = (List<Map<String, String>>) map
									.get("data");
							mListRight.clear();
							mListRight.addAll(list);
							mAdapterRight.notifyDataSetChanged();
						}
						return false;
					}
				}).sendEmptyMessageDelayed(1, 500);
			}
		});

		mDepartDataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);

				// Both values are read from the row's text views, which the right adapter binds
				// from the "id" and "name" keys.
				String knowledgeId = tv_id.getText().toString();
				String knowledgeName = tv_name.getText().toString();

				// For an id of "7" and a type of "3", the address ends with id=7&type=3.
				String url = "http://app.example//healthy/knowledge/html_getKnowledgeDetailHtml.action?id="
						+ knowledgeId + "&type=" + mCurrentType;
				Intent intent = new Intent(Knowledge.this, ActWebview.class);
				intent.putExtra("url", url);
				intent.putExtra("title", knowledgeName);
				startActivity(intent);

			}
		});
	}

	/**
	 * 获得数据
	 */
	@SuppressWarnings("unchecked")
	private void getData(String type) {
		showUnClickableProcessDialog(Knowledge.this);
		mService.getKnowledgeByType(type, new OnResultListener() {
			@Override
			public void onSuccess(Object obj) {
				closeProcessDialog();
				mapList = (List<Map<String, Object>>) obj;
				// An empty or missing result leaves both lists as they were.
				if (mapList != null && !mapList.isEmpty()) {
					selection(mapList);
				}
			}

			@Override
			public void onError(String msg) {
				closeProcessDialog();
				showShortToast(msg);
			}
		});
	}

	/**
	 * 用分类名称填充左侧列表，并在右侧列表显示第一个分类的数据
	 */
	private void selection(List<Map<String, Object>> mapList) {

		if (mapList == null) {
			return;
		}
		mListLeft.clear();
		// Each left entry is a new map holding only the group's "belong" name. The group at index
		// 0 also fills the right list, so the right pane shows the first group by default.
		for (int i = 0; i < mapList.size(); i++) {
			Map<String, Object> map = mapList.get(i);
			String belong = (String) map.get("belong");
			Map<String, String> newmap = new HashMap<String, String>();
			newmap.put("belong", belong);
			mListLeft.add(newmap);
			if (i == 0) {
				@SuppressWarnings("unchecked")
				List<Map<String, String>> list = (List<Map<String, String>>) map
						.get("data");
				mListRight.clear();
				mListRight.addAll(list);
				mAdapterRight.notifyDataSetChanged();
			}
		}
		mAdapterLeft.notifyDataSetChanged();
	}
}
