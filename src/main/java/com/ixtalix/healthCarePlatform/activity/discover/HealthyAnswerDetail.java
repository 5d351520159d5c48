/*
 * Shows question and answer pairs for one category, whose id arrives as the "id" intent extra,
 * fetched ten at a time through DiscoverService.getAskAnswer. getData installs the result
 * listener, increments mPage and then requests that page, so mPage holds the page last asked for.
 * Refresh resets mPage to 0 so the next request is page 1, and load more simply asks for the next
 * page.
 */
package com.ixtalix.healthCarePlatform.activity.discover;

import android.os.Bundle;
import android.widget.SimpleAdapter;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.AutoListView;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.service.DiscoverService;
import com.ixtalix.healthCarePlatform.service.OnResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HealthyAnswerDetail extends BaseActivity {

	private AutoListView mListView;
	private DiscoverService mService;
	private List<Map<String, String>> mList;
	private SimpleAdapter mAdapter;
	/**
	 * Starts at 0 because getData increments it before requesting, which makes the first request
	 * page 1.
	 */
	private int mPage = 0;
	private String mCategoryId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_discover_healthy_answer_detail);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
		getData();
	}

	@Override
	protected void initView() {
		mService = new DiscoverService();
		mList = new ArrayList<>();
		mAdapter = new SimpleAdapter(getApplicationContext(), mList,
				R.layout.list_item_healthy_answer_detail, new String[] {
						"ask", "answer" }, new int[] { R.id.tv_question,
						R.id.tv_answer });
		mListView = (AutoListView) findViewById(R.id.listView);
		mListView.setAdapter(mAdapter);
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
		// Read in initEvents, which onCreate runs before the first getData, so the first request
		// already carries the category id.
		mCategoryId = getIntent().getStringExtra("id");
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mPage = 0;
				getData();
			}
		});
		mListView.setOnLoadListener(new AutoListView.OnLoadListener() {

			@Override
			public void onLoad() {
				getData();
			}
		});
	}

	private void getData() {
		mService.setResultListener(new OnResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object obj) {
				mListView.onLoadComplete();
				mListView.onRefreshComplete();
				List<Map<String, String>> list = (List<Map<String, String>>) obj;
				// Page 1 replaces the rows and later pages append; after a refresh, mPage is 1
				// again and the old rows are cleared.
				if (mPage == 1) {
					mList.clear();
				}
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
				mListView.setResultSize(list.size());
			}

			@Override
			public void onError(String msg) {
				showShortToast(msg);
				mListView.onLoadComplete();
				mListView.onRefreshComplete();
				// A failed request reports zero results to the list.
				mListView.setResultSize(0);
			}
		});
		mPage++;
		mService.getAskAnswer(mCategoryId, mPage, 10);
	}
}
