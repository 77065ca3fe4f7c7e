/*
 * Drives the appointment screens through Robolectric against the real DBProvider, seeding rows
 * through the application ContentResolver and reaching each dialog with
 * ShadowDialog.getLatestDialog. Because of that lookup, every dialog must be opened right before
 * it is read. The add test takes one form from a rejected blank title through patient and doctor
 * picks, the date and time dialog, a rejected notice and a save, then pauses the screen to check
 * the alarm. The list test follows one seeded row through tap, edit and delete.
 */
package com.dortalin.android.pillreminder.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dortalin.android.pillreminder.free.add.AddAppointment;
import com.dortalin.android.pillreminder.free.add.AddDoctor;
import com.dortalin.android.pillreminder.free.add.AddPatient;
import com.dortalin.android.pillreminder.free.db.Appointments;
import com.dortalin.android.pillreminder.free.db.DateSerializer;
import com.dortalin.android.pillreminder.free.db.Doctor;
import com.dortalin.android.pillreminder.free.db.Patient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Appointments: AddAppointment with its patient and doctor pickers and its date and time dialog, and
 * AppointmentsList's rows, add button, tap, and long-press edit and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentTest {

	/**
	 * SHOWN is the text the screens are expected to render for WHEN, both in the date and time
	 * field and in the list row.
	 */
	static final long WHEN = 1904308200000L; // Mon 2030-05-06 14:30 UTC
	static final String SHOWN = "Mon, 6 May 2030 2:30 PM";

	Application app = RuntimeEnvironment.getApplication();
	ContentResolver cr = app.getContentResolver();

	/**
	 * Inserts a row with one text column and returns the id that ContentUris.parseId reads off the
	 * returned URI.
	 */
	long insert(android.net.Uri uri, String key, String value) {
		ContentValues v = new ContentValues();
		v.put(key, value);
		return ContentUris.parseId(cr.insert(uri, v));
	}

	Cursor appointments() {
		// Moves to the first row so callers can read columns at once. With no rows getCount is 0,
		// and callers check that before reading.
		Cursor c = cr.query(Appointments.CONTENT_URI, null, null, null, null);
		c.moveToFirst();
		return c;
	}

	/** Opens a picker by clicking field and taps its row at position; returns the popup. */
	Dialog pick(View field, int position) {
		field.performClick();
		// The picker opened by the click is the newest dialog, so this lookup must come straight
		// after performClick.
		Dialog popup = ShadowDialog.getLatestDialog();
		ListView list = popup.findViewById(R.id.list);
		// Without populateItems the ListView has no child views, and getChildAt(position) would
		// return null.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		return popup;
	}

	@Test
	public void addWithPickersDateAndNotice() {
		// Ann goes in first and is expected as the default patient. Bob and Dr B sit at picker
		// position 1, and their ids are kept to check the saved row.
		insert(Patient.CONTENT_URI, Patient.NAME, "Ann");
		long bob = insert(Patient.CONTENT_URI, Patient.NAME, "Bob");
		insert(Doctor.CONTENT_URI, Doctor.NAME, "Dr A");
		long drB = insert(Doctor.CONTENT_URI, Doctor.NAME, "Dr B");
		ActivityController<AddAppointment> controller = Robolectric.buildActivity(AddAppointment.class).setup();
		AddAppointment a = controller.get();
		EditText label = a.findViewById(R.id.label);
		TextView patient = a.findViewById(R.id.patient), doctor = a.findViewById(R.id.doctor);
		assertEquals("Ann", patient.getText().toString());

		// an empty title saves nothing
		label.setText("  ");
		// icon2 is the save button. A title of only spaces is refused with a toast, nothing is
		// inserted and the screen stays open.
		a.findViewById(R.id.icon2).performClick();
		assertEquals(app.getString(R.string.appointment_name_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(0, appointments().getCount());
		assertFalse(a.isFinishing());

		// Picking a row closes the popup and writes the picked name into the field.
		Dialog popup = pick(patient, 1);
		assertFalse(popup.isShowing());
		assertEquals("Bob", patient.getText().toString());
		popup.findViewById(R.id.icon2).performClick();
		assertEquals(AddPatient.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		pick(doctor, 1).findViewById(R.id.icon2).performClick();
		assertEquals("Dr B", doctor.getText().toString());
		assertEquals(AddDoctor.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.VISIBLE, a.findViewById(R.id.back).getVisibility()); // the pickers hide only their own back

		TextView dateTime = a.findViewById(R.id.date_time);
		dateTime.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		dateTime.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		DatePicker date = d.findViewById(R.id.datePicker1);
		TimePicker time = d.findViewById(R.id.timePicker1);
		// The month is zero-based, so 4 is May: 6 May 2030.
		date.updateDate(2030, 4, 6);
		// show_time and show_date swap which picker is visible. The values set in each survive the
		// swap, and both reach the field on OK.
		d.findViewById(R.id.show_time).performClick();
		assertEquals(View.GONE, date.getVisibility());
		time.setHour(14);
		time.setMinute(30);
		d.findViewById(R.id.show_date).performClick();
		assertEquals(View.GONE, time.getVisibility());
		d.findViewById(R.id.ok).performClick();
		assertFalse(d.isShowing());
		assertEquals(SHOWN, dateTime.getText().toString());

		// The padded title is trimmed on save, as the stored "Checkup" below shows.
		label.setText(" Checkup ");
		((EditText) a.findViewById(R.id.notify_before)).setText("99999999999");
		// An eleven-digit notice is refused with invalid_number and the screen stays open, so the
		// save that follows is the only insert.
		a.findViewById(R.id.icon2).performClick();
		assertEquals(app.getString(R.string.invalid_number), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		((EditText) a.findViewById(R.id.notify_before)).setText("30");
		a.findViewById(R.id.icon2).performClick();
		assertEquals(app.getString(R.string.appointment_added), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		Cursor c = appointments();
		assertEquals(1, c.getCount());
		assertEquals("Checkup", c.getString(c.getColumnIndex(Appointments.TITLE)));
		assertEquals(bob, c.getLong(c.getColumnIndex(Appointments.PATIENT_ID)));
		assertEquals(drB, c.getLong(c.getColumnIndex(Appointments.DOCTOR_ID)));
		assertEquals(WHEN, c.getLong(c.getColumnIndex(Appointments.DATE_AND_TIME)));
		// REMINDER is DATE_AND_TIME minus the notice in minutes: 1904308200000 - 30 * 60000 =
		// 1904306400000, which is 14:00 on the same day.
		assertEquals(WHEN - 30 * 60000, c.getLong(c.getColumnIndex(Appointments.REMINDER)));
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, shadowOf(app).getBroadcastIntents().get(0).getAction());

		// leaving the screen sets the alarm at the reminder's time of day, 14:00
		controller.pause();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// DateSerializer turns the trigger time back into hours and minutes, and 14 * 60 = 840
		// minutes into the day.
		DateSerializer alarm = new DateSerializer(shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
		assertEquals(14 * 60, alarm.getHours() * 60 + alarm.getMinutes());
	}

	/** Long-presses the row at position and picks the context menu item titled item. */
	void contextMenu(ListView lv, int position, String item) {
		// The long press opens the context menu as an AlertDialog, whose list holds the item
		// titles.
		lv.getChildAt(position).performLongClick();
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getCount(); i++) {
			// Titles are compared exactly. If none matches, nothing is clicked and the caller's
			// later checks fail.
			if (item.equals(items.getItemAtPosition(i).toString())) {
				items.performItemClick(null, i, i);
			}
		}
	}

	@Test
	public void listTapEditAndDelete() {
		ContentValues v = new ContentValues();
		v.put(Appointments.TITLE, "Dentist");
		v.put(Appointments.DATE_AND_TIME, WHEN);
		v.put(Appointments.NOTIFY_BEFORE, 0);
		long id = ContentUris.parseId(cr.insert(Appointments.CONTENT_URI, v));
		AppointmentsList list = Robolectric.buildActivity(AppointmentsList.class).setup().get();
		ListView lv = list.findViewById(android.R.id.list);
		shadowOf(lv).populateItems();
		View row = lv.getChildAt(0);
		assertEquals("Dentist", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals(SHOWN, ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
		list.findViewById(R.id.icon2).performClick();
		assertEquals(AddAppointment.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// Tapping a row passes its id to the started screen as a string extra under _id.
		lv.performItemClick(row, 0, id);
		assertEquals("" + id, shadowOf(list).getNextStartedActivity().getStringExtra("_id"));

		contextMenu(lv, 0, "Edit");
		// AddAppointment is built from the intent that Edit started, and it loads the saved title
		// and time from it.
		AddAppointment a = Robolectric.buildActivity(AddAppointment.class, shadowOf(list).getNextStartedActivity()).setup().get();
		EditText label = a.findViewById(R.id.label);
		assertEquals("Dentist", label.getText().toString());
		assertEquals(SHOWN, ((TextView) a.findViewById(R.id.date_time)).getText().toString());
		label.setText("Dentist again");
		((EditText) a.findViewById(R.id.notify_before)).setText("15");
		// With an id present, saving updates the same row instead of adding one, so the count
		// stays 1.
		a.findViewById(R.id.icon2).performClick();
		assertEquals(app.getString(R.string.appointment_updated), ShadowToast.getTextOfLatestToast());
		Cursor c = appointments();
		assertEquals(1, c.getCount());
		assertEquals("Dentist again", c.getString(c.getColumnIndex(Appointments.TITLE)));
		assertEquals(WHEN, c.getLong(c.getColumnIndex(Appointments.DATE_AND_TIME)));
		// The reminder is recomputed from the unchanged time: WHEN - 15 * 60000.
		assertEquals(WHEN - 15 * 60000, c.getLong(c.getColumnIndex(Appointments.REMINDER)));

		contextMenu(lv, 0, "Delete");
		// Idling the main looper runs the tasks queued on it, so the list shows the deletion
		// before its count is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, appointments().getCount());
		assertEquals(0, lv.getCount());
	}
}
