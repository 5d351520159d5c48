package com.ixtalix.healthCarePlatform.activity.health;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

public class CallAlarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// FLAG_CANCEL_CURRENT replaces any pending broadcast with request code 0, so only one is
		// armed and it carries this intent's extras.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		Calendar calendar = Calendar.getInstance();
		// Re-arm the same broadcast one day later
		if (Build.VERSION.SDK_INT >= 19) {
			// Type 0 is RTC_WAKEUP. 24*3600*1000 = 86,400,000 ms fits in an int, and the 1000 ms
			// window lets delivery slip by up to one second. Below API 19 no alarm is set.
			am.setWindow(0, calendar.getTimeInMillis() + 24 * 3600 * 1000, 1000, sender);
		}
		showNotification(context);
	}

	private void showNotification(Context context) {
	}

}
