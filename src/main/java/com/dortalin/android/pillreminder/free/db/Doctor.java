package com.dortalin.android.pillreminder.free.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * A doctor contact. TIMING is stored as "H:M-H:M".
 */
public final class Doctor implements BaseColumns {

	/**
	 * The table URI under DBProvider.AUTHORITY. A row's URI appends its _id.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + DBProvider.AUTHORITY + "/doctor");

	public static final String NAME = "name";
	/**
	 * Shown beside the name by SimpleCursorAdapterDoctorList.
	 */
	public static final String SPECIALITY = "speciality";
	public static final String PHONE = "phone";
	public static final String FAX = "fax";
	public static final String EMAIL = "email";
	public static final String WEBSITE = "website";
	public static final String ADDRESS = "address";
	public static final String NOTE = "note";
	public static final String TIMING = "timing";
	public static final String EXTRA_ONE = "extra_one";
	public static final String EXTRA_TWO = "extra_two";
	public static final String EXTRA_THREE = "extra_three";
	public static final String CREATED_DATE = "created_date";

	/**
	 * By name; the first row is the doctor a new appointment starts with.
	 */
	public static final String DEFAULT_SORT_ORDER = NAME + " ASC";
}
