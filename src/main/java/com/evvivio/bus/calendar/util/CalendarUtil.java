package com.evvivio.bus.calendar.util;

import java.util.Date;

public class CalendarUtil {

	/**
	 * True when a is strictly later than b.
	 */
	public static boolean bigCompare(Date a, Date b) {
		return a.getTime() > b.getTime();
	}
}
