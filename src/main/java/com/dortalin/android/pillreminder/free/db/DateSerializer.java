package com.dortalin.android.pillreminder.free.db;

import java.util.Calendar;
import java.util.Locale;

/**
 * A point in time, stored in the tables as epoch milliseconds, in the default time zone. Months
 * are 0-based as in java.util.Calendar.
 */
public class DateSerializer {

	/**
	 * Uses the default time zone and locale. Every getter and setter works on this one instance.
	 */
	private final Calendar calendar = Calendar.getInstance();

	/**
	 * Now, to the minute: seconds and milliseconds are zeroed, so a reminder stored for this
	 * minute equals it exactly.
	 */
	public DateSerializer() {
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	public DateSerializer(long serializedDate) {
		calendar.setTimeInMillis(serializedDate);
	}

	public DateSerializer(int year, int month, int day, int hours, int minutes) {
		// clear() zeroes seconds and milliseconds, so equal arguments give equal serialized
		// values. month is 0-based, so 2 means March.
		calendar.clear();
		calendar.set(year, month, day, hours, minutes);
	}

	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}

	public int getMonth() {
		return calendar.get(Calendar.MONTH);
	}

	public int getDay() {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public int getHours() {
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public int getMinutes() {
		return calendar.get(Calendar.MINUTE);
	}

	/**
	 * Other fields stay as they are. Calendar is lenient by default, so an out-of-range value
	 * rolls over: hours 25 gives 1 AM the next day.
	 */
	public void setHours(int hours) {
		calendar.set(Calendar.HOUR_OF_DAY, hours);
	}

	public void setMinutes(int minutes) {
		calendar.set(Calendar.MINUTE, minutes);
	}

	/**
	 * The short English day name, e.g. "Mon".
	 */
	public String getDayOfWeek() {
		return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.ENGLISH);
	}

	public long getSerializedDate() {
		return calendar.getTimeInMillis();
	}
}
