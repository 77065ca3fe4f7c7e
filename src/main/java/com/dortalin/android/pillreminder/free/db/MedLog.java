package com.dortalin.android.pillreminder.free.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * One scheduled dose and what became of it. STATUS is 1 taken, 2 missed, 3 skipped.
 */
public final class MedLog implements BaseColumns {

	public static final Uri CONTENT_URI = Uri.parse("content://" + DBProvider.AUTHORITY + "/medlog");

	public static final String PATIENT_ID = "patient_id";
	/**
	 * Patient and prescription names are stored beside their ids, so med log rows can show them
	 * without reading the other tables.
	 */
	public static final String PATIENT_NAME = "patient_name";
	public static final String PRESCRIPTION_ID = "prescription_id";
	public static final String PRESCRIPTION_NAME = "prescription_name";
	public static final String PRESCRIPTION_REMINDER_ID = "prescription_reminder_id";
	public static final String STATUS = "status";
	public static final String TAKEN_DOSAGE = "taken_dosage";
	public static final String TAKEN_DATE = "taken_date";
	/**
	 * Epoch milliseconds of when the dose was due. The default order sorts on it.
	 */
	public static final String SCHEDULED_DATE = "scheduled_date";
	public static final String MEDICINE_TYPE = "medicine_type";
	public static final String HOW_DO_YOU_FEEL = "how_do_you_feel";
	public static final String NOTE = "note";
	public static final String EXTRA_ONE = "extra_one";
	public static final String EXTRA_TWO = "extra_two";
	public static final String EXTRA_THREE = "extra_three";
	public static final String CREATED_DATE = "created_date";

	/**
	 * In the order the doses were due, as the calendar's day and month lists read.
	 */
	public static final String DEFAULT_SORT_ORDER = SCHEDULED_DATE + " ASC";
}
