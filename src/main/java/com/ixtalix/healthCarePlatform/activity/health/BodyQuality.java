/*
 * Shows recorded blood pressure, heart rate and blood sugar as three ViewPager pages kept in step
 * with a three-button selector, and runs one measurement with a Bluetooth blood pressure meter.
 * The measure button creates a BleController if none exists yet and starts scanning.
 * Connection-state callbacks then start the measurement, and a self-reposting runnable polls the
 * meter every second for pressure or the result. A final result opens a result screen chosen by
 * the current page. mMeasuring gates every callback, so callbacks that arrive after endMeasure are
 * ignored.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.bratevel.health.ble.BatteryInfo;
import com.bratevel.health.ble.BleController;
import com.bratevel.health.ble.DeviceInfo;
import com.bratevel.health.ble.ProxyBleManager;
import com.bratevel.health.ble.ResultInfo;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.ThreeChoiceItem;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.fragment.BodyHeartRate;

import java.util.ArrayList;
import java.util.List;

/**
 * 体征数据：血压、心率、血糖三页记录，用血压计测量后进入测量结果
 */
public class BodyQuality extends BaseActivity {
	/** 血压记录的类型，与健康仪设置中的血压编号一致 */
	private static final int TYPE_BLOOD_PRESSURE = 1;
	/** 心率记录的类型，与健康仪设置中的心率编号一致 */
	private static final int TYPE_HEART_RATE = 3;
	/** 血糖记录的类型，排在健康仪设置的编号之后 */
	private static final int TYPE_BLOOD_SUGAR = 4;
	/** 测量结果里的设备类型：血压计 */
	private static final int EQUIPMENT_BLOOD_PRESSURE = 1;

	private ThreeChoiceItem mChoice;
	private ViewPager mViewPager;
	private Button mBtnMeasure;
	/**
	 * Order matters: positions 0, 1 and 2 are what the selector buttons jump to, what
	 * onPageSelected hides the button for, and what showResult checks.
	 */
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();

