package com.dortalin.android.pillreminder.free.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

import com.dortalin.android.pillreminder.free.R;

/**
 * Rows of name and age for PatientsList and the patient pickers of AddAppointment, AddVital and
 * AddPrescription.
 */
public class SimpleCursorAdapterPatientList extends SimpleCursorAdapter {

	/**
	 * The callers pass the whole list screen (R.layout.list) as layout, so each row uses
	 * R.layout.list_item instead; from fills its text1 and text2.
	 */
	public SimpleCursorAdapterPatientList(Context context, int layout, Cursor c, String[] from, int[] to) {
		// The layout argument is ignored. To change the row layout, edit this class rather than
		// the caller.
		super(context, R.layout.list_item, c, from, to);
	}
}
