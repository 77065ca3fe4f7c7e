/*
 * Exercises the people screens by following the intents that the app's own taps start. tap(),
 * tapRow() and contextMenu() return the next started intent, and open() builds the activity it
 * names, so each step acts on the screen the app chose. Stored rows are checked with count() on
 * the application's content resolver, and some tests seed rows with values(). One patient named Me
 * is already stored before any test inserts, and the patient counts allow for it.
 */
package com.dortalin.android.pillreminder.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortalin.android.pillreminder.free.add.AddDoctor;
import com.dortalin.android.pillreminder.free.add.AddPatient;
import com.dortalin.android.pillreminder.free.add.AddPharmacy;
import com.dortalin.android.pillreminder.free.db.Appointments;
import com.dortalin.android.pillreminder.free.db.Doctor;
import com.dortalin.android.pillreminder.free.db.MedLog;
import com.dortalin.android.pillreminder.free.db.Patient;
import com.dortalin.android.pillreminder.free.db.Pharmacy;
import com.dortalin.android.pillreminder.free.db.Prescription;
import com.dortalin.android.pillreminder.free.db.PrescriptionDetails;
import com.dortalin.android.pillreminder.free.db.PrescriptionReminder;
import com.dortalin.android.pillreminder.free.db.Vital;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Patients, doctors and pharmacies: their lists, ContactView and the add/edit screens, driven by taps.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {
	ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

	@Test
	public void patientAddAndEdit() throws Exception {
		PatientsList list = open(PatientsList.class);
		// Tapping icon2 on a list starts its add screen, and open() builds that screen from the
		// started intent.
		AddPatient add = open(tap(list, R.id.icon2));
		type(add, R.id.name, "Ann");
		type(add, R.id.age, "42");
		tap(add, R.id.icon2);
		assertToast(R.string.patient_added);
		assertTrue(add.isFinishing());

		list = open(PatientsList.class); // rows sort by name: Ann, Me
		// Tapping the first row opens AddPatient with Ann's row loaded, as the stored age shows.
		add = open(tapRow(list, 0));
		assertEquals("42", text(add, R.id.age));
		type(add, R.id.name, "Anna");
		tap(add, R.id.icon2);
		assertToast(R.string.patient_updated);
		// There are still two patients and only one named Anna aged 42, so the edit updated Ann's
		// row in place instead of adding a new one.
		assertEquals(2, count(Patient.CONTENT_URI, null));
		assertEquals(1, count(Patient.CONTENT_URI, Patient.NAME + "=? AND " + Patient.AGE + "=42", "Anna"));
	}

	@Test
	public void deletingPatientFromListRemovesItsRows() throws Exception {
		// Ann gets one row in each dependent table. The details and reminder rows link to her only
		// through her prescription's id.
		long ann = ContentUris.parseId(cr.insert(Patient.CONTENT_URI, values(Patient.NAME, "Ann")));
		long rx = ContentUris.parseId(cr.insert(Prescription.CONTENT_URI, values(Prescription.PATIENT_ID, ann)));
		cr.insert(PrescriptionDetails.CONTENT_URI, values(PrescriptionDetails.PRESCRIPTION_ID, rx));
		cr.insert(PrescriptionReminder.CONTENT_URI, values(PrescriptionReminder.PRESCRIPTION_ID, rx));
		cr.insert(Appointments.CONTENT_URI, values(Appointments.TITLE, "Visit", Appointments.PATIENT_ID, ann));
		cr.insert(MedLog.CONTENT_URI, values(MedLog.PATIENT_ID, ann));
		cr.insert(MedLog.CONTENT_URI, values(MedLog.PATIENT_ID, 1)); // "Me" keeps this one
		cr.insert(Vital.CONTENT_URI, values(Vital.PATIENT_ID, ann));

		contextMenu(open(PatientsList.class), 0, 1); // Ann, Delete
		assertEquals(1, count(Patient.CONTENT_URI, null));
		assertEquals(1, count(MedLog.CONTENT_URI, null));
		// Tables linked to Ann only through the prescription are emptied too, so the delete
		// follows prescription ids as well. The URI is the failure message, which names the table
		// that kept rows.
		for (Uri uri : new Uri[] { Prescription.CONTENT_URI, PrescriptionDetails.CONTENT_URI,
				PrescriptionReminder.CONTENT_URI, Appointments.CONTENT_URI, Vital.CONTENT_URI })
			assertEquals(uri.toString(), 0, count(uri, null));
	}

	@Test
	public void emptyNameAndBadEmailSaveNothing() throws Exception {
		tap(open(AddPatient.class), R.id.icon2);
		assertToast(R.string.patient_name_empty);
		// The doctor and pharmacy screens give the same empty-name toast, both refuse bob@mail,
		// and both stay open so the entry can be corrected.
		for (Class<? extends Activity> screen : java.util.List.of(AddDoctor.class, AddPharmacy.class)) {
			Activity add = open(screen);
			tap(add, R.id.icon2);
			assertToast(R.string.doctor_name_empty);
			type(add, R.id.name, "Bob");
			type(add, R.id.email, "bob@mail");
			tap(add, R.id.icon2);
			assertToast(R.string.invalid_email);
			assertFalse(add.isFinishing());
		}
		// Only the Me patient remains, and neither the doctor nor the pharmacy table gained a row.
		assertEquals(1, count(Patient.CONTENT_URI, null));
		assertEquals(0, count(Doctor.CONTENT_URI, null) + count(Pharmacy.CONTENT_URI, null));
	}

	@Test
	public void doctorAddViewEditAndDelete() throws Exception {
		DoctorsList list = open(DoctorsList.class);
		AddDoctor add = open(tap(list, R.id.icon2));
		type(add, R.id.name, "Dr Lee");
		type(add, R.id.speciality, "GP");
		type(add, R.id.phone, "5551234");
		type(add, R.id.email, "lee@clinic.org");
		type(add, R.id.website, "http://clinic.org");
		// Each time field opens a TimePickerDialog, which pickTime() sets and confirms.
		tap(add, R.id.start_time);
		pickTime(8, 30);
		tap(add, R.id.end_time);
		pickTime(17, 5);
		// The picked 17:05 is shown in 12-hour form.
		assertEquals("5:05 PM", text(add, R.id.end_time));
		tap(add, R.id.icon2);
		assertToast(R.string.doctor_added);

		list = open(DoctorsList.class);
		ContactView view = open(tapRow(list, 0));
		assertEquals("GP", text(view, R.id.speciality));
		assertEquals("8:30 AM", text(view, R.id.start_time));
		assertEquals("5:05 PM", text(view, R.id.end_time));
		Intent dial = tap(view, R.id.phone);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5551234", dial.getDataString());
		// The email tap starts an intent that carries the ACTION_SEND intent in its EXTRA_INTENT
		// extra, so the send intent is read from there.
		Intent mail = tap(view, R.id.email).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("lee@clinic.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		Intent web = tap(view, R.id.website);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://clinic.org", web.getDataString());

		// icon1 on ContactView starts the doctor's edit screen, which loads the stored hours.
		add = open(tap(view, R.id.icon1));
		assertEquals("8:30 AM", text(add, R.id.start_time));
		type(add, R.id.name, "Dr Li");
		tap(add, R.id.icon2);
		assertToast(R.string.doctor_updated);
		// Timing is stored as start and end in 24-hour hours and minutes, joined by a dash, with
		// unpadded minutes: 17:05 becomes 17:5.
		assertEquals(1, count(Doctor.CONTENT_URI, Doctor.NAME + "=? AND " + Doctor.TIMING + "=?", "Dr Li", "8:30-17:5"));

		// icon2 on ContactView deletes the doctor and closes the view.
		tap(view, R.id.icon2);
		assertTrue(view.isFinishing());
		assertEquals(0, count(Doctor.CONTENT_URI, null));

		// a doctor stored with no timing shows the default hours
		ContentValues noTiming = new ContentValues();
		noTiming.put(Doctor.NAME, "Dr Ng");
		cr.insert(Doctor.CONTENT_URI, noTiming);
		// With no timing stored, both ContactView and the edit screen fall back to 9:00 AM.
		view = open(tapRow(open(DoctorsList.class), 0));
		assertEquals("9:00 AM", text(view, R.id.start_time));
		assertEquals("9:00 AM", text(open(tap(view, R.id.icon1)), R.id.start_time));
	}

	@Test
	public void pharmacyAddViewEditAndDelete() throws Exception {
		PharmaciesList list = open(PharmaciesList.class);
		AddPharmacy add = open(tap(list, R.id.icon2));
		// Pharmacies have no hours, so the add screen hides the timing row, and ContactView later
		// hides both speciality and timing.
		assertEquals(View.GONE, add.findViewById(R.id.timing_row).getVisibility());
		type(add, R.id.name, "Corner");
		type(add, R.id.phone, "5550000");
		tap(add, R.id.icon2);
		assertToast(R.string.pharmacy_added);

		list = open(PharmaciesList.class);
		ContactView view = open(tapRow(list, 0));
		assertEquals("5550000", text(view, R.id.phone));
		assertEquals(View.GONE, view.findViewById(R.id.speciality_row).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.timing_row).getVisibility());

		add = open(contextMenu(list, 0, 0)); // Edit
		type(add, R.id.name, "Corner Shop");
		tap(add, R.id.icon2);
		assertToast(R.string.pharmacy_updated);
		assertEquals(1, count(Pharmacy.CONTENT_URI, Pharmacy.NAME + "=?", "Corner Shop"));

		// The delete uses the same list instance as the edit, after the edit screen has closed.
		contextMenu(list, 0, 1); // Delete
		assertEquals(0, count(Pharmacy.CONTENT_URI, null));
	}

	static <T extends Activity> T open(Class<T> screen) throws Exception {
		// Wraps the class in an explicit intent, so both ways of opening a screen go through the
		// same builder.
		return open(new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/** Starts the activity that the intent names, as the host would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws Exception {
		// The class is loaded from the intent's component, so an intent without one cannot be
		// opened. The unchecked cast holds only if the caller's T matches that class. setup()
		// takes the activity through creation to resumed and visible.
		Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Clicks the view and returns the activity it started, if any. */
	static Intent tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Idling lets the click's queued work run before the started activity is read. The result
		// is null when the click started none.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(screen).getNextStartedActivity();
	}

	static Intent tapRow(Activity screen, int row) {
		// Clicks by position through the ListView's shadow, without idling afterwards.
		shadowOf((ListView) screen.findViewById(android.R.id.list)).performItemClick(row);
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Long-presses a row of the list and picks an item of its context menu (0 Edit, 1 Delete). */
	static Intent contextMenu(Activity screen, int row, int item) {
		ListView list = screen.findViewById(android.R.id.list);
		// row is a child index, so it must be a row that has been laid out.
		list.getChildAt(row).performLongClick();
		// The long-press shows the menu as the latest dialog. Idling after the pick lets the
		// chosen action finish before the next intent is read.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(screen).getNextStartedActivity();
	}

	static void pickTime(int hour, int minute) {
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// updateTime sets the picker, and the positive button passes that time to the screen's
		// listener, as a user confirming would.
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static void assertToast(int id) {
		assertEquals(RuntimeEnvironment.getApplication().getString(id), ShadowToast.getTextOfLatestToast());
	}

	static ContentValues values(Object... pairs) {
		ContentValues values = new ContentValues();
		// pairs alternate a column name and a value. Each value is stored as its String.valueOf
		// text, and an odd count throws on the missing last value.
		for (int i = 0; i < pairs.length; i += 2)
			values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		return values;
	}

	int count(Uri uri, String where, String... args) {
		// A null where counts every row, and try-with-resources closes the cursor on every return.
		try (Cursor c = cr.query(uri, null, where, args, null)) {
			return c.getCount();
		}
	}
}
