/*
 * Lists medical appointment packages filtered by two pickers: a type picker built from two fixed
 * options and a hospital picker filled from the exam address service. Both pickers go through
 * showPop, which updates the chosen label and id and then calls initData to reload with
 * mHospitalId and mTypeId, both null on the first load. Tapping a package passes its id, price,
 * type, address id and temp flag to MedicalAppointmentDetail. An "appointmentClose" broadcast
 * finishes the screen; the receiver lives from onCreate to onDestroy.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.personal.Login;
import com.ixtalix.healthCarePlatform.activity.personal.ReservationList;
import com.ixtalix.healthCarePlatform.adapter.AppointmentAdapter;
import com.ixtalix.healthCarePlatform.adapter.MySimpleAdapter;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.AutoListView;
import com.ixtalix.healthCarePlatform.commontools.ui.BasePopupWindow;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.model.MAppointment;
import com.ixtalix.healthCarePlatform.model.MSimpleModel;
import com.ixtalix.healthCarePlatform.service.AppointmentService;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;

import java.util.ArrayList;
import java.util.List;

// 定制体检列表
public class MedicalAppointment1 extends BaseActivity {
	public static final int TYPE_SEX = 1;
	public static final int TYPE_HOSPITAL = 2;
	
	/**
	 * Label under the type row that shows the picked type name.
	 */
	private TextView mTvType;
	private TextView mTvHospital;
	private RelativeLayout mRlType;
	private RelativeLayout mRlHospital;
	private AutoListView mListView;
	private List<MAppointment> mList;
	private AppointmentAdapter mAdapter;
	private AppointmentService mService;
	private String mHospitalId;
	/**
	 * Type filter sent as the second argument of getMedicalList; null until a type is picked.
	 */
	private String mTypeId;

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_healthy_medical_appoint);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
		showUnClickableProcessDialog(this);
		// The first request goes out with both filters unset; the dialog shown above is closed by
		// its callbacks.
		initData();

		IntentFilter itf = new IntentFilter("appointmentClose");
		// Unregistered in onDestroy, so the receiver is live for the activity's whole lifetime.
		registerReceiver(receiver, itf);
	}

	@Override
	protected void initView() {
		// Row that opens the fixed type picker, wired in initEvents.
		mRlType = (RelativeLayout) findViewById(R.id.rl_type);
		mRlHospital = (RelativeLayout) findViewById(R.id.rl_hospital);
		mService = new AppointmentService();
		mListView = (AutoListView) findViewById(R.id.list_view);
		mList = new ArrayList<MAppointment>();
		mAdapter = new AppointmentAdapter(getApplicationContext(), mList);
		mListView.setAdapter(mAdapter);
		mListView.setLoadEnable(false);

		mTvType = (TextView) findViewById(R.id.tv_type);
		mTvHospital = (TextView) findViewById(R.id.tv_hospital);
	}

	@Override
	protected void onCreateTitleBar() {
		// 获取TitleBar对象
		TopBar bar = (TopBar) findViewById(R.id.titlebar);
		// 设置按钮监听事件
		bar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
				// 跳转到预约列表
				if(Consts.userId == null){
					if(!UserService.replace()){
						Intent intent = new Intent(MedicalAppointment1.this, Login.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent(MedicalAppointment1.this,
								ReservationList.class);
						startActivity(intent);
					}
				}else{
					Intent intent = new Intent(MedicalAppointment1.this,
							ReservationList.class);
					startActivity(intent);
				}
				
			}

			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});
	}

	private void getHospital() {
		showUnClickableProcessDialog(this);
		// Opens the hospital picker once the address list arrives; errors are toasted without a
		// popup.
		mService.getExamAddr(new OnResultListener() {

			@Override
			public void onSuccess(Object obj) {
				closeProcessDialog();
				showPop((List<Object>) obj, TYPE_HOSPITAL);
			}

			@Override
			public void onError(String result) {
				closeProcessDialog();
				showShortToast(result);
			}
		});
	}

	/**
	 * Shared by both pickers; the final type captured here is read inside the item click handler.
	 */
	private void showPop(List<Object> list, final int type) {
		// 获取自定义布局文件的视图
		View customView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.list_view_simple, null);
		final BasePopupWindow popwindow = new BasePopupWindow(this,
				customView);

		ListView listView = (ListView) customView.findViewById(R.id.pop_view);
		// 设置listview宽度与父宽度一致
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		listView.setLayoutParams(params);
		listView.setAdapter(new MySimpleAdapter(getApplicationContext(), list));
		// Both pickers drop down under the hospital row, including the type picker.
		popwindow.showAsDropDown(mRlHospital);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Values come from the tapped row's views; a row without item_id is skipped.
				TextView tvId = (TextView) view.findViewById(R.id.item_id);
				if (tvId == null)
					return;
				String itemId = tvId.getText().toString();
				String name = ((TextView) view.findViewById((R.id.item_name)))
						.getText().toString();
				if (type == TYPE_HOSPITAL) {
					mTvHospital.setText(name);
					mHospitalId = itemId;
				} else {
					// Any type other than TYPE_HOSPITAL updates the type label and filter.
					mTvType.setText(name);
					mTypeId = itemId;
				}
				popwindow.dismiss();
				showUnClickableProcessDialog(MedicalAppointment1.this);
				// Reload so the list reflects the new filter at once.
				initData();
			}
		});
	}

	/**
	 * Two options with ids 1 and 2, shown as TYPE_SEX.
	 */
	private void getSex() {
		List<Object> list = new ArrayList<Object>();
		MSimpleModel model = new MSimpleModel();
		model.id = 1;
		model.name = "男";
		list.add(model);
		model = new MSimpleModel();
		model.id = 2;
		model.name = "女";
		list.add(model);
		showPop(list, TYPE_SEX);
	}

	@Override
	protected void initEvents() {
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				initData();
			}
		});
		mRlType.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Type row opens the fixed two-option picker.
				getSex();
			}
		});
		mRlHospital.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getHospital();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only item_id is null-checked; the other lookups, including the inline
				// tv_temp_type one, assume the row layout provides them.
				TextView tvId = (TextView) view.findViewById(R.id.item_id);
				if (tvId == null)
					return;
				TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);
				TextView tvItemType = (TextView) view.findViewById(R.id.item_type);
				TextView tvAddrId = (TextView) view.findViewById(R.id.item_addrId);
				String price = tvPrice.getText().toString();
				String detailId = tvId.getText().toString();
				String addrId = tvAddrId.getText().toString();
				Intent intent = new Intent(MedicalAppointment1.this,
						MedicalAppointmentDetail.class);
				intent.putExtra("detailId", detailId);
				// Price is forwarded as the displayed text, not as a number.
				intent.putExtra("price", price);
				intent.putExtra("sex", tvItemType.getText().toString());
				intent.putExtra("addrId", addrId);
				intent.putExtra("isTemp", ((TextView) view.findViewById(R.id.tv_temp_type)).getText().toString());
				startActivity(intent);
			}
		});
	}

	private void initData() {
		// Sends both current filters; unset ones go as null.
		mService.getMedicalList(mHospitalId, mTypeId, new OnResultListener() {

			@Override
			public void onSuccess(Object obj) {
				mListView.onLoadComplete();
				mListView.onRefreshComplete();
				closeProcessDialog();
				// Clear and refill the adapter's own list so notifyDataSetChanged redraws it.
				mList.clear();
				mList.addAll((List<MAppointment>) obj);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String result) {
				mListView.onLoadComplete();
				mListView.onRefreshComplete();
				// On error, old rows stay visible and the list is told the result size is zero.
				mListView.setResultSize(0);
				closeProcessDialog();
				showShortToast(result);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the receiver registered in onCreate.
		unregisterReceiver(receiver);
	}
}
