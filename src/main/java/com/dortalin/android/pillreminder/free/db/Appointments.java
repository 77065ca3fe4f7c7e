package com.dortalin.android.pillreminder.free.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * An appointment. REMINDER is the time to notify, in ms.
 */
public final class Appointments implements BaseColumns {

	/**
	 * Rows are read and written through DBProvider at this URI. The lists append a row's _id to it
	 * for that row.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + DBProvider.AUTHORITY + "/appointment");

	public static final String TITLE = "title";
	public static final String PATIENT_ID = "patient_id";
	public static final String DOCTOR_ID = "doctor_id";
	/**
	 * Epoch milliseconds, as made by DateSerializer. AppointmentsList sorts by it and shows it as
	 * a date and time.
	 */
	public static final String DATE_AND_TIME = "date_and_time";
	public static final String NOTIFY_BEFORE = "notify_before";
	public static final String NOTE = "note";
	public static final String REMINDER = "reminder";
	public static final String EXTRA_ONE = "extra_one";
	public static final String EXTRA_TWO = "extra_two";
	public static final String EXTRA_THREE = "extra_three";
	public static final String CREATED_DATE = "created_date";

	/**
	 * In date order.
	 */
	public static final String DEFAULT_SORT_ORDER = DATE_AND_TIME + " ASC";

	/**
	 * Soonest reminder first: Utils.setAlarm takes the first row as the closest.
	 */
	public static final String REMINDER_SORT_ORDER = REMINDER + " ASC";
}
