package com.dortalin.android.pillreminder.free.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * One dose time of a prescription. NEXT_REMINDER holds the next time it is due, in ms.
 */
public final class PrescriptionReminder implements BaseColumns {

	public static final Uri CONTENT_URI = Uri.parse("content://" + DBProvider.AUTHORITY + "/pres_reminder");

	/**
	 * A reminder whose PRESCRIPTION_ID matches no prescription is left off the home list. Deleting
	 * the owning patient removes these rows.
	 */
	public static final String PRESCRIPTION_ID = "prescription_id";
	public static final String REMINDER_HOURS = "reminder_hours";
	public static final String REMINDER_MINUTES = "reminder_minutes";
	public static final String DAY = "day";
	public static final String DOSAGE = "dosage";
	/**
	 * Epoch milliseconds. Main lists a dose as today's when this falls later today, for example
	 * 23:59 local time.
	 */
	public static final String NEXT_REMINDER = "next_reminder";
	public static final String IS_ALARM_ON = "is_alarm_on";
	public static final String EXTRA_ONE = "extra_one";
	public static final String EXTRA_TWO = "extra_two";
	public static final String EXTRA_THREE = "extra_three";
	public static final String EXTRA_FOUR = "extra_four";

	/**
	 * Soonest first: Utils.setAlarm takes the first row as the closest reminder.
	 */
	public static final String DEFAULT_SORT_ORDER = NEXT_REMINDER + " ASC";
}
