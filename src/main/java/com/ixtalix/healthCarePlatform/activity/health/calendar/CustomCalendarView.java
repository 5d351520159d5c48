/*
 * Builds a calendar with a header row of seven weekday labels and adds a series of month views,
 * starting at the current month. Each month view gets the same appointment list. This view
 * registers itself as the static monthobserver of CalendarMonthView and passes month-level data
 * changes on to its own static observer field. That observer must be set before a month reports a
 * change, because onDataMonthChanged calls it directly.
 */
package com.ixtalix.healthCarePlatform.activity.health.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.model.MAppointNumCull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class CustomCalendarView extends RelativeLayout implements CellClickObserver {
	private Context context;
	private String[] weekString = { "日", "一", "二", "三", "四", "五", "六" };
	protected LinearLayout weekStrLl;
	protected LinearLayout monthViewLl;
	/**
	 * With the value 3, the current month and the next two months are shown.
	 */
	private static int showMonths = 3;//显示月份数目
	private List<Object> appointList;//用以标识预约数量的数据
	public static CellClickObserver observer;//中间类的观察者


	public CustomCalendarView(Context context, List<Object> appointList) {
		super(context);
		this.context = context;
		this.appointList = appointList;
		init();
	}

	private void init() {
		View view = LayoutInflater.from(context).inflate(R.layout.calendar_custom_view, this);
		weekStrLl = (LinearLayout) view.findViewById(R.id.calendar_view_week_ll);
		monthViewLl = (LinearLayout) view.findViewById(R.id.calendar_view_month_ll);
		for (String week : weekString) {
			TextView textView = new TextView(context);
			textView.setTextSize(18);
			if (week.equals("日") || week.equals("六")) {
				textView.setTextColor(Color.parseColor("#ffffff"));
			} else {
				textView.setTextColor(Color.parseColor("#ffffff"));
			}
			textView.setText(week);
			// Each label is one seventh of CalcendarCheckedActivity.screenWidth, a static value
			// read at the moment this view is built.
			textView.setLayoutParams(new LayoutParams(CalcendarCheckedActivity.screenWidth/7, LayoutParams.MATCH_PARENT));
			textView.setGravity(Gravity.CENTER);
			weekStrLl.addView(textView);
		}
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");

		// The first pass adds zero months, so the current month comes first, and each later pass
		// moves the same Calendar one month forward. For example, starting in November gives
		// November, December, then January of the next year. Only year and month are formatted, so
		// the day of the month has no effect.
		for (int i = 0; i < showMonths; i++) {
			if (i == 0) {
				calendar.add(Calendar.MONTH, 0);
			} else {
				calendar.add(Calendar.MONTH, 1);
			}
			String yearMonth = sdf.format(calendar.getTime());
			CalendarMonthView calendarView = new CalendarMonthView(context, yearMonth, appointList);
			monthViewLl.addView(calendarView);
			// The field is static, so it holds whichever CustomCalendarView was built last.
			CalendarMonthView.monthobserver = this;
		}
	}

	@Override
	public void onDataMonthChanged(String calendar, List<MAppointNumCull> day,int isLeave) {
		observer.onDataCustomChanged(calendar, day, isLeave);//中间类收到的日历数据变化，马上更新观察者数据
	}

	@Override
	public void onDataChanged(String calendar, List<MAppointNumCull> day,int isLeave) {

	}

	@Override
	public void onDataCustomChanged(String calendar, List<MAppointNumCull> day,int isLeave)
	{

	}

	@Override
	public void onDataRowChanged(String calendar, List<MAppointNumCull> day,
			int isLeave) {
		
	}
}
