package com.dortalin.android.pillreminder.free.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * A free text note with its date.
 */
public final class Note implements BaseColumns {

	public static final Uri CONTENT_URI = Uri.parse("content://" + DBProvider.AUTHORITY + "/notes");

	/**
	 * The default order sorts on this column, largest value first.
	 */
	public static final String DATE = "date";
	public static final String NOTE = "note";
	public static final String CREATED_DATE = "created_date";

	/**
	 * Newest note first.
	 */
	public static final String DEFAULT_SORT_ORDER = DATE + " DESC";
}
