/*
 * Converts between dates, millisecond timestamps and strings with SimpleDateFormat, and derives
 * week values: the Monday and Sunday of a date's week, a Monday-based week number and Chinese
 * weekday names. Each method builds its own formatter or Calendar per call, so calls share no
 * state. Several methods replace a null format with "yyyyMMdd,HH:mm" or "yyyy-MM-dd". The GMT+8
 * formatters work in that zone; the rest use the device default zone. Parse failures are rethrown
 * as RuntimeException, except in getTimetoLong and getTimetoFormat, which print the stack trace
 * and fall back to the current time.
 */
package com.evvivio.bus.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 时间工具类
 * 
 */
public abstract class DateUtils {

	/**
	 * 获取当前时间串
	 * 
	 * @return
	 */
	public static String getCurrtDoneTimeString() {
		try {
			Date date = new Date();
			// Produces a 14-digit string in the device zone, e.g. 20160519143005 for 2016-05-19
			// 14:30:05.
			SimpleDateFormat dateFm = new SimpleDateFormat("yyyyMMddHHmmss");
			return dateFm.format(date);
		} catch (Exception e) {
			throw new RuntimeException("时间转换错误!", e);
		}
	}

	/**
	 * 转成字符串形式的日期，如“20160519”
	 * 
	 * @param pattern
	 * @return
	 */
	public static String getCurrtDoneTimeString(String pattern) {
		try {
			Date date = new Date();
			SimpleDateFormat dateFm = new SimpleDateFormat(pattern);
			return dateFm.format(date);
		} catch (Exception e) {
			throw new RuntimeException("时间转换错误!", e);
		}
	}

	/**
	 * 两个日期的大小
	 * 
	 * @param timeDate
	 *            当前设置的日期
	 * @param currentTimeDate
	 *            当前的日期
	 * @return
	 */
	public static boolean compareTimeString(String timeDate,
			String currentTimeDate, String format) {
		try {
			if (format == null) {
				format = "yyyyMMdd,HH:mm";
			}
			SimpleDateFormat dateFm = new SimpleDateFormat(format);
			Date date = dateFm.parse(timeDate);
			Date currentDate = dateFm.parse(currentTimeDate);
			// True only when timeDate is strictly earlier; equal instants give false. Both strings
			// must match the same pattern or the wrapped ParseException is thrown.
			return date.before(currentDate);
		} catch (Exception e) {
			throw new RuntimeException("时间转换错误!", e);
		}
	}

	/**
	 * 相隔的天数
	 * 
	 * @param timeDate
	 * @param currentTimeDate
	 * @param format
	 * @return
	 */
	public static int getDays(String timeDate, String currentTimeDate,
			String format) {
		try {
			if (format == null) {
				format = "yyyyMMdd,HH:mm";
			}
			SimpleDateFormat dateFm = new SimpleDateFormat(format);
			Date d1 = dateFm.parse(timeDate);// 定义起始日期
			Date d2 = dateFm.parse(currentTimeDate);// 定义结束日期

			Calendar cal = Calendar.getInstance();
			cal.setTime(d1);
			long time1 = cal.getTimeInMillis();

			cal.setTime(d2);
			long time2 = cal.getTimeInMillis();

			// A partial day is rounded up. For example, 20160519,08:00 to 20160520,09:00 is
			// 90,000,000 ms: 1 full day plus a remainder, so the result is 2. An exact multiple of
			// 86,400,000 ms returns the plain quotient. When the end is earlier, division
			// truncates toward zero, so a gap of -25 hours gives -1 + 1 = 0.
			long between_days = (time2 - time1) / (1000 * 3600 * 24);
			if ((time2 - time1) % (1000 * 3600 * 24) == 0) {
				between_days = (time2 - time1) / (1000 * 3600 * 24);
			} else {
				between_days = (time2 - time1) / (1000 * 3600 * 24) + 1;
			}

			// The long goes through its decimal string; a count outside int range makes parseInt
			// throw, and the catch below wraps that.
			return Integer.parseInt(String.valueOf(between_days));
		} catch (Exception e) {
			throw new RuntimeException("时间转换错误!", e);
		}
	}

	/**
	 * 格式化字符串日期，缺省为yyyy-MM-dd格式
	 * 
	 * @param string
	 * @param format
	 * @return
	 */
	public static Date formatStringToDateWithNull(String string, String format) {

		// The no-argument formatter starts with the locale's default pattern; applyPattern
		// replaces it before use. Input is read as GMT+8 whatever the device zone is.
		SimpleDateFormat dateFormat = new SimpleDateFormat();
		// 设置转换的格式
		if (format != null) {
			dateFormat.applyPattern(format);
		} else {
			dateFormat.applyPattern("yyyy-MM-dd");
		}
		// 设置时区
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		Date d = null;
		try {
			// DateFormat.parse reads from the start and may ignore trailing text, so
			// "2016-05-19xyz" with the default pattern still yields that day.
			d = dateFormat.parse(string);
		} catch (ParseException e) {
			throw new RuntimeException("时间转换错误!", e);
		}
		return d;
	}

