/*
 * Seeds rows in several tables, checks the patient, prescription, log and appointment boxes on
 * Export, and answers the document picker with a temporary file so the written HTML can be
 * searched. Rows with missing fields show how empty values are written, and the unchecked notes
 * section shows what is left out.
 */
package com.dortalin.android.pillreminder.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;

import com.dortalin.android.pillreminder.free.db.Appointments;
import com.dortalin.android.pillreminder.free.db.DateSerializer;
import com.dortalin.android.pillreminder.free.db.Doctor;
import com.dortalin.android.pillreminder.free.db.MedLog;
import com.dortalin.android.pillreminder.free.db.Note;
import com.dortalin.android.pillreminder.free.db.Patient;
import com.dortalin.android.pillreminder.free.db.Prescription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {

	/**
	 * Values are sent as text through toString, so a null value throws NullPointerException. pairs
	 * must alternate key and value.
	 */
	private static void insert(Uri uri, Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2)
			values.put((String) pairs[i], pairs[i + 1].toString());
		RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
	}

	@Test
	public void exportWritesOnlyCheckedSections() throws Exception {
		// Month 2 is March, counting from zero: 7 March 2024 at 09:00, a Thursday, used as every
		// date in the seeded rows.
		long march7 = new DateSerializer(2024, 2, 7, 9, 0).getSerializedDate();
		insert(Patient.CONTENT_URI, Patient.NAME, "Ann", Patient.AGE, 40);
		insert(Prescription.CONTENT_URI, Prescription.PRESCRIPTION_NAME, "Aspirin", Prescription.PATIENT_ID, 1, Prescription.PATIENT_NAME, "Ann",
				Prescription.START_DATE, march7, Prescription.END_DATE, march7, Prescription.SCHEDULE_PATTERN, 1,
				Prescription.MEDICINE_TYPE, "Tablet", Prescription.INTERVAL, 1);
		// logged by the alarm: no feeling, no note
		insert(MedLog.CONTENT_URI, MedLog.PATIENT_ID, 1, MedLog.PRESCRIPTION_NAME, "Aspirin", MedLog.PATIENT_NAME, "Ann",
				MedLog.SCHEDULED_DATE, march7, MedLog.STATUS, 2);
		// This note must be left out because the notes box is never checked, so "Notes" must not
		// appear.
		insert(Note.CONTENT_URI, Note.NOTE, "left out", Note.DATE, march7);
		insert(Doctor.CONTENT_URI, Doctor.NAME, "Dr Lee");
		// saved with no patient and no doctor chosen
		insert(Appointments.CONTENT_URI, Appointments.TITLE, "Checkup", Appointments.PATIENT_ID, 0, Appointments.DOCTOR_ID, 0,
				Appointments.DATE_AND_TIME, march7, Appointments.NOTIFY_BEFORE, 0, Appointments.NOTE, "");

		Export export = Robolectric.setupActivity(Export.class);
		for (int id : new int[] { R.id.patients, R.id.prescription, R.id.medlog, R.id.appointment })
			((CheckBox) export.findViewById(id)).setChecked(true);
		// icon2 starts the export by asking for a file through ACTION_CREATE_DOCUMENT instead of
		// writing at once.
		export.findViewById(R.id.icon2).performClick();

		Intent picker = shadowOf(export).getNextStartedActivity();
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
		assertEquals("text/html", picker.getType());
		File picked = File.createTempFile("export", ".html");
		// Returning RESULT_OK with a file URI is what makes Export write, and the test then reads
		// that file back as UTF-8.
		shadowOf(export).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		String html = new String(Files.readAllBytes(picked.toPath()), "UTF-8");
		assertTrue(html, html.contains("<tr><td>Ann</td><td>40</td></tr>"));
		// START_DATE and END_DATE print as dates, and SCHEDULE_PATTERN 1 with INTERVAL 1 are
		// expected as Days and 1.
		assertTrue(html, html.contains("<tr><td>Aspirin</td><td>Ann</td><td>Thu, 7 Mar 2024</td><td>Thu, 7 Mar 2024</td><td>Tablet</td><td>Days</td><td>1</td>"));
		assertTrue(html, html.contains("<td>Missed</td><td></td><td></td><td></td><td></td></tr>"));
		// PATIENT_ID and DOCTOR_ID of 0 give two empty cells before the date and time.
		assertTrue(html, html.contains("<tr><td>Checkup</td><td></td><td></td><td>Thu, 7 Mar 2024 9:00 AM</td>"));
		// No missing field may print as the word null.
		assertFalse(html, html.contains("null"));
		assertFalse(html, html.contains("Notes"));
		assertTrue(html, html.endsWith("</body></html>"));
	}
}
