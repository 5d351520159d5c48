/*
 * Shows a paged news list in an AutoListView and opens each item's detail page in ActWebview. The
 * page field tracks the page last requested: pull-to-refresh resets it to 1, reaching the bottom
 * increments it, and both call initData for ten items. On success, page 1 replaces the list and
 * later pages are appended; on error, page steps back. Both outcomes end the list's loading and
 * refreshing state and hide the progress bar.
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

public class NewsList extends BaseActivity {
	private DiscoverService mService;
	private AutoListView mListView;
	private DiscoverNewsAdapter mAdapter;
	private List<MNews> mNewsList;
	/**
	 * 1-based number of the page last requested; initData reads it both to request the page and to
	 * decide whether to clear the list.
	 */
	private int page;
	private ProgressBar mProgressBar;
	
	/**
	 * The detail URL is this base with the tapped row's news id appended, shown under this fixed
	 * title.
	 */
	private static String title_detail = "新闻详情"; 
	private static String url_detail = "http://healthcare.example//healthy/news/html_getNewsContentByIdHtml.action?newsId=";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_discover_news_list);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
		// page is set before the first request, so the opening load asks for page 1 and replaces
		// the empty list.
		page = 1;
		initData();
	}

	@Override
	protected void initView() {
		mListView = (AutoListView)findViewById(R.id.news_list_view);
		mService = new DiscoverService();
		mNewsList = new ArrayList<MNews>();
		mAdapter = new DiscoverNewsAdapter(mNewsList);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onCreateTitleBar() {
	    TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
	    titleBar.setClickListener(new TopBar.ButtonClickListener() {
			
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
		//主动刷新
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				page = 1;
				initData();
			}
		});
		
		//点击item详情
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(NewsList.this,ActWebview.class);
				TextView tvID = (TextView) view.findViewById(R.id.tv_id);
				// Rows without a tv_id view are ignored.
				if(tvID != null && tvID.getText() != null){
					String newsID = tvID.getText().toString();
					intent.putExtra("url", url_detail + newsID);
					intent.putExtra("title", title_detail);
					startActivity(intent);
				}
				
			}
		});
		
		//到达底部自动刷
		mListView.setOnLoadListener(new AutoListView.OnLoadListener() {
			
			@Override
			public void onLoad() {
				// page advances before the request and steps back if the request fails.
				page++;
				initData();
			}
		});
		
	}
	
	@SuppressWarnings("unchecked")
	private void initData(){
		// A single listener serves both refresh and load-more, and each call to initData replaces
		// it.
		mService.setResultListener(new OnResultListener() {
			@Override
			public void onSuccess(Object obj) {
				// Both completion calls are made, so whichever gesture started the request is
				// ended.
				mListView.onLoadComplete();
				mListView.onRefreshComplete();
				
				// Page 1 clears the list so that a refresh replaces old items; other pages are
				// appended.
				if(page == 1){
					mNewsList.clear();
				}
				endProgress(mProgressBar);
				Collection<MNews> list = (Collection<MNews>) obj;
				mNewsList.addAll(list);
				// The count of this page is passed on, e.g. 10 for a full page or fewer for the
				// last one.
				mListView.setResultSize(list.size());
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String msg) {
				// The failed page is asked again on the next load.
				page--;
				mListView.onLoadComplete();
				mListView.onRefreshComplete();
				endProgress(mProgressBar);
				showShortToast(msg);
			}
		});
		startProgress(mProgressBar);
		// Pages are ten items long.
		mService.getAllNews(page, 10);
	}

}
