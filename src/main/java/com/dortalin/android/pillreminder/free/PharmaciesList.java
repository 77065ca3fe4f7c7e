/*
 * Plugs the pharmacy table into RecordsList. The constructor passes the title, content URI, name
 * order, add screen, and the NAME and PHONE columns shown on each row. A tap opens ContactView
 * through viewIntent, while the context menu's edit still opens AddPharmacy.
 */
package com.dortalin.android.pillreminder.free;

import android.content.Intent;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.widget.SimpleCursorAdapter;

import com.dortalin.android.pillreminder.free.adapter.SimpleCursorAdapterDoctorList;
import com.dortalin.android.pillreminder.free.add.AddPharmacy;
import com.dortalin.android.pillreminder.free.db.Pharmacy;

/**
 * Lists all pharmacies, name and phone, sorted by the default order. Taps open ContactView.
 */
public class PharmaciesList extends RecordsList {

	public PharmaciesList() {
		super(R.string.pharmacies, Pharmacy.CONTENT_URI, Pharmacy.DEFAULT_SORT_ORDER, AddPharmacy.class, Pharmacy.NAME, Pharmacy.PHONE);
	}

	/** The row's look is shared with DoctorsList. */
	@Override
	protected SimpleCursorAdapter createAdapter(Cursor cursor, String[] dataColumns, int[] viewIDs) {
		return new SimpleCursorAdapterDoctorList(this, R.layout.list, cursor, dataColumns, viewIDs);
	}

	@Override
	protected Intent viewIntent(long id) {
		Intent intent = new Intent(getBaseContext(), ContactView.class);
		// CONTACT_TYPE tells ContactView which table the id belongs to; the id goes as a string,
		// as in editIntent.
		intent.putExtra(Utils.CONTACT_TYPE, Utils.CONTACT_TYPE_PHARMACY);
		intent.putExtra(BaseColumns._ID, ""+id);
		return intent;
	}
}
