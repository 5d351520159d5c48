/*
 * Handles a broadcast that acts as a daily reminder. Each time the broadcast arrives, it schedules
 * the same broadcast again for 24 hours later. It then posts a notification comparing today's step
 * count with Consts.MAX_STEP. Rescheduling comes before the notification, so the daily chain is
 * already re-armed before the step lookup runs.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.commontools.utils.DateUtil;
import com.ixtalix.healthCarePlatform.model.MStep;
import com.ixtalix.healthCarePlatform.sqlite.StepCountHelper;

import java.util.Calendar;

public class CallAlarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Wraps the received intent itself. FLAG_CANCEL_CURRENT replaces any matching pending
		// intent, so the new alarm carries this intent's extras.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Calendar calendar = Calendar.getInstance();
		// Re-arm the same broadcast one day later
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 24*3600*1000 = 86,400,000 ms fits in an int, and the 1000 ms
			// window lets delivery slip by up to one second. Below API 19 no alarm is set.
			am.setWindow(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + 24 * 3600 * 1000, 1000, sender);
		}
		showNotification(context);
	}

	/**
	 * 当天的步数和每日目标
	 */
	private void showNotification(Context context) {
		// Today's row is looked up by a yyyyMMdd date key; if no row exists, the step count shown
		// is 0.
		MStep step = new StepCountHelper(context).queryToday(DateUtil.getCurrentDate("yyyyMMdd"));
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("每日提醒").setContentText("今天已走" + (step == null ? 0 : step.steps) + "步，目标" + Consts.MAX_STEP + "步");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From API 26 a notification needs a channel. Creating a channel that already exists
			// with the same id makes no new channel, so calling this on every alarm is harmless.
			nm.createNotificationChannel(new NotificationChannel(StepSetup.ALARM_ACTION, "每日提醒", NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId(StepSetup.ALARM_ACTION);
		}
		// The fixed id 1 means each day's reminder replaces the previous one rather than piling
		// up.
		nm.notify(1, builder.build());
	}

}
