/*
 * Checks DBProvider through the application ContentResolver. Rows are inserted, queried, updated
 * and deleted by row URI, and the affected tables are then read back with values to see what the
 * provider changed elsewhere. Each test starts from newly created tables that already hold a
 * patient named Me. The last test checks DateSerializer's zero-based month and its rounding to the
 * minute.
 */
package com.dortalin.android.pillreminder.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dortalin.android.pillreminder.free.db.Appointments;
import com.dortalin.android.pillreminder.free.db.DateSerializer;
import com.dortalin.android.pillreminder.free.db.Doctor;
import com.dortalin.android.pillreminder.free.db.MedLog;
import com.dortalin.android.pillreminder.free.db.Note;
import com.dortalin.android.pillreminder.free.db.Patient;
import com.dortalin.android.pillreminder.free.db.Pharmacy;
import com.dortalin.android.pillreminder.free.db.Prescription;
import com.dortalin.android.pillreminder.free.db.PrescriptionDetails;
import com.dortalin.android.pillreminder.free.db.PrescriptionReminder;
import com.dortalin.android.pillreminder.free.db.Vital;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * DBProvider as the app reaches it: the application's ContentResolver on the registered authority.
 */
@RunWith(RobolectricTestRunner.class)
public class DBProviderTest {

	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

