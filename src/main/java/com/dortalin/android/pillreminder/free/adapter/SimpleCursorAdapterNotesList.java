package com.dortalin.android.pillreminder.free.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dortalin.android.pillreminder.free.Preferences;
import com.dortalin.android.pillreminder.free.R;
import com.dortalin.android.pillreminder.free.db.DateSerializer;

/**
 * Rows of a note and its CREATED_DATE for NotesList; AppointmentsList uses it for the title and
 * DATE_AND_TIME. The date column holds a serialized long and shows in the user's date and time
 * format, e.g. "Thu, 7 Mar 2024 9:05 PM".
 */
public class SimpleCursorAdapterNotesList extends SimpleCursorAdapter {
	/** The view that shows the date column; SimpleCursorAdapterVitalList moves it to text1. */
	int dateView = android.R.id.text2;

	/**
	 * The callers pass the whole list screen (R.layout.list) as layout, so each row uses
	 * R.layout.note_list_item instead; from fills its text1 and text2.
	 */
	public SimpleCursorAdapterNotesList(Context context, int layout, Cursor c, String[] from, int[] to) {
		// The layout argument is ignored. To change the row layout, edit this class rather than
		// the caller.
		super(context, R.layout.note_list_item, c, from, to);
	}

	@Override
	public void setViewText(TextView v, String text) {
		// Only the view named by dateView is reformatted; every other column passes through
		// unchanged.
		if (v.getId() == dateView) {
			// The text must be a long written in digits. A null or non-numeric value throws
			// NumberFormatException.
			DateSerializer date = new DateSerializer(Long.parseLong(text));
			// The month is zero-based here and one-based in getFormattedDate.
			text = Preferences.getFormattedDate(mContext, date.getYear(), date.getMonth() + 1, date.getDay())
					+ " " + Preferences.getFormattedTime(mContext, date.getHours(), date.getMinutes());
		}
		super.setViewText(v, text);
	}
}