	private BleController mBle;
	/**
	 * True from startMeasure until endMeasure or onDestroy; every queued UI runnable in
	 * MeasureListener checks it first.
	 */
	private boolean mMeasuring;
	private Handler mHandler = new Handler();
	/** 测量中每秒向血压计读取一次压力或结果 */
	private Runnable mRequestResult = new Runnable() {
		@Override
		public void run() {
			mBle.requestResult();
			// Reposting itself turns this into a loop. It is first posted from getStartOk and runs
			// until endMeasure or onDestroy removes it.
			mHandler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthy_body_quality);
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {
		mChoice = (ThreeChoiceItem) findViewById(R.id.three_choice);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mBtnMeasure = (Button) findViewById(R.id.btn_measure);

		mFragmentList.add(series(TYPE_BLOOD_PRESSURE));
		mFragmentList.add(series(TYPE_HEART_RATE));
		mFragmentList.add(series(TYPE_BLOOD_SUGAR));
		// A limit of 2 keeps all three pages alive, so paging between them does not recreate a
		// record list.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mFragmentList.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragmentList.get(position);
			}
		});
	}

	/** 一页体征记录，按类型向服务器取 */
	private Fragment series(int type) {
		BodyHeartRate fragment = new BodyHeartRate();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
		titleBar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
				startActivity(new Intent(BodyQuality.this, BodySetup.class));
			}

			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		mChoice.setButtonClickListener(new ThreeChoiceItem.OnItemButtonClickListener() {
			@Override
			public void leftButtonClick() {
				mViewPager.setCurrentItem(0);
			}

			@Override
			public void centerButtonClick() {
				mViewPager.setCurrentItem(1);
			}

			@Override
			public void rightButtonClick() {
				mViewPager.setCurrentItem(2);
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 滑动翻页时同步选中的标签；血压计测不了血糖
				mChoice.getChildAt(position).performClick();
				// Page 2 is the blood sugar page, so the measure button is hidden there and shown
				// on pages 0 and 1.
				mBtnMeasure.setVisibility(position == 2 ? View.GONE : View.VISIBLE);
			}
		});
		mBtnMeasure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMeasure();
			}
		});
	}

	private void startMeasure() {
		// The controller is built once per activity and reused for later measurements; only its
		// first creation calls stop().
		if (mBle == null) {
			mBle = new BleController(getApplicationContext(), new MeasureListener());
			mBle.stop();
		}
		// The flag is set before scanning starts, so the connection callbacks that follow are not
		// discarded.
		mMeasuring = true;
		mBtnMeasure.setEnabled(false);
		mBtnMeasure.setText("正在连接血压计…");
		mBle.setScan(true);
	}

	/**
	 * Shared end of every measurement path. It clears the flag first so that callbacks still
	 * queued return early, then stops polling, releases the controller and restores the button.
	 * Passing null tips skips the toast, as showResult does.
	 */
	private void endMeasure(String tips) {
		mMeasuring = false;
		mHandler.removeCallbacks(mRequestResult);
		mBle.release();
		mBtnMeasure.setEnabled(true);
		mBtnMeasure.setText("开始测量");
		if (tips != null) {
			showShortToast(tips);
		}
	}

	private void showResult(ResultInfo result) {
		endMeasure(null);
		Intent intent;
		// Page 1 is heart rate and gets only hhValue. Any other page gets systolic and diastolic.
		if (mViewPager.getCurrentItem() == 1) {
			intent = new Intent(this, BodyResultHeartRate.class);
			intent.putExtra("heartHate", result.hhValue);
		} else {
			intent = new Intent(this, BodyResultBloodPressure.class);
			intent.putExtra("systolic", result.sbpValue);
			intent.putExtra("diastolic", result.dbpValue);
		}
		intent.putExtra("typeEquipment", EQUIPMENT_BLOOD_PRESSURE);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Teardown runs only if a measurement was ever started. The flag and polling are cleared
		// before the controller is released.
		if (mBle != null) {
			mMeasuring = false;
			mHandler.removeCallbacks(mRequestResult);
			mBle.release();
			mBle.disconnect();
			mBle.close();
			mBle.reset();
		}
		super.onDestroy();
	}

	/**
	 * 血压计的回调来自蓝牙线程，界面操作都转到主线程
	 */
	private class MeasureListener implements ProxyBleManager.IAnalysisData {
		@Override
		public void getConnetState(final int state) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!mMeasuring) {
						return;
					}
					// State 4 starts the measurement, 5 ends it with the not-found tip, and 0 or 1
					// end it with the disconnected tip. Any other state changes nothing.
					if (state == 4) {
						mBtnMeasure.setText("正在测量…");
						// A false return ends the measurement at once. On success, polling still
						// waits for getStartOk.
						if (!mBle.startMeasure()) {
							endMeasure("启动测量失败");
						}
					} else if (state == 5) {
						endMeasure("未找到血压计");
					} else if (state == 0 || state == 1) {
						endMeasure("血压计已断开");
					}
				}
			});
		}

		@Override
		public void getStartOk(final boolean isOk) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!mMeasuring) {
						return;
					}
					if (isOk) {
						mHandler.postDelayed(mRequestResult, 1000);
					} else {
						endMeasure("启动测量失败");
					}
				}
			});
		}

		@Override
		public void getPressValue(final int pressValue) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mMeasuring) {
						// Each polled reading replaces the button text; a reading of 120 shows
						// "正在测量… 120 mmHg".
						mBtnMeasure.setText("正在测量… " + pressValue + " mmHg");
					}
				}
			});
		}

		@Override
		public void getResult(final ResultInfo resultInfo) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mMeasuring) {
						showResult(resultInfo);
					}
				}
			});
		}

		@Override
		public void getErrorCode(final String error) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mMeasuring) {
						endMeasure(error);
					}
				}
			});
		}

		/**
		 * The remaining callbacks are empty, so stop, device, battery, timing and check reports
		 * have no effect on this screen.
		 */
		@Override
		public void getStopOk(boolean isOk) {
		}

		@Override
		public void getDeviceInfo(DeviceInfo deviceInfo) {
		}

		@Override
		public void getBatteryInfo(BatteryInfo batteryInfo) {
		}

		@Override
		public void getCmdTime(int time) {
		}

		@Override
		public void checkCmdOk(boolean isOk) {
		}
	}
}
