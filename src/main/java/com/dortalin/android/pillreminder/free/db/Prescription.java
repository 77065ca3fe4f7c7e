/*
 * Names the prescription table's content URI under DBProvider's authority, plus its column names;
 * BaseColumns adds the _ID key. Each row stores PATIENT_NAME beside PATIENT_ID, as MedLog rows
 * also do.
 */
package com.dortalin.android.pillreminder.free.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * A prescription: the medicine, its patient, the course dates and the schedule pattern.
 */
public final class Prescription implements BaseColumns {

	/**
	 * Queries on this URI reach DBProvider only while AUTHORITY matches the authority that
	 * provider is registered under.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + DBProvider.AUTHORITY + "/prescription");

	public static final String PRESCRIPTION_NAME = "prescription_name";
	public static final String PATIENT_ID = "patient_id";
	public static final String PATIENT_NAME = "patient_name";
	public static final String START_DATE = "start_date";
	public static final String END_DATE = "end_date";
	public static final String SCHEDULE_PATTERN = "schedule_pattern";
	public static final String MEDICINE_TYPE = "medicine_type";
	public static final String INTERVAL = "interval";
	public static final String BEFORE_AFTER_FOOD = "before_after_food";
	public static final String REASON = "reason";
	public static final String EXTRA_THREE = "extra_three";
	public static final String EXTRA_FOUR = "extra_four";
	public static final String CREATED_DATE = "created_date";

	/**
	 * By name, as the prescription list shows them.
	 */
	public static final String DEFAULT_SORT_ORDER = PRESCRIPTION_NAME + " ASC";
}