	/**
	 * 格式化日期，缺省为yyyy-MM-dd格式
	 * 
	 * @param date
	 * @param format
	 * @return
	 */
	public static String formatDateToStringWithNull(Date date, String format) {

		SimpleDateFormat dateFormat = new SimpleDateFormat();

		// 设置时区
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));

		// 设置转换的格式
		if (format != null) {
			dateFormat.applyPattern(format);
		} else {
			dateFormat.applyPattern("yyyy-MM-dd");
		}
		String string = dateFormat.format(date);
		return string;
	}

	/**
	 * 格式化当前日期，缺省为yyyy-MM-dd格式
	 * 
	 * @param format
	 * @return
	 */
	public static String formatDateToStringWithNull(String format) {

		SimpleDateFormat dateFormat = new SimpleDateFormat();

		// 设置时区
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));

		// 设置转换的格式
		if (format != null) {
			dateFormat.applyPattern(format);
		} else {
			dateFormat.applyPattern("yyyy-MM-dd");
		}
		String string = dateFormat.format(new Date());
		return string;
	}

	/**
	 * @description 获取本周一日期
	 * @param date
	 * @param format
	 * @return
	 */
	public static String getThisWeekMon(Date date, String format) {

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so day is 0 for Sunday and 1 to 6 for
		// Monday to Saturday.
		int day = cal.get(Calendar.DAY_OF_WEEK) - 1;
		// 得到当前日期和所在周的第一天的差距天数
		if (Calendar.SUNDAY == cal.get(Calendar.DAY_OF_WEEK)) {
			cal.add(Calendar.DATE, -day - 6);
		} else {
			cal.add(Calendar.DATE, -day + 1);
		}

		SimpleDateFormat dateFormat = new SimpleDateFormat();
		// 设置时区
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		// 设置转换的格式
		if (format != null) {
			dateFormat.applyPattern(format);
		} else {
			dateFormat.applyPattern("yyyy-MM-dd");
		}

		return dateFormat.format(cal.getTime());
	}

	/**
	 * 获取本周一日期
	 * 
	 * @param format
	 * @return
	 */
	public static String getThisWeekMon(String format) {
		return getThisWeekMon(new Date(), format);
	}

	/**
	 * 获取本周日日期
	 * 
	 * @param date
	 * @param format
	 * @return
	 */
	public static String getThisWeekSun(Date date, String format) {

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int day = cal.get(Calendar.DAY_OF_WEEK) - 1;
		// 得到当前日期和所在周的第一天的差距天数
		if (Calendar.SUNDAY == cal.get(Calendar.DAY_OF_WEEK)) {
			cal.add(Calendar.DATE, -day);
		} else {
			cal.add(Calendar.DATE, 6 - day + 1);
		}

		SimpleDateFormat dateFormat = new SimpleDateFormat();
		// 设置时区
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		// 设置转换的格式
		if (format != null) {
			dateFormat.applyPattern(format);
		} else {
			dateFormat.applyPattern("yyyy-MM-dd");
		}

		return dateFormat.format(cal.getTime());
	}

	/**
	 * 获取本周日日期
	 * 
	 * @param format
	 * @return
	 */
	public static String getThisWeekSun(String format) {
		return getThisWeekSun(new Date(), format);
	}
	
    /** 
     * 获取当前日期属于第几周 
     * @param date
     * @return
     */
    public static int getWeekNumber(Date date) {
        final Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
        // WEEK_OF_YEAR follows the default locale's first day of week. Taking 1 off on Sunday
        // moves Sunday into the week of the preceding Monday, so a Sunday in week 1 can yield 0.
        int wn = calendar.get(Calendar.WEEK_OF_YEAR);
        if(Calendar.SUNDAY==calendar.get(Calendar.DAY_OF_WEEK)){
        	wn--;
        }

        return wn;
    }
    /** 
     * 获取当前日期属于第几周 
     * @return
     */
    public static int getWeekNumber() {
        return getWeekNumber(new Date());
    }
    /**
     * 将Long型时间转换成DateTime
     * @param time
     * @return
     */
    public static String getLongTime(long time) {
    	Date date = new Date(time);
    	  // Formats in the device default zone, unlike the GMT+8 formatters above.
    	  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(date);
      
    }
    /**
     * 转换时间为指定格式
     * @param time 时间
     * @param format 格式
     * @return  string
     */
    public static String getLongTime(long time,String format) {
    	Date date = new Date(time);
    	SimpleDateFormat dateFormat = new SimpleDateFormat(format);
    	return dateFormat.format(date);
    }
    /**
     * 转换时间为毫秒  yyyy-MM-dd HH:mm:ss
     * @param time
     * @return
     */
    public static long getTimetoLong(String time) {
        Calendar c = Calendar.getInstance(); 
        try { 
            // On a ParseException the Calendar keeps its initial value, so the current time in
            // milliseconds is returned instead of an error.
            c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time)); 
        }catch(ParseException e){ 
            e.printStackTrace(); 
        }
        return c.getTimeInMillis();
    }
	/**
	 * 将 yyyyMMdd,HH:mm 格式的时间转换为 MM月dd日
	 * @param time 时间
	 * @return  String
	 */
    public static String getTimetoFormat(String time) {
        Calendar c = Calendar.getInstance(); 
        try { 
            // If parsing fails, the current month and day are returned. The input is the date
            // picker's "YYYYMMDD,hh:mm", the default pattern of compareTimeString.
            c.setTime(new SimpleDateFormat("yyyyMMdd,HH:mm").parse(time)); 
        }catch(ParseException e){ 
            e.printStackTrace(); 
        }
        // Month and day keep their leading zeros, e.g. 20160509,08:00 becomes 05月09日.
        SimpleDateFormat s = new SimpleDateFormat("MM月dd日"); 
        return  s.format(c.getTime());
    }
    /**
     * 通过毫秒返回星期
     * @param milliseconds
     * @return  String
     */
    public static String getCurrentWeekOfMonth(long milliseconds) {
        // Works out the weekday of the instant in the device zone. Sunday is written 星期天, matching
        // int2Weekday.
        Calendar calendar = Calendar.getInstance();// 获得日历
        calendar.setTimeInMillis(milliseconds);
        String strWeek = "";
		int dw = calendar.get(Calendar.DAY_OF_WEEK);
		if (dw == Calendar.SUNDAY) {
			strWeek = "星期天";
		} else if (dw == Calendar.MONDAY) {
			strWeek = "星期一";
		} else if (dw == Calendar.TUESDAY) {
			strWeek = "星期二";
		} else if (dw == Calendar.WEDNESDAY) {
			strWeek = "星期三";
		} else if (dw == Calendar.THURSDAY) {
			strWeek = "星期四";
		} else if (dw == Calendar.FRIDAY) {
			strWeek = "星期五";
		} else if (dw == Calendar.SATURDAY) {
			strWeek = "星期六";
		}
        return strWeek;
    }
    /**
     * 从今天起90天的日期列表，形如“M月d日	星期X”
     * @return
     */
	public static String[] getDays(){
		// Index 0 is today; each later index moves the one Calendar forward a day, so Calendar.add
		// handles month and year rollover.
		String[] days = new String[90];
		Date date=new Date();
		Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        for(int i=0;i<days.length;i++){
        	if(i!=0){
        		cal.add(Calendar.DATE, 1);
        	}
        	
            int weekday=cal.get(Calendar.DAY_OF_WEEK);  
    		String strWeek = "";
    		if (weekday == Calendar.SUNDAY){
    			strWeek = "星期天";
    		} else if (weekday == Calendar.MONDAY) {
    			strWeek = "星期一";
    		} else if (weekday == Calendar.TUESDAY) {
    			strWeek = "星期二";
    		} else if (weekday == Calendar.WEDNESDAY) {
    			strWeek = "星期三";
    		} else if (weekday == Calendar.THURSDAY) {
    			strWeek = "星期四";
    		} else if (weekday == Calendar.FRIDAY) {
    			strWeek = "星期五";
    		} else if (weekday == Calendar.SATURDAY) {
    			strWeek = "星期六";
    		}
    		// Calendar months are zero-based, hence +1. Numbers have no padding and a tab
    		// separates date and weekday, e.g. "5月9日\t星期一".
    		days[i]=(cal.get(Calendar.MONTH) + 1)+"月"
    		+cal.get(Calendar.DAY_OF_MONTH)+"日"+"\t"+strWeek;
        }
		return days;		
	}

    /**
     * 将数字（1为周一，7为周日）转换为星期名称
     * @param week
     * @return
     */
    public static String int2Weekday(String week) {
        String strWeek = "";
        // Non-numeric input makes Integer.valueOf throw NumberFormatException; numbers outside 1
        // to 7 return the empty string.
        int weekday=Integer.valueOf(week);
		if (weekday== 1) {
			strWeek = "星期一";
		} else if (weekday == 2) {
			strWeek = "星期二";
		} else if (weekday== 3) {
			strWeek = "星期三";
		} else if (weekday == 4) {
			strWeek = "星期四";
		} else if (weekday== 5) {
			strWeek = "星期五";
		} else if (weekday == 6) {
			strWeek = "星期六";
		} else if (weekday == 7) {
			strWeek = "星期天";
		}
        return strWeek;
    }
    
}
