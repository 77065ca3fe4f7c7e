/*
 * Names the content URI and column keys for prescription detail rows, one set per prescription
 * tied by PRESCRIPTION_ID, with _ID from BaseColumns. Callers build ContentValues and queries
 * against these keys through DBProvider.
 */
package com.dortalin.android.pillreminder.free.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Details of a prescription, linked to it by PRESCRIPTION_ID.
 */
public final class PrescriptionDetails implements BaseColumns {

	/**
	 * Resolves under DBProvider.AUTHORITY at path pres_details. DBProvider rejects an insert here
	 * when the ContentValues are empty.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + DBProvider.AUTHORITY + "/pres_details");

	public static final String PRESCRIPTION_ID = "prescription_id";
	public static final String MEDICATION_ALIAS = "medication_alias";
	public static final String PRESCRIPTION_NUMBER = "prescription_number";
	public static final String PRESCRIPTION_DATE = "prescription_date";
	public static final String INSTRUCTIONS = "instructions";
	public static final String REASON = "reason";
	public static final String DESCRIPTION = "description";
	public static final String SIDE_EFFECTS = "side_effects";
	public static final String REACTIONS = "reactions";
	public static final String TAKE_WITH = "take_with";
	/**
	 * Deleting the linked doctor through DBProvider resets this to 0, and deleting the linked
	 * pharmacy does the same for PHARMACY_ID.
	 */
	public static final String DOCTOR_ID = "doctor_id";
	public static final String PHARMACY_ID = "pharmacy_id";
	public static final String QUANTITY = "quantity";
	public static final String AMOUNT = "amount";
	public static final String EXTRA_ONE = "extra_one";
	public static final String EXTRA_TWO = "extra_two";
	public static final String EXTRA_THREE = "extra_three";
	public static final String EXTRA_FOUR = "extra_four";
}
