/*
 * Builds the appointment calendar from per-day booking counts and checks what it draws and what it
 * reports when days are tapped. The view lays out three months; each month's children after the
 * first are rows of cells labelled with the day number and either the places left or a full mark.
 * Taps reach the static CustomCalendarView.observer. The selected cell is held by
 * CellViewInstance, which is static, so the test clears it before building the view.
 */
package com.ixtalix.healthCarePlatform.activity.health.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.model.MAppointNum;
import com.ixtalix.healthCarePlatform.model.MAppointNumCull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomCalendarViewTest {

	/**
	 * Collects one line per onDataCustomChanged call: the date, the first day entry's culled id
	 * and the isLeave value.
	 */
	private final List<String> reported = new ArrayList<String>();

	@Test
	public void showsThreeMonthsAndReportsTheOneBookableDayPicked() {
		// Starting from the 1st and adding one month gives next month's yyyy-MM- prefix. Days 10
		// to 12 of that month therefore fall in the second of the three months shown.
		Calendar next = Calendar.getInstance();
		next.set(Calendar.DAY_OF_MONTH, 1);
		next.add(Calendar.MONTH, 1);
		String month = new SimpleDateFormat("yyyy-MM-").format(next.getTime());
		List<Object> appointList = new ArrayList<Object>();
		appointList.add(num(month + "10", "c10", 3));
		appointList.add(num(month + "11", "c11", 0));
		appointList.add(num(month + "12", "c12", 2));

		// Static state the view uses is set before it is constructed: a screen width, an empty
		// selection, and the observer that receives taps.
		CalcendarCheckedActivity.screenWidth = 700;
		CellViewInstance.clearInstance();
		CustomCalendarView.observer = new CellClickObserver() {
			// Only the custom-change callback records anything; the other three stay empty, so the
			// report count reflects only this callback.
			public void onDataCustomChanged(String calendar, List<MAppointNumCull> day, int isLeave) {
				reported.add(calendar + " " + day.get(0).culledId + " " + isLeave);
			}
			public void onDataChanged(String calendar, List<MAppointNumCull> day, int isLeave) {}
			public void onDataRowChanged(String calendar, List<MAppointNumCull> day, int isLeave) {}
			public void onDataMonthChanged(String calendar, List<MAppointNumCull> day, int isLeave) {}
		};
		CustomCalendarView view = new CustomCalendarView(RuntimeEnvironment.getApplication(), appointList);

		LinearLayout months = (LinearLayout) view.findViewById(R.id.calendar_view_month_ll);
		assertEquals(3, months.getChildCount());
		ViewGroup nextMonth = (ViewGroup) months.getChildAt(1);
		// A day with places left shows 余 followed by the count, and a day with 0 shows 约满, so day
		// 11 is drawn as full.
		CalendarCellView day10 = cell(nextMonth, "10\n余3");
		CalendarCellView day11 = cell(nextMonth, "11\n约满");
		CalendarCellView day12 = cell(nextMonth, "12\n余2");

		// The full day does not handle the click, so performClick returns false and nothing is
		// reported. The two bookable taps give two reports, the last with day 12's date, id c12
		// and 2 in the last field.
		assertFalse(day11.performClick());
		day10.performClick();
		day12.performClick();

		assertEquals(2, reported.size());
		assertEquals(month + "12 c12 2", reported.get(1));
		// After the second tap the selection holder points at day 12, and day 10 is back to a
		// transparent background.
		assertEquals(day12, CellViewInstance.getCellView());
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) day10.getBackground()).getColor());
	}

	/**
	 * One day's entry: the date as yyyy-MM-dd, the id that the view hands back on a tap, and the
	 * number of places left.
	 */
	private static MAppointNum num(String date, String culledId, int n) {
		MAppointNum num = new MAppointNum();
		num.date = date;
		num.culledId = culledId;
		num.num = n;
		return num;
	}

	/**
	 * Scans every child of the month after the first for a cell whose text matches exactly, and
	 * fails the test with the wanted text if none does.
	 */
	private static CalendarCellView cell(ViewGroup month, String text) {
		for (int r = 1; r < month.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) month.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				if (text.equals(((android.widget.TextView) row.getChildAt(c)).getText().toString())) {
					return (CalendarCellView) row.getChildAt(c);
				}
			}
		}
		throw new AssertionError(text);
	}
}
