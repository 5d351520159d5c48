/*
 * Lists push messages kept locally through MessageHelper, and asks the server once for unread ones
 * when the screen opens. showMessages refills mList from the local store and marks every stored
 * message read. It runs at once in onCreate and again when the unread request succeeds, so newly
 * fetched messages appear without reopening the screen. Errors go to LoginUnuseHandle first and
 * become a toast only if it does not handle them.
 */
package com.ixtalix.healthCarePlatform.activity.personal;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.service.LoginUnuseHandle;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;
import com.ixtalix.healthCarePlatform.sqlite.MessageHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的消息：显示本地保存的推送消息，打开时取一次未读消息，看过的消息标为已读
 */
public class Message extends BaseActivity {
	private ListView mListView;
	private SimpleAdapter mAdapter;
	/**
	 * Backing list for the SimpleAdapter. It is refilled in place rather than replaced because the
	 * adapter keeps this exact reference.
	 */
	private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	private MessageHelper mHelper;
	private UserService mService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personal_list);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
		showMessages();
		getUnreadMessage();
	}

	@Override
	protected void initView() {
		mHelper = new MessageHelper(this);
		mService = new UserService();
		mListView = (ListView) findViewById(R.id.list_view);
		TextView tvEmpty = (TextView) findViewById(R.id.tv_empty);
		tvEmpty.setText("暂无消息");
		mListView.setEmptyView(tvEmpty);
		// Each map's "title", "time" and "content" keys fill the title, time and subtitle views of
		// the two-line row.
		mAdapter = new SimpleAdapter(this, mList, R.layout.item_two_line,
				new String[] { "title", "time", "content" },
				new int[] { R.id.tv_title, R.id.tv_time, R.id.tv_subtitle });
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar top = (TopBar) findViewById(R.id.titlebar);
		top.setTitle("我的消息");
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
	}

	private void getUnreadMessage() {
		mService.setResultListener(new OnResultListener() {
			@Override
			public void onSuccess(Object result) {
				showMessages();
			}

			@Override
			public void onError(String msg) {
				// handleUnLogin returns true when it has dealt with the error itself. Only
				// otherwise is the message shown as a toast.
				if (!LoginUnuseHandle.handleUnLogin(Message.this, msg)) {
					showShortToast(msg);
				}
			}
		});
		mService.getUnreaderMessage(null, 0);
	}

	/**
	 * 列出本地消息（新的在前），并全部标为已读
	 */
	private void showMessages() {
		mList.clear();
		mList.addAll(mHelper.getAll());
		// Messages are marked read right after loading, so everything listed here counts as seen,
		// even rows the user never scrolls to.
		mHelper.setAllRead();
		mAdapter.notifyDataSetChanged();
	}
}
