/*
 * Names the content URI and column keys for vital reading rows. Each row is tied to a patient by
 * PATIENT_ID and sorted newest first by DATE unless a caller gives another order.
 */
package com.dortalin.android.pillreminder.free.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * One set of vital readings for a patient.
 */
public final class Vital implements BaseColumns {

	/**
	 * Resolves under DBProvider.AUTHORITY at path vital.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + DBProvider.AUTHORITY + "/vital");

	public static final String DATE = "date";
	/**
	 * Deleting the patient row with this id through DBProvider also deletes that patient's vital
	 * rows.
	 */
	public static final String PATIENT_ID = "patient_id";
	public static final String PATIENT_NAME = "patient_name";
	public static final String PART_OF_DAY = "part_of_day";
	public static final String EXERCISE = "exercise";
	public static final String PULSE = "pulse";
	public static final String TEMP = "temperature";
	public static final String WEIGHT = "weight";
	public static final String GLUCOSE = "glucose";
	public static final String HBA1C = "hba1c";
	public static final String PAIN = "pain";
	/**
	 * A blood pressure reading is split across BP_NUMERATOR and BP_DENOMINATOR.
	 */
	public static final String BP_NUMERATOR = "bp_numerator";
	public static final String BP_DENOMINATOR = "bp_denominator";
	public static final String OXYGEN = "oxygen";
	public static final String NOTE = "note";
	public static final String EXTRA_ONE = "extra_one";
	public static final String EXTRA_TWO = "extra_two";
	public static final String EXTRA_THREE = "extra_three";
	public static final String CREATED_DATE = "created_date";

	/**
	 * Newest reading first.
	 */
	public static final String DEFAULT_SORT_ORDER = DATE + " DESC";
}
