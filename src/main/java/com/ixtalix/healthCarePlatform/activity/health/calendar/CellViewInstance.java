/*
 * Keeps one static selected calendar cell, so selecting a cell unchecks the one selected before;
 * clearInstance resets both fields.
 */
package com.ixtalix.healthCarePlatform.activity.health.calendar;

/**
 * Description:只能选择一天
 */
public class CellViewInstance {

	private static boolean canBeChosen;
	private static CalendarCellView cellView;

	public static CalendarCellView getCellView() {
		return cellView;
	}

	/**
	 * cv must be non-null; canBeChosen ends up true only when no cell was selected before this
	 * call.
	 */
	public static void setCellView(CalendarCellView cv) {
		if (cellView == null) {
			canBeChosen = true;
		} else {
			cellView.setUnChecked();
			canBeChosen = false;
		}
		cellView = cv;
		cellView.setChecked();
	}

	public static boolean isCanBeChosen() {
		return canBeChosen;
	}

	public static void clearInstance(){
		cellView = null;
		canBeChosen = false;
	}

}