	/** Inserts key/value pairs (as text; numeric columns convert them) and returns the new row id. */
	static long insert(Uri uri, Object... kv) {
		// This is static so MainTest can import it, which is why it fetches the application
		// resolver itself instead of using the field. kv must alternate key and value, since an
		// odd length throws ArrayIndexOutOfBoundsException.
		ContentValues v = new ContentValues();
		for (int i = 0; i < kv.length; i += 2) {
			v.put((String) kv[i], String.valueOf(kv[i + 1]));
		}
		return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(uri, v));
	}

	/** The column's values, one per row, in insertion order. */
	private String values(Uri uri, String column) {
		// Ordering by _id gives insertion order. An empty table gives the empty string, which the
		// delete tests compare against.
		Cursor c = cr.query(uri, new String[] { column }, null, null, "_id");
		StringBuilder s = new StringBuilder();
		while (c.moveToNext()) {
			s.append(s.length() > 0 ? "," : "").append(c.getString(0));
		}
		c.close();
		return s.toString();
	}

	@Test
	public void insertsQueriesAndRequiresKeys() {
		long ann = insert(Patient.CONTENT_URI, Patient.NAME, "Ann", Patient.AGE, 40);
		Cursor c = cr.query(Patient.CONTENT_URI, null, Patient.AGE + " = ?", new String[] { "40" }, null);
		assertTrue(c.moveToFirst());
		assertEquals(ann, c.getLong(c.getColumnIndex(Patient._ID)));
		assertEquals("Ann", c.getString(c.getColumnIndex(Patient.NAME)));
		c.close();
		assertEquals("Me,Ann", values(Patient.CONTENT_URI, Patient.NAME)); // "Me" is seeded on creation
		for (Uri uri : new Uri[] { Patient.CONTENT_URI, Prescription.CONTENT_URI, PrescriptionDetails.CONTENT_URI,
				PrescriptionReminder.CONTENT_URI, Doctor.CONTENT_URI, Pharmacy.CONTENT_URI, Appointments.CONTENT_URI,
				MedLog.CONTENT_URI, Note.CONTENT_URI }) {
			// Each listed table refuses an insert with no values by throwing
			// IllegalArgumentException, and the URI string names the table that failed.
			assertThrows(uri.toString(), IllegalArgumentException.class, () -> cr.insert(uri, new ContentValues()));
		}
	}

	@Test
	public void renamesReachMedLogAndPrescriptions() {
		long ann = insert(Patient.CONTENT_URI, Patient.NAME, "Ann");
		// Names are stored again in Prescription and MedLog rows, so the renames below must be
		// carried into those copies.
		long pill = insert(Prescription.CONTENT_URI, Prescription.PATIENT_ID, ann, Prescription.PATIENT_NAME, "Ann",
				Prescription.PRESCRIPTION_NAME, "Aspirin");
		insert(MedLog.CONTENT_URI, MedLog.PATIENT_ID, ann, MedLog.PATIENT_NAME, "Ann", MedLog.PRESCRIPTION_ID, pill,
				MedLog.PRESCRIPTION_NAME, "Aspirin");
		// This second log row, for patient 1 and prescription 99, must keep its names, which shows
		// that the renames match by id only.
		insert(MedLog.CONTENT_URI, MedLog.PATIENT_ID, 1, MedLog.PATIENT_NAME, "Me", MedLog.PRESCRIPTION_ID, 99,
				MedLog.PRESCRIPTION_NAME, "Other");
		ContentValues v = new ContentValues();
		v.put(Patient.NAME, "Bea");
		assertEquals(1, cr.update(ContentUris.withAppendedId(Patient.CONTENT_URI, ann), v, null, null));
		v = new ContentValues();
		v.put(Prescription.PRESCRIPTION_NAME, "Ibuprofen");
		assertEquals(1, cr.update(ContentUris.withAppendedId(Prescription.CONTENT_URI, pill), v, null, null));
		// Ann's log row now reads Bea and Ibuprofen, while the other row still reads Me and Other.
		assertEquals("Bea,Me", values(MedLog.CONTENT_URI, MedLog.PATIENT_NAME));
		assertEquals("Ibuprofen,Other", values(MedLog.CONTENT_URI, MedLog.PRESCRIPTION_NAME));
		assertEquals("Bea", values(Prescription.CONTENT_URI, Prescription.PATIENT_NAME));
		assertEquals("Me,Bea", values(Patient.CONTENT_URI, Patient.NAME));
	}

	@Test
	public void deletingPatientRemovesItsRows() {
		long ann = insert(Patient.CONTENT_URI, Patient.NAME, "Ann");
		long pill = insert(Prescription.CONTENT_URI, Prescription.PATIENT_ID, ann);
		// Details and reminder rows hang off the prescription, not the patient, so their removal
		// shows the delete reaching through the prescription.
		insert(PrescriptionDetails.CONTENT_URI, PrescriptionDetails.PRESCRIPTION_ID, pill);
		insert(PrescriptionReminder.CONTENT_URI, PrescriptionReminder.PRESCRIPTION_ID, pill);
		insert(Appointments.CONTENT_URI, Appointments.TITLE, "Checkup", Appointments.PATIENT_ID, ann);
		insert(MedLog.CONTENT_URI, MedLog.PATIENT_ID, ann);
		// Ann's log row is removed while this row for patient 1 is kept, which leaves "1" as the
		// only PATIENT_ID.
		insert(MedLog.CONTENT_URI, MedLog.PATIENT_ID, 1);
		insert(Vital.CONTENT_URI, Vital.PATIENT_ID, ann);
		assertEquals(1, cr.delete(ContentUris.withAppendedId(Patient.CONTENT_URI, ann), null, null));
		// Each of these tables must end empty, and the message names any table that still holds a
		// row.
		for (Uri uri : new Uri[] { Prescription.CONTENT_URI, PrescriptionDetails.CONTENT_URI,
				PrescriptionReminder.CONTENT_URI, Appointments.CONTENT_URI, Vital.CONTENT_URI }) {
			assertEquals(uri.toString(), "", values(uri, "_id"));
		}
		assertEquals("1", values(MedLog.CONTENT_URI, MedLog.PATIENT_ID));
		assertEquals("Me", values(Patient.CONTENT_URI, Patient.NAME));
	}

	@Test
	public void deletingDoctorOrPharmacyResetsLinks() {
		long doctor = insert(Doctor.CONTENT_URI, Doctor.NAME, "Dr Lee");
		long pharmacy = insert(Pharmacy.CONTENT_URI, Pharmacy.NAME, "Corner");
		// PRESCRIPTION_ID 1 need not name a real prescription, since only the doctor and pharmacy
		// links are checked here.
		insert(PrescriptionDetails.CONTENT_URI, PrescriptionDetails.PRESCRIPTION_ID, 1,
				PrescriptionDetails.DOCTOR_ID, doctor, PrescriptionDetails.PHARMACY_ID, pharmacy);
		insert(Appointments.CONTENT_URI, Appointments.TITLE, "Checkup", Appointments.DOCTOR_ID, doctor);
		assertEquals(1, cr.delete(ContentUris.withAppendedId(Doctor.CONTENT_URI, doctor), null, null));
		assertEquals(1, cr.delete(ContentUris.withAppendedId(Pharmacy.CONTENT_URI, pharmacy), null, null));
		// The details row is kept with both links set to 0, while the appointment linked to the
		// deleted doctor is removed entirely.
		assertEquals("0", values(PrescriptionDetails.CONTENT_URI, PrescriptionDetails.DOCTOR_ID));
		assertEquals("0", values(PrescriptionDetails.CONTENT_URI, PrescriptionDetails.PHARMACY_ID));
		assertEquals("", values(Appointments.CONTENT_URI, "_id"));
	}

	@Test
	public void dateSerializerMonthIsZeroBasedToTheMinute() {
		// The month is zero-based, so 0 is January: 31 January 2024 at 09:05, a Wednesday.
		DateSerializer d = new DateSerializer(2024, 0, 31, 9, 5);
		// The serialized value equals GregorianCalendar's millis for the same fields, both in the
		// default time zone.
		assertEquals(new GregorianCalendar(2024, 0, 31, 9, 5).getTimeInMillis(), d.getSerializedDate());
		DateSerializer back = new DateSerializer(d.getSerializedDate());
		assertEquals("2024 0 31 9 5 Wed", back.getYear() + " " + back.getMonth() + " " + back.getDay() + " "
				+ back.getHours() + " " + back.getMinutes() + " " + back.getDayOfWeek());
		assertEquals("Jan", Utils.getMonthShortName(back.getMonth(), RuntimeEnvironment.getApplication()));
		long now = new DateSerializer().getSerializedDate();
		// The no-argument constructor drops seconds and milliseconds: the value divides evenly by
		// 60000 and lies less than a minute before now.
		assertEquals(0, now % 60000);
		assertTrue(System.currentTimeMillis() - now < 60000);
	}
}
