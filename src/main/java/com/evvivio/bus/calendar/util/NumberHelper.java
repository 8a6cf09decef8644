/*
 * Formats an int to at least two digits with leading zeros, e.g. 7 gives "07" and 123 stays "123".
 */
package com.evvivio.bus.calendar.util;

import java.text.DecimalFormat;

public class NumberHelper {

	/**
	 * 左边补二个0
	 */
	public static String LeftPad_Tow_Zero(int number) {
		DecimalFormat formater = new DecimalFormat("00");
		return formater.format(number);
	}
}
