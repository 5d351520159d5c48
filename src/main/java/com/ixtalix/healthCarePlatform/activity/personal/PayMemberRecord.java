/*
 * Shows the user's health-membership payment history as a read-only list. getData runs once from
 * onCreate: it shows a blocking progress dialog and asks UserService for the fee list. Each
 * returned MPayRecord becomes a map of "title", "time" and "info" strings appended to mList, which
 * the SimpleAdapter displays. Errors close the dialog and pass through LoginUnuseHandle before
 * falling back to a toast.
 */
package com.ixtalix.healthCarePlatform.activity.personal;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.model.MPayRecord;
import com.ixtalix.healthCarePlatform.service.LoginUnuseHandle;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 健康会员缴费记录
 */
public class PayMemberRecord extends BaseActivity {
	private ListView mListView;
	private SimpleAdapter mAdapter;
	private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	private UserService mService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personal_list);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
		getData();
	}

	@Override
	protected void initView() {
		mService = new UserService();
		mListView = (ListView) findViewById(R.id.list_view);
		TextView tvEmpty = (TextView) findViewById(R.id.tv_empty);
		tvEmpty.setText("暂无缴费记录");
		mListView.setEmptyView(tvEmpty);
		// The "info" key carries the order number and price into the subtitle view.
		mAdapter = new SimpleAdapter(this, mList, R.layout.item_two_line,
				new String[] { "title", "time", "info" },
				new int[] { R.id.tv_title, R.id.tv_time, R.id.tv_subtitle });
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar top = (TopBar) findViewById(R.id.titlebar);
		top.setTitle("缴费记录");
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

	private void getData() {
		showUnClickableProcessDialog(PayMemberRecord.this);
		mService.getStoreFeeList(new OnResultListener() {
			@Override
			public void onSuccess(Object result) {
				closeProcessDialog();
				// The result is cast to a list of MPayRecord. mList is not cleared first, and
				// getData is called only from onCreate.
				for (Object obj : (List<?>) result) {
					MPayRecord record = (MPayRecord) obj;
					Map<String, String> map = new HashMap<String, String>();
					// Example: a record with month 12, order number A1 and price 99 gives the
					// title 健康会员12个月 and the info 订单号：A1  金额：￥99.
					map.put("title", "健康会员" + record.month + "个月");
					map.put("time", record.paidTime);
					map.put("info", "订单号：" + record.orderNumber + "  金额：￥" + record.price);
					mList.add(map);
				}
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String msg) {
				// The dialog closes on both paths so a failed request does not leave the screen
				// blocked.
				closeProcessDialog();
				if (!LoginUnuseHandle.handleUnLogin(PayMemberRecord.this, msg)) {
					showShortToast(msg);
				}
			}
		});
	}
}
