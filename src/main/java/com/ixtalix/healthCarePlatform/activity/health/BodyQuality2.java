/*
 * Loads the current user's locally stored measurements from the body_measure table, newest first
 * by _id. Each row becomes an MBodyQuality, and the list is shown once through BodyQulityAdapter,
 * with no refresh.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ListView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.adapter.BodyQulityAdapter;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.model.MBodyQuality;
import com.ixtalix.healthCarePlatform.sqlite.BodyMeasureHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机保存的测量记录，最新的在前
 */
public class BodyQuality2 extends BaseActivity {
	private ListView mListView;
	private List<Object> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthy_body_quality2);
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {
		mListView = (ListView) findViewById(R.id.list_view);
		mList = new ArrayList<Object>();
		SQLiteDatabase db = new BodyMeasureHelper(getApplicationContext()).getReadableDatabase();
		// Rows are filtered by Consts.userId passed as a string; columns date, value and value1
		// are read at indexes 0, 1 and 2.
		Cursor cursor = db.query("body_measure", new String[] { "date", "value", "value1" }, "userid = ?",
				new String[] { String.valueOf(Consts.userId) }, null, null, "_id DESC");
		while (cursor.moveToNext()) {
			// A row of value 72 with a null value1 sets pulseRate "72". A row of 120 and 80 sets
			// systolic "120" and diastolic "80".
			MBodyQuality item = new MBodyQuality();
			item.measureTime = cursor.getString(0);
			// 血压记录有收缩压和舒张压两个值，心率记录只有一个值
			if (cursor.isNull(2)) {
				item.pulseRate = String.valueOf(cursor.getInt(1));
			} else {
				item.systolic = String.valueOf(cursor.getInt(1));
				item.diastolic = String.valueOf(cursor.getInt(2));
			}
			mList.add(item);
		}
		// The cursor and database are closed only after every row has been copied into mList,
		// which the adapter then uses.
		cursor.close();
		db.close();
		mListView.setAdapter(new BodyQulityAdapter(mList));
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
	}

	@Override
	protected void initEvents() {
	}
}
