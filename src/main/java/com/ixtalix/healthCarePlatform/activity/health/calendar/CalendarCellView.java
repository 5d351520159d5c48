package com.ixtalix.healthCarePlatform.activity.health.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.model.MAppointNumCull;

import java.util.List;

/**
 * One day of a month. A day with places left can be picked: it becomes the only checked cell and
 * is reported to CalendarMonthView.monthobserver.
 */
public class CalendarCellView extends TextView {

	private final String date;
	private final List<MAppointNumCull> day;
	private final int isLeave;

	/**
	 * date is yyyy-MM-dd; day holds the day's sources, empty when the day has none.
	 */
	public CalendarCellView(Context context, String date, int dayOfMonth, List<MAppointNumCull> day) {
		super(context);
		this.date = date;
		this.day = day;
		int left = 0;
		for (MAppointNumCull cull : day) {
			left += cull.num;
		}
		this.isLeave = left;
		setGravity(Gravity.CENTER);
		if (day.isEmpty()) {
			setText(String.valueOf(dayOfMonth));
		} else if (left > 0) {
			setText(dayOfMonth + "\n余" + left);
		} else {
			setText(dayOfMonth + "\n约满");
		}
		setUnChecked();
		if (left > 0) {
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CellViewInstance.setCellView(CalendarCellView.this);
					CalendarMonthView.monthobserver.onDataMonthChanged(date, CalendarCellView.this.day, isLeave);
				}
			});
		}
	}

	public void setChecked() {
		setBackgroundColor(getResources().getColor(R.color.titleblue));
		setTextColor(Color.WHITE);
	}

	public void setUnChecked() {
		setBackgroundColor(Color.TRANSPARENT);
		setTextColor(isLeave > 0 ? getResources().getColor(R.color.titleblue) : Color.GRAY);
	}
}
