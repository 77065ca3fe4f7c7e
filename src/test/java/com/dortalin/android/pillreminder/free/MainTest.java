/*
 * Starts Main as the launcher would, against fresh tables, and checks what the home screen lists
 * and where its buttons lead. Rows come from DBProviderTest.insert, and started screens are read
 * one at a time off the shadow activity. Two tests cover launch dialogs: a saved password hides
 * content until the right one is entered, and a declined notification prompt is not shown again.
 */
package com.dortalin.android.pillreminder.free;

import static com.dortalin.android.pillreminder.free.DBProviderTest.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dortalin.android.pillreminder.free.add.AddPrescription;
import com.dortalin.android.pillreminder.free.db.Appointments;
import com.dortalin.android.pillreminder.free.db.DateSerializer;
import com.dortalin.android.pillreminder.free.db.Prescription;
import com.dortalin.android.pillreminder.free.db.PrescriptionReminder;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home screen (Main) as the launcher opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		// Runs after each test so that the zone shifted in the first test does not reach later
		// tests.
		TimeZone.setDefault(zone);
	}

	private static Main start() {
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String opened(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so repeated calls see each started
		// screen in turn.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void listsTodaysDoseAndAppointmentCount() {
		// The clock cannot be moved for java.util.Calendar, so the zone is: local time becomes about
		// noon, and 23:59 is later today whatever the hour in UTC.
		TimeZone.setDefault(new SimpleTimeZone((int) (12 - System.currentTimeMillis() / 3600000 % 24) * 3600000, "noon"));
		// For example, at 03:20 UTC the offset is (12 - 3) hours = +9h, so local time is 12:20. At
		// 20:20 UTC the offset is -8h, which also gives 12:20.
		DateSerializer now = new DateSerializer();
		// 23:59 on today's local date, used as the reminder time, the prescription's END_DATE and
		// the appointment's REMINDER.
		long late = new DateSerializer(now.getYear(), now.getMonth(), now.getDay(), 23, 59).getSerializedDate();
		long pill = insert(Prescription.CONTENT_URI, Prescription.PATIENT_ID, 1, Prescription.PATIENT_NAME, "Me",
				Prescription.PRESCRIPTION_NAME, "Aspirin", Prescription.MEDICINE_TYPE, "Tablet", Prescription.END_DATE, late);
		insert(PrescriptionReminder.CONTENT_URI, PrescriptionReminder.PRESCRIPTION_ID, pill,
				PrescriptionReminder.NEXT_REMINDER, late, PrescriptionReminder.DOSAGE, 2);
		insert(Appointments.CONTENT_URI, Appointments.TITLE, "Checkup", Appointments.REMINDER, late);
		// a reminder whose prescription is gone is left out
		insert(PrescriptionReminder.CONTENT_URI, PrescriptionReminder.PRESCRIPTION_ID, pill + 1,
				PrescriptionReminder.NEXT_REMINDER, late, PrescriptionReminder.DOSAGE, 1);
		Main main = start();
		ViewGroup list = main.findViewById(R.id.lv_list_layout);
		// Only the Aspirin reminder makes a row. The one that points at the missing prescription
		// pill + 1 is left out.
		assertEquals(1, list.getChildCount());
		// The row shows the reminder time, the prescription name, and the patient with the type
		// and DOSAGE 2 after a dash.
		assertEquals("11:59 PM Aspirin Patient : Me, Tablet - 2",
				text(list, R.id.time) + " " + text(list, R.id.prescription) + " " + text(list, R.id.patient));
		assertEquals(View.GONE, main.findViewById(R.id.ll_empty).getVisibility());
		// The appointment whose REMINDER falls later today is counted in appointment_count.
		assertEquals("1", text(main.getWindow().getDecorView(), R.id.appointment_count));
		assertEquals(View.VISIBLE, main.findViewById(R.id.appointment_count).getVisibility());
	}

	@Test
	public void emptyStateOpensAddPrescription() {
		Main main = start();
		View empty = main.findViewById(R.id.ll_empty);
		// With no reminders the empty-state view shows, and tapping it opens AddPrescription.
		assertEquals(View.VISIBLE, empty.getVisibility());
		empty.performClick();
		assertEquals(AddPrescription.class.getName(), opened(main));
	}

	@Test
	public void homeButtonsOpenEverySection() {
		Main main = start();
		// buttons and screens are parallel arrays: the button at index i must open the screen at
		// index i, and icon2 opens Preferences.
		int[] buttons = { R.id.btn_prescription, R.id.btn_medlog, R.id.btn_patients, R.id.btn_pharmacies,
				R.id.btn_doctors, R.id.btn_appointments, R.id.btn_vital, R.id.btn_notes, R.id.btn_export, R.id.icon2 };
		Class<?>[] screens = { PrescriptionList.class, MedLogTab.class, PatientsList.class, PharmaciesList.class,
				DoctorsList.class, AppointmentsList.class, VitalsList.class, NotesList.class, Export.class, Preferences.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), opened(main));
		}
	}

	@Test
	public void passwordGatesTheContent() {
		// The password and hint are saved before launch, so Main shows the gate as it starts.
		Preferences.savePassword(app, "secret");
		Preferences.savePasswordHint(app, "my cat");
		Main main = start();
		Dialog gate = ShadowDialog.getLatestDialog();
		assertTrue(gate.isShowing());
		assertEquals("", text(main.getWindow().getDecorView(), R.id.date));
		((EditText) gate.findViewById(R.id.passwordtext)).setText("wrong");
		gate.findViewById(R.id.bmessageDialogYes).performClick();
		// A wrong password keeps a gate showing with incorrect_password, and the hint is toasted
		// after "Hint : ".
		gate = ShadowDialog.getLatestDialog();
		assertTrue(gate.isShowing());
		assertEquals(app.getString(R.string.incorrect_password), text(gate.getWindow().getDecorView(), R.id.tvmessagedialogtext));
		assertEquals("Hint : my cat", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(main.getWindow().getDecorView(), R.id.date));
		((EditText) gate.findViewById(R.id.passwordtext)).setText("secret");
		gate.findViewById(R.id.bmessageDialogYes).performClick();
		assertFalse(gate.isShowing());
		// The right password closes the gate, and the date field shows today's day of the month.
		assertEquals("" + new DateSerializer().getDay(), text(main.getWindow().getDecorView(), R.id.date));
	}

	@Test
	public void neverStopsTheNotificationPrompt() { // sdk 35: POST_NOTIFICATIONS is asked for
		start();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.permission_notification_title), text(prompt.getWindow().getDecorView(), R.id.title));
		// Tapping No sets the ask flag to false, so the next launch opens no new dialog and the
		// latest dialog is still this prompt.
		prompt.findViewById(R.id.bmessageDialogNo).performClick();
		assertFalse(Preferences.getIsAskNotificationPermission(app));
		start();
		assertSame(prompt, ShadowDialog.getLatestDialog());
	}
}
