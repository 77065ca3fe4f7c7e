package com.dortalin.android.pillreminder.free.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

import com.dortalin.android.pillreminder.free.R;

/**
 * Rows of name and speciality for DoctorsList and the doctor picker of AddAppointment;
 * PharmaciesList uses it for name and phone.
 */
public class SimpleCursorAdapterDoctorList extends SimpleCursorAdapter {

	/**
	 * The callers pass the whole list screen (R.layout.list) as layout, so each row uses
	 * R.layout.list_item instead; from fills its text1 and text2.
	 */
	public SimpleCursorAdapterDoctorList(Context context, int layout, Cursor c, String[] from, int[] to) {
		// The layout argument is ignored. To change the row layout, edit this class rather than
		// the caller.
		super(context, R.layout.list_item, c, from, to);
	}
}
