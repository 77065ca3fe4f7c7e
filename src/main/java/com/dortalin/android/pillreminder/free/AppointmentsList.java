package com.dortalin.android.pillreminder.free;

import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

import com.dortalin.android.pillreminder.free.adapter.SimpleCursorAdapterNotesList;
import com.dortalin.android.pillreminder.free.add.AddAppointment;
import com.dortalin.android.pillreminder.free.db.Appointments;

/**
 * Lists all appointments, title and date, sorted by the default order. Taps open AddAppointment on
 * the row.
 */
public class AppointmentsList extends RecordsList {

	public AppointmentsList() {
		// Title fills text1 and heads the context menu; the appointment's date and time fills
		// text2. A tap uses the default viewIntent, which opens AddAppointment.
		super(R.string.appointments, Appointments.CONTENT_URI, Appointments.DEFAULT_SORT_ORDER, AddAppointment.class,
				Appointments.TITLE, Appointments.DATE_AND_TIME);
	}

	/** SimpleCursorAdapterNotesList shows DATE_AND_TIME as a date and time like a note's CREATED_DATE. */
	@Override
	protected SimpleCursorAdapter createAdapter(Cursor cursor, String[] dataColumns, int[] viewIDs) {
		return new SimpleCursorAdapterNotesList(this, R.layout.list, cursor, dataColumns, viewIDs);
	}
}
