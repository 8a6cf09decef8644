// Stand-in for the datetime.DateTime helper (a mutable date and time over java.util.Calendar).
package datetime;

import java.util.Calendar;

/** A point in time in the default time zone; the mutators change this object in place. */
public class DateTime {

    private final Calendar calendar = Calendar.getInstance();

    /** Now. */
    public DateTime() {
    }

    /** The given epoch milliseconds. */
    public DateTime(long timeInMillis) {
        calendar.setTimeInMillis(timeInMillis);
    }

    public long getTimeInMillis() {
        return calendar.getTimeInMillis();
    }

    /** Epoch milliseconds, the value the long constructor takes. */
    public long getDateTimeStamp() {
        return calendar.getTimeInMillis();
    }

    public void addHour(int hours) {
        calendar.add(Calendar.HOUR_OF_DAY, hours);
    }

    public void addDay(int days) {
        calendar.add(Calendar.DAY_OF_MONTH, days);
    }

    /** Hour of the day, 0 to 23. */
    public void setHour(int hour) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
    }

    public void setMinute(int minute) {
        calendar.set(Calendar.MINUTE, minute);
    }

    public void setSecond(int second) {
        calendar.set(Calendar.SECOND, second);
    }

    public void setMillisecond(int millisecond) {
        calendar.set(Calendar.MILLISECOND, millisecond);
    }

    /** Hour of the day, 0 to 23. */
    public int getHour() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return calendar.get(Calendar.MINUTE);
    }

    /**
     * Formats with YYYY (year), MM (month), DD (day), hh (hour, 0-23) and mm (minute), each
     * zero-padded; other characters are copied. "YYYYMMDD,hh:mm" gives e.g. "20240320,08:30".
     */
    public String toString(String format) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < format.length()) {
            if (format.startsWith("YYYY", i)) {
                sb.append(pad(calendar.get(Calendar.YEAR), 4));
                i += 4;
            } else if (format.startsWith("MM", i)) {
                sb.append(pad(calendar.get(Calendar.MONTH) + 1, 2));
                i += 2;
            } else if (format.startsWith("DD", i)) {
                sb.append(pad(calendar.get(Calendar.DAY_OF_MONTH), 2));
                i += 2;
            } else if (format.startsWith("hh", i)) {
                sb.append(pad(calendar.get(Calendar.HOUR_OF_DAY), 2));
                i += 2;
            } else if (format.startsWith("mm", i)) {
                sb.append(pad(calendar.get(Calendar.MINUTE), 2));
                i += 2;
            } else {
                sb.append(format.charAt(i));
                i++;
            }
        }
        return sb.toString();
    }

    private static String pad(int value, int width) {
        String s = String.valueOf(value);
        while (s.length() < width) {
            s = "0" + s;
        }
        return s;
    }
}
