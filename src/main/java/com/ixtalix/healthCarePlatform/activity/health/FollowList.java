/*
 * Paged list of the signed-in user's follow-ups, loaded 10 per page through getFollowList.
 * Pull-to-refresh resets page to 1 and load-more increments it; both go through initFollowList,
 * and the shared page field decides whether a reply replaces the list or is appended to it.
 * Tapping a row opens FollowDetail with the id read from the row's tv_id view. A long press asks
 * for confirmation, deletes, and reloads page 1. The right title button opens FollowAdd with
 * request code 4, and a RESULT_OK answer reloads page 1.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.personal.Login;
import com.ixtalix.healthCarePlatform.adapter.FollowAdapter;
import com.ixtalix.healthCarePlatform.common.MyDialog;
import com.ixtalix.healthCarePlatform.commontools.App;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.AutoListView;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.commontools.volley.RequestManager;
import com.ixtalix.healthCarePlatform.model.MFollow;
import com.ixtalix.healthCarePlatform.service.HealthyService;
import com.ixtalix.healthCarePlatform.service.LoginUnuseHandle;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;

import java.util.ArrayList;
import java.util.List;

/**
 * 随访列表
 */
public class FollowList extends BaseActivity {
	private FollowAdapter followAdt = null;
	private List<MFollow> followList = null;
	/**
	 * 1-based page number; a reply is cleared into the list only when this is 1.
	 */
	private int page;
	private AutoListView listView = null;

	private HealthyService mService;
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_healthy_follow_list);

		initView();
		onCreateTitleBar();
		initEvents();

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		mService = new HealthyService();
		listView = (AutoListView) findViewById(R.id.list_view);
		followList = new ArrayList<MFollow>();
		// The adapter is built on followList itself, so the list is changed in place and
		// notifyDataSetChanged is then called.
		followAdt = new FollowAdapter(App.getContext(), followList, listView);
		listView.setAdapter(followAdt);
	}

	@Override
	protected void onCreateTitleBar() {
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		TopBar topBar = (TopBar) findViewById(R.id.titlebar);
		topBar.setClickListener(new TopBar.ButtonClickListener() {

			@Override
			public void rightButtonOnClick() {
				Intent intent = new Intent(FollowList.this, FollowAdd.class);
				// Request code 4 is matched in onActivityResult to reload after a follow-up is
				// created.
				startActivityForResult(intent, 4);
			}

			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				page = 1;
				// A pending load-more reply would be read as page 1, so it is dropped.
				RequestManager.cancelAll("FollowList");
				initFollowList();
			}
		});
		listView.setOnLoadListener(new AutoListView.OnLoadListener() {

			@Override
			public void onLoad() {
				// The page advances before the request. Example: after pages 1 and 2 have loaded,
				// this asks for page 3 and the reply is appended.
				page++;
				initFollowList();
			}
		});
		// The first load, page 1, starts as soon as the listeners are set.
		page = 1;
		initFollowList();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The record id comes from the row's tv_id text, not from the position; rows
				// without that view are ignored.
				TextView tvId = (TextView) view.findViewById(R.id.tv_id);
				if (tvId == null) {
					return;
				}

				String ids = tvId.getText().toString().trim();

				Intent i = new Intent(FollowList.this, FollowDetail.class);
				i.putExtra("id", ids);
				startActivity(i);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The dialog asks "是否确定删除?" before anything is deleted.
				final MyDialog md = new MyDialog(FollowList.this, "是否确定删除?");
				md.show();
				TextView tid = (TextView) view.findViewById(R.id.tv_id);
				if (tid == null) {
					return true;
				}
				final String idStr = tid.getText().toString().trim();
				md.setClickListener(new MyDialog.ClickListener() {

					@Override
					public void onButtonOk() {
						mService.deleteFollowUp(idStr, new OnResultListener() {

							@Override
							public void onSuccess(Object obj) {
								showShortToast("删除成功");
								// After a deletion the list is reloaded from page 1, which clears
								// it and refills it from the server.
								page = 1;
								initFollowList();
								md.dismiss();
							}

							@Override
							public void onError(String msg) {
								showShortToast(msg);
								md.dismiss();
							}
						});
					}

					@Override
					public void onButtonCancel() {
						md.dismiss();
					}
				});
				// Returning true consumes the long press, so the item click does not also open the
				// detail screen.
				return true;
			}
		});
	}

	private void initFollowList() {
		// Each call replaces the service's result listener before requesting. Without a login, it
		// opens Login and closes this screen.
		if (UserService.replace()) {
			mService.setResultListener(new OnResultListener() {

				@Override
				public void onSuccess(Object obj) {
					// Both completion calls are made because the same reply can answer either a
					// refresh or a load-more.
					listView.onLoadComplete();
					listView.onRefreshComplete();
					if (page == 1) {
						followList.clear();
					}
					endProgress(mProgressBar);
					@SuppressWarnings("unchecked")
					List<MFollow> temp = (List<MFollow>) obj;
					followList.addAll(temp);
					followAdt.notifyDataSetChanged();

					// On the first page the list scrolls back to the top.
					if (page == 1) {
						listView.setSelected(true);
						listView.setSelection(0);
					}
					listView.setResultSize(temp.size());
				}

				@Override
				public void onError(String msg) {
					listView.onLoadComplete();
					listView.onRefreshComplete();
					// An error reports 0 results to the list view, just as an empty page would.
					listView.setResultSize(0);
					if (!LoginUnuseHandle.handleUnLogin(FollowList.this, msg))
						showShortToast(msg);
					endProgress(mProgressBar);
				}
			});
			startProgress(mProgressBar);
			// Page size is 10.
			mService.getFollowList(page, 10);
		} else {
			Intent i = new Intent(this, Login.class);
			startActivity(i);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 创建成功后从第一页重新加载
		if (requestCode == 4 && resultCode == RESULT_OK) {
			page = 1;
			initFollowList();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests under the tag "FollowList" when the screen is destroyed; the same tag
		// is cancelled on refresh.
		RequestManager.cancelAll("FollowList");
	}

}
