/*
 * Lists the user's submitted feedback page by page in an AutoListView. getData requests the page
 * held in mPage and either replaces the list, for page 1, or appends to it. Pull-to-refresh and
 * onResume reset mPage to 1, while the load-more callback advances it. Tapping a row opens
 * SuggestDetail with that row's id and reply flag, and the title bar's right button opens the
 * Suggestion form.
 */
package com.ixtalix.healthCarePlatform.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.adapter.SuggestionAdapter;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.AutoListView;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.service.LoginUnuseHandle;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;

import java.util.ArrayList;
import java.util.List;

public class SuggestList extends BaseActivity {

	// view
	private AutoListView mListView;
	private SuggestionAdapter<Object> mAdapter;

	// data
	private List<Object> mList;
	/**
	 * Page to request next, starting at 1; the getData callback reads it to choose between
	 * replacing and appending.
	 */
	private int mPage = 1;

	private UserService mService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion_list);

		initView();
		onCreateTitleBar();
		initEvents();
		getData();
	}

	@Override
	protected void initView() {
		mListView = (AutoListView) findViewById(R.id.listView);
		mList = new ArrayList<Object>();

		mListView = (AutoListView) findViewById(R.id.listView);
		mAdapter = new SuggestionAdapter<Object>(getApplicationContext(), mList);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting to page 1 makes the reload replace the list, so returning from the form or the
		// detail screen shows the list from its first page.
		mPage = 1;
		getData();
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar topBar = (TopBar) findViewById(R.id.titlebar);
		topBar.setClickListener(new TopBar.ButtonClickListener() {

			public void rightButtonOnClick() {
				Intent intent = new Intent(SuggestList.this, Suggestion.class);
				startActivity(intent);
			}

			public void leftButtonOnClick() {
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		/**
		 * 下拉刷新 <br>
		 */
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

			public void onRefresh() {
				mPage = 1;
				getData();
			}
		});

		/**
		 * 自动加载 <br>
		 * 上拉会调用
		 */
		mListView.setOnLoadListener(new AutoListView.OnLoadListener() {

			public void onLoad() {
				mPage++;
				getData();
			}
		});

		/**
		 * 单击ITEM <br>
		 */
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The suggestion id is read from the row's item_id text view; a row without one is
				// ignored.
				TextView tvId = (TextView) view.findViewById(R.id.item_id);
				if (tvId == null) {
					return;
				}
				String suggestionId = tvId.getText().toString();
				Intent intent = new Intent(SuggestList.this, SuggestDetail.class);
				intent.putExtra("id", suggestionId);

				String statusText = ((TextView) view.findViewById(R.id.item_status)).getText().toString();
				// The reply flag comes from the row's status text. Only an exact match with this
				// literal gives false, which makes SuggestDetail show the unreplied state; any
				// other text gives true.
				if ("未回复".equals(statusText)) {
					intent.putExtra("isDeal", false);
				} else {
					intent.putExtra("isDeal", true);
				}
				startActivity(intent);
			}
		});
	}

	private void getData() {
		if (mService == null) {
			mService = new UserService();
		}
		mService.getSuggestionList(mPage, new OnResultListener() {

			public void onSuccess(Object object) {
				// Both completion calls are made on every result, because the same callback serves
				// both refresh and load-more.
				mListView.onLoadComplete();
				mListView.onRefreshComplete();

				if (mPage == 1) {
					mList.clear();
				}

				@SuppressWarnings("unchecked")
				List<Object> list = (List<Object>) object;
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
				// The size of this page, not of the whole accumulated list, is passed to the list
				// view.
				mListView.setResultSize(list.size());
			}

			public void onError(String message) {
				mListView.onLoadComplete();
				mListView.onRefreshComplete();
				// A failed page is asked for again on the next load.
				if (mPage > 1) {
					mPage--;
				}

				if (!LoginUnuseHandle.handleUnLogin(SuggestList.this, message)) {
					showShortToast(message);
				}
			}
		});
	}
}
