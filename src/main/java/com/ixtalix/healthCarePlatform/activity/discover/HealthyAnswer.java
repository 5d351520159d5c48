/*
 * Shows news items from DiscoverService.getAllHealthLife, ten per page, and opens a tapped item's
 * detail page in ActWebview. The page field drives paging: refresh resets it to 1, load more
 * increments it, and initData sends its current value. On success the list is cleared only for
 * page 1 and appended to otherwise, and the count received is passed to AutoListView through
 * setResultSize. initView calls setLoadEnable(false) and setRefreshEnable(false) on the list, and
 * the call from onCreate loads page 1.
 */
package com.ixtalix.healthCarePlatform.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.ActWebview;
import com.ixtalix.healthCarePlatform.adapter.DiscoverNewsAdapter;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.AutoListView;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.model.MNews;
import com.ixtalix.healthCarePlatform.service.DiscoverService;
import com.ixtalix.healthCarePlatform.service.OnResultListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HealthyAnswer extends BaseActivity {

	private AutoListView mListView;
	private ProgressBar mProgressBar;
	private DiscoverService mService;
	/**
	 * Backing list of DiscoverNewsAdapter, cleared and refilled in place so the adapter sees every
	 * change.
	 */
	private List<MNews> mNewsList;
	private DiscoverNewsAdapter mAdapter;
	/**
	 * Starts at 1, the first page of the service, so the first answer fills the empty list.
	 */
	private int page = 1;
	private static String url_detail = "http://app.example//healthy/news/html_getNewsContentByIdHtml.action?newsId=";
	private static String title_detail = "新闻详情";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_discover_healthy_answer);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
		initData();
	}

	@Override
	protected void initView() {
		mListView = (AutoListView) findViewById(R.id.healthy_answer_list_view);
		mListView.setLoadEnable(false);
		mListView.setRefreshEnable(false);
		mService = new DiscoverService();
		mNewsList = new ArrayList<MNews>();
		mAdapter = new DiscoverNewsAdapter(mNewsList);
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
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
	}

	@Override
	protected void initEvents() {
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting to 1 makes the next success clear the old rows before adding new ones.
				page = 1;
				initData();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(HealthyAnswer.this,
						ActWebview.class);
				TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
				if (tv_id != null && tv_id.getText() != null) {
					String newsId = tv_id.getText().toString();
					intent.putExtra("url", url_detail+newsId );
					intent.putExtra("title", title_detail);
					startActivity(intent);
				}
			}
		});

		mListView.setOnLoadListener(new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// For example, after page 1 a load asks for page 2, and its items are appended
				// after the first ten.
				page++;
				initData();
			}
		});

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Both callbacks end the list's load and refresh states and hide the progress bar, so
		// neither state is left open whichever way the request ends.
		mService.setResultListener(new OnResultListener() {
			@Override
			public void onError(String msg) {
				mListView.onLoadComplete();
				mListView.onRefreshComplete();
				endProgress(mProgressBar);
				showShortToast(msg);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object obj) {
				mListView.onLoadComplete();
				mListView.onRefreshComplete();
				// Only page 1 replaces the list. Every other page appends.
				if (page == 1) {
					mNewsList.clear();
				}
				endProgress(mProgressBar);
				Collection<MNews> list = (Collection<MNews>) obj;
				mNewsList.addAll(list);
				// Passes the count just received to the list, for example 10 for a full page and
				// fewer for a short one.
				mListView.setResultSize(list.size());
				mAdapter.notifyDataSetChanged();
			}
		});
		startProgress(mProgressBar);
		// Requests the current page with a page size of ten.
		mService.getAllHealthLife(page, 10);
	}

}
