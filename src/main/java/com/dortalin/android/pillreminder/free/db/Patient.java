package com.dortalin.android.pillreminder.free.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * A patient. DBProvider seeds one named "Me".
 */
public final class Patient implements BaseColumns {

	public static final Uri CONTENT_URI = Uri.parse("content://" + DBProvider.AUTHORITY + "/patient");

	public static final String NAME = "name";
	/**
	 * Shown in text2 of the patient list and the patient pickers.
	 */
	public static final String AGE = "age";
	public static final String EXTRA_ONE = "extra_one";
	public static final String EXTRA_TWO = "extra_two";
	public static final String EXTRA_THREE = "extra_three";
	public static final String EXTRA_FOUR = "extra_four";

	/**
	 * By name; the first row is the patient a new entry starts with.
	 */
	public static final String DEFAULT_SORT_ORDER = NAME + " ASC";
}
