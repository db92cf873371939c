package com.wellaza.apzone.singleting.model.setting;

import java.util.List;

/**
 * The repeat days of the alarm as one int (preference repeat_week_days): bit i is set when row i
 * of R.array.repeat_list is chosen, e.g. rows 0 and 2 give 5.
 */
public final class DaysOfWeek {

	public static int getRepeatDays(List<WeekDay> days) {
		int value = 0;
		if (days != null) {
			for (int i = 0; i < days.size(); i++) {
				if (days.get(i).isSelected()) {
					// The bit follows the row position, so reordering repeat_list changes stored
					// values. Past 31 rows the shift wraps.
					value |= 1 << i;
				}
			}
		}
		return value;
	}

	public static boolean isSet(int days, int day) {
		// day is the 0-based row index, as in getRepeatDays.
		return (days & (1 << day)) != 0;
	}
}
