package com.dortalin.android.pillreminder.free.adapter;

import android.content.Context;
import android.database.Cursor;

/**
 * Rows of a vital's DATE and part of day for VitalsList; the date is formatted as in
 * SimpleCursorAdapterNotesList, but in text1.
 */
public class SimpleCursorAdapterVitalList extends SimpleCursorAdapterNotesList {

	public SimpleCursorAdapterVitalList(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		// This is set after super and before any row binds, so text2 then shows as plain text.
		dateView = android.R.id.text1;
	}
}
