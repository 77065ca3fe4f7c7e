package com.dortalin.android.pillreminder.free;

import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

import com.dortalin.android.pillreminder.free.adapter.SimpleCursorAdapterPatientList;
import com.dortalin.android.pillreminder.free.add.AddPatient;
import com.dortalin.android.pillreminder.free.db.Patient;

/**
 * Lists all patients, name and age, sorted by the default order. Taps open AddPatient on the row.
 */
public class PatientsList extends RecordsList {

	public PatientsList() {
		// Name fills text1 and heads the context menu; age fills text2. Taps use the default
		// viewIntent, which opens AddPatient.
		super(R.string.patients, Patient.CONTENT_URI, Patient.DEFAULT_SORT_ORDER, AddPatient.class, Patient.NAME, Patient.AGE);
	}

	@Override
	protected SimpleCursorAdapter createAdapter(Cursor cursor, String[] dataColumns, int[] viewIDs) {
		return new SimpleCursorAdapterPatientList(this, R.layout.list, cursor, dataColumns, viewIDs);
	}
}
