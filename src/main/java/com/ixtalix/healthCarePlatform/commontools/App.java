/*
 * Application that keeps itself in a static field as a context for code that has none, restores
 * the login state at start-up, and counts steps. It registers for the step detector sensor, and
 * each event adds one step to today's row, keyed by the date as yyyyMMdd. getContext returns null
 * until onCreate has run.
 */
package com.ixtalix.healthCarePlatform.commontools;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ixtalix.healthCarePlatform.commontools.utils.DateUtil;
import com.ixtalix.healthCarePlatform.service.UserService;
import com.ixtalix.healthCarePlatform.sqlite.StepCountHelper;

public class App extends Application implements SensorEventListener {
	private static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		// 恢复上次的登录状态
		UserService.replace();
		// 计步：手机每检测到一步，当天步数加一
		SensorManager sensors = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensors.registerListener(this, sensors.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR), SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The date is read at each event, so steps taken after midnight go to the new day's row.
		new StepCountHelper(this).addSteps(DateUtil.getCurrentDate("yyyyMMdd"), 1);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public static Context getContext() {
		return mContext;
	}
}
