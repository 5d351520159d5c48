package com.ixtalix.healthCarePlatform.activity.health.calendar;

import com.ixtalix.healthCarePlatform.model.MAppointNumCull;

import java.util.List;

/**
 * Passes a picked day up the calendar: calendar is the day as yyyy-MM-dd, day its bookable
 * sources and isLeave the number of places left.
 */
public interface CellClickObserver {

	void onDataChanged(String calendar, List<MAppointNumCull> day, int isLeave);

	void onDataRowChanged(String calendar, List<MAppointNumCull> day, int isLeave);

	void onDataMonthChanged(String calendar, List<MAppointNumCull> day, int isLeave);

	void onDataCustomChanged(String calendar, List<MAppointNumCull> day, int isLeave);
}
