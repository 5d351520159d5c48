/*
 * Builds one month as a vertical stack: a centred title, then rows of seven equal-width cells that
 * start on Sunday. Each day's cell receives copies of the MAppointNum entries whose date matches
 * it. CalendarCellView then decides from these what to show and whether the cell can be tapped.
 */
package com.ixtalix.healthCarePlatform.activity.health.calendar;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.model.MAppointNum;
import com.ixtalix.healthCarePlatform.model.MAppointNumCull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One month: its title, then a row per week from Sunday, with a cell per day that shows the
 * places left from appointList (MAppointNum rows).
 */
public class CalendarMonthView extends LinearLayout {

	public static CellClickObserver monthobserver;//日期被选中时通知

	public CalendarMonthView(Context context, String yearMonth, List<Object> appointList) {
		super(context);
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		TextView title = new TextView(context);
		title.setText(yearMonth);
		title.setTextSize(16);
		title.setGravity(Gravity.CENTER);
		title.setPadding(0, (int) (10 * density), 0, (int) (10 * density));
		addView(title);

		Calendar calendar = Calendar.getInstance();
		try {
			// yearMonth must match yyyy年MM月. Parsing sets the calendar to the first day of that
			// month; a string that does not parse throws IllegalArgumentException.
			calendar.setTime(new SimpleDateFormat("yyyy年MM月").parse(yearMonth));
		} catch (ParseException e) {
			throw new IllegalArgumentException(yearMonth);
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Sunday is 1 in Calendar, so blank counts the empty cells before day 1. A month starting
		// on Wednesday (4) gets 3; with 30 days that makes 33 cells, so five rows, the last filled
		// with two blanks.
		int blank = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		LinearLayout row = null;
		for (int i = 0; i < blank + days; i++) {
			if (i % 7 == 0) {
				row = new LinearLayout(context);
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * density)));
			}
			LayoutParams cellParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
			if (i < blank) {
				row.addView(new TextView(context), cellParams);
				continue;
			}
			// Cell i holds day i - blank + 1; setting it on the same calendar keeps the parsed
			// year and month.
			calendar.set(Calendar.DAY_OF_MONTH, i - blank + 1);
			String date = sdf.format(calendar.getTime());
			List<MAppointNumCull> day = new ArrayList<MAppointNumCull>();
			// Each entry is cast to MAppointNum and scanned again for every day. A day can match
			// several sources; a day with none gets an empty list.
			for (Object o : appointList) {
				MAppointNum num = (MAppointNum) o;
				if (date.equals(num.date)) {
					MAppointNumCull cull = new MAppointNumCull();
					cull.culledId = num.culledId;
					cull.culledIdExcel = num.culledIdExcel;
					cull.num = num.num;
					day.add(cull);
				}
			}
			row.addView(new CalendarCellView(context, date, i - blank + 1, day), cellParams);
		}
		// The last week is filled up so its days keep the same width.
		while (row != null && row.getChildCount() < 7) {
			row.addView(new TextView(context), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}
}
