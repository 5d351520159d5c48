/*
 * Shows a list of examination packages of one of two kinds, personal or team, chosen with two tab
 * buttons, and opens a package's detail page in ActWebview when a row is tapped. onCreate builds
 * the views and the title bar, wires the buttons and the list, and then loads the personal kind.
 * Each load goes through setData, which installs a fresh result listener on the single
 * DiscoverService instance before asking for data. The listener in place when an answer arrives
 * decides how that answer is shown. The rows live in mList, which the adapter reads directly, so
 * the list is only ever refilled in place.
 */
package com.ixtalix.healthCarePlatform.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.ActWebview;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.AutoListView;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.commontools.volley.RequestManager;
import com.ixtalix.healthCarePlatform.service.DiscoverService;
import com.ixtalix.healthCarePlatform.service.OnResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExaminationPackage extends BaseActivity {

	/**
	 * Type codes passed to setData and on to DiscoverService.getMedicalType; the personal code is
	 * the one loaded first.
	 */
	public static final int PESONAL_TYPE = 0;
	public static final int TEAM_TYPE = 1;

	private Button mBtnTeam, mBtnPersonal;
	private AutoListView mListView;
	private ProgressBar mProgressBar;
	private DiscoverService mService;
	/**
	 * Backing list of the SimpleAdapter, with one map per row holding the four keys bound in
	 * initView. It is cleared and refilled rather than reassigned, because the adapter keeps
	 * reading the list it was given.
	 */
	private List<Map<String, String>> mList;
	private SimpleAdapter mAdapter;

	/**
	 * Base of the detail page address; the package id read from a tapped row is appended as the
	 * last query value.
	 */
	private static String url_detail = "http://app.example//healthy/medicalPackage/html_getMedicalPackageInfoHtml.action?medicalPackageId=";
	private static String title_detail = "套餐详情";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_discover_examination_package_list);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
		setData(PESONAL_TYPE);
	}

	@Override
	protected void initView() {
		mService = new DiscoverService();
		mList = new ArrayList<>();
		mListView = (AutoListView) findViewById(R.id.package_list_view);
		mListView.setLoadEnable(false);
		mListView.setRefreshEnable(false);
		// Each key is bound to the view at the same position in the second array, so
		// medicalPackageId ends up as the text of tv_medicalPackageId, which the item click
		// handler reads back.
		mAdapter = new SimpleAdapter(getApplicationContext(), mList,
				R.layout.list_item_examination_package, new String[] {
						"comboName", "comboPriceTotalFemale",
						"comboPriceTotalMale", "medicalPackageId" },
				new int[] { R.id.tv_comboName, R.id.tv_comboPriceTotalFemale,
						R.id.tv_comboPriceTotalMale, R.id.tv_medicalPackageId });
		mListView.setAdapter(mAdapter);

		mBtnTeam = (Button) findViewById(R.id.btn_team);
		mBtnPersonal = (Button) findViewById(R.id.btn_personal);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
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
		/**
		 * 个人体检套餐
		 */
		mBtnPersonal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Highlights the personal tab and resets the team tab to its plain look before
				// loading. The team listener does the mirror image, so only the tab last tapped
				// looks selected.
				mBtnPersonal.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.corner_left_p));// 改变按钮的背景颜色
				mBtnPersonal.setTextColor(getResources().getColor(
						R.color.btn_blue));// 改变按钮的字体颜色

				mBtnTeam.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.corner_right));
				mBtnTeam.setTextColor(getResources().getColor(R.color.white));
				setData(PESONAL_TYPE);
			}
		});

		/**
		 * 团体体检套餐
		 */
		mBtnTeam.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBtnPersonal.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.corner_left));// 改变按钮的背景颜色
				mBtnPersonal.setTextColor(getResources().getColor(R.color.white));// 改变按钮的字体颜色

				mBtnTeam.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.corner_right_p));
				mBtnTeam.setTextColor(getResources().getColor(R.color.btn_blue));
				setData(TEAM_TYPE);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int posi,
					long arg3) {
				Intent intent = new Intent(ExaminationPackage.this,
						ActWebview.class);
				// The id comes from the tapped row's own text view, not from mList by position.
				// For a row bound to medicalPackageId "12", the intent gets url_detail followed by
				// "12".
				TextView tv_medicalPackageId = (TextView) view
						.findViewById(R.id.tv_medicalPackageId);
				if (tv_medicalPackageId != null
						&& tv_medicalPackageId.getText() != null) {
					String medicalPackageId = tv_medicalPackageId.getText()
							.toString();
					intent.putExtra("url", url_detail + medicalPackageId);
					intent.putExtra("title", title_detail);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 数据
	 */
	private void setData(int type) {
		// Because the listener is replaced on every call, any response is handled by the listener
		// set last. Success replaces all rows, while an error only hides the progress bar and
		// shows the message, so earlier rows stay visible.
		mService.setResultListener(new OnResultListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object obj) {
				endProgress(mProgressBar);
				List<Map<String, String>> list = (List<Map<String, String>>) obj;
				mList.clear();
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String msg) {
				endProgress(mProgressBar);
				showShortToast(msg);
			}
		});
		// The progress bar is shown before the request so that either callback can hide it.
		startProgress(mProgressBar);
		// The other tab's answer still pending must not replace this tab's rows.
		RequestManager.cancelAll("ExaminationPackage");
		mService.getMedicalType(type);
	}
}
