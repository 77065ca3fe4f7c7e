/*
 * Runs the reminder path under Robolectric. Rows are inserted through the app's content provider,
 * then a boot broadcast or a direct AlarmReceiver call is made. Each test then reads back the
 * scheduled alarm, the medication log, the posted notification and the rescheduled reminder. A
 * notification tap is followed from a live Main into NotificationScreen, where pressing taken must
 * update the stored log row. The tests share only the application context, and each builds its own
 * rows through the add and reminder helpers.
 */
package com.dortalin.android.pillreminder.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.dortalin.android.pillreminder.free.db.Appointments;
import com.dortalin.android.pillreminder.free.db.DateSerializer;
import com.dortalin.android.pillreminder.free.db.MedLog;
import com.dortalin.android.pillreminder.free.db.Prescription;
import com.dortalin.android.pillreminder.free.db.PrescriptionReminder;
import com.dortalin.android.pillreminder.free.reminder.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/**
 * Reminders: the alarm set on boot, the alarm run, and the notification screen it leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	/**
	 * One day in milliseconds. The tests add it to DateSerializer.getSerializedDate values, which
	 * the sums in the assertions show are millisecond counts.
	 */
	private static final long DAY = 86400000L;
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Takes alternating column-name and value arguments. Every value is stored as its
	 * String.valueOf text, so numbers reach the provider as text. An odd argument count throws on
	 * pairs[i + 1], and a non-String key fails the cast.
	 */
	private long add(Uri uri, Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		// The returned id is parsed from the last path segment of the Uri that insert hands back.
		return ContentUris.parseId(app.getContentResolver().insert(uri, values));
	}

	/** A daily prescription running for another month, with one reminder at the given time. */
	private long reminder(long next, int hours, int minutes) {
		// The end date lies thirty days past the first reminder, so the prescription is still
		// running when the reminder falls due and when it is moved on by a day.
		long p = add(Prescription.CONTENT_URI, Prescription.PRESCRIPTION_NAME, "Aspirin", Prescription.PATIENT_ID, 1,
				Prescription.PATIENT_NAME, "Ann", Prescription.SCHEDULE_PATTERN, 1, Prescription.INTERVAL, 1,
				Prescription.BEFORE_AFTER_FOOD, "After food", Prescription.END_DATE, next + 30 * DAY);
		// Dosage 2 is the value the alarm-run test later expects to be copied into the log's taken
		// dosage.
		return add(PrescriptionReminder.CONTENT_URI, PrescriptionReminder.PRESCRIPTION_ID, p, PrescriptionReminder.DOSAGE, 2,
				PrescriptionReminder.IS_ALARM_ON, 2, PrescriptionReminder.REMINDER_HOURS, hours,
				PrescriptionReminder.REMINDER_MINUTES, minutes, PrescriptionReminder.NEXT_REMINDER, next);
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// sendBroadcast only queues delivery. Idling the main looper runs the receiver before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the earliest scheduled alarm in the default time zone, without zero padding: 08:30
	 * gives "8:30", 07:05 would give "7:5". It fails with a NullPointerException when nothing is
	 * scheduled.
	 */
	private String alarmTime(ShadowAlarmManager alarms) {
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarms.peekNextScheduledAlarm().getTriggerAtMs());
		return at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE);
	}

	@Test
	public void bootSetsTheAlarmAtTheClosestReminderOrAppointment() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// With an empty database the boot broadcast schedules nothing.
		assertNull(alarms.peekNextScheduledAlarm());

		DateSerializer now = new DateSerializer();
		// A dose two days ahead at 8:30 is the only candidate, so the alarm lands on it.
		reminder(new DateSerializer(now.getYear(), now.getMonth(), now.getDay() + 2, 8, 30).getSerializedDate(), 8, 30);
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals("8:30", alarmTime(alarms));
		// The alarm repeats every minute (60000 ms) rather than firing once.
		assertEquals(60000, alarms.peekNextScheduledAlarm().getIntervalMs());
		// The PendingIntent's saved intent must target AlarmReceiver, so a fired alarm reaches the
		// run tested below.
		Intent fires = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), fires.getComponent().getClassName());

		// An appointment one day ahead at 7:15 is sooner than the dose two days ahead, so it must
		// take over the alarm.
		add(Appointments.CONTENT_URI, Appointments.TITLE, "Dentist",
				Appointments.REMINDER, new DateSerializer(now.getYear(), now.getMonth(), now.getDay() + 1, 7, 15).getSerializedDate());
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// A second boot replaces the earlier alarm instead of adding another, so one alarm
		// remains.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals("7:15", alarmTime(alarms));
	}

	@Test(timeout = 20000)
	public void alarmRunLogsAnOverdueDoseNotifiesAndMovesItOn() throws InterruptedException {
		long now = new DateSerializer().getSerializedDate();
		DateSerializer time = new DateSerializer(now);
		// Giving the reminder the current time of day but a date two days back makes the dose
		// overdue.
		long r = reminder(now - 2 * DAY, time.getHours(), time.getMinutes());

		// The alarm fires on a worker thread: the timeout can interrupt join(), not a busy loop.
		Thread alarm = new Thread(() -> new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class)));
		// A daemon thread cannot keep the JVM alive if the timeout abandons it.
		alarm.setDaemon(true);
		alarm.start();
		alarm.join();
		// Runs anything the receiver posted to the main thread before the database and
		// notifications are read.
		shadowOf(Looper.getMainLooper()).idle();

		Cursor log = app.getContentResolver().query(MedLog.CONTENT_URI, null, null, null, null);
		// Only one log row is expected, not one per missed day.
		assertEquals(1, log.getCount());
		log.moveToFirst();
		assertEquals(r, log.getLong(log.getColumnIndex(MedLog.PRESCRIPTION_REMINDER_ID)));
		assertEquals(2, log.getInt(log.getColumnIndex(MedLog.TAKEN_DOSAGE)));

		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
		// The count text keeps its leading space.
		assertEquals(" 1 medicine", n.extras.getString(Notification.EXTRA_TEXT));
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Main.class.getName(), tap.getComponent().getClassName());
		// MEDLOG_IDS is a comma-prefixed id list: log id 7 would be ",7".
		assertEquals("," + log.getLong(log.getColumnIndex(MedLog._ID)), tap.getStringExtra(Utils.MEDLOG_IDS));

		Cursor next = app.getContentResolver().query(PrescriptionReminder.CONTENT_URI, null, "_id = ?", new String[] { "" + r }, null);
		next.moveToFirst();
		// now + DAY is the old value plus three days. This keeps the time of day and moves the
		// reminder past the current moment.
		assertEquals(now + DAY, next.getLong(next.getColumnIndex(PrescriptionReminder.NEXT_REMINDER)));
	}

	@Test
	public void aLateAlarmRunAlertsAnAppointmentDueSinceThePreviousRunOnce() {
		long now = new DateSerializer().getSerializedDate();
		// commit writes synchronously, so the receiver sees a previous run five minutes ago.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("last_alarm_run", now - 5 * 60000).commit();
		// Due two minutes ago, the appointment falls between the previous run and now.
		add(Appointments.CONTENT_URI, Appointments.TITLE, "Dentist", Appointments.REMINDER, now - 2 * 60000);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
		assertEquals("1 Appointment", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
		// Clearing the shadow's list means a count of zero proves the second run posted nothing
		// new for the same appointment.
		notifications.cancelAll();
		new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
	}

	@Test
	public void notificationTapOnLiveMainOpensTheScreenWhereTakenIsStored() {
		// The dose is tomorrow at 9:05, so the alarm plays no part here. The screen is reached
		// only through the log id.
		long r = reminder(new DateSerializer().getSerializedDate() + DAY, 9, 5);
		long m = add(MedLog.CONTENT_URI, MedLog.PATIENT_ID, 1, MedLog.PATIENT_NAME, "Ann", MedLog.PRESCRIPTION_ID, 1,
				MedLog.PRESCRIPTION_NAME, "Aspirin", MedLog.PRESCRIPTION_REMINDER_ID, r);
		// DateSerializer takes a Calendar month constant here, so December 12, 2030 10:00.
		long a = add(Appointments.CONTENT_URI, Appointments.TITLE, "Dentist", Appointments.PATIENT_ID, 1,
				Appointments.DATE_AND_TIME, new DateSerializer(2030, Calendar.DECEMBER, 12, 10, 0).getSerializedDate());

		ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
		// Clears whatever setup launched, so the next started activity is the one produced by
		// newIntent.
		shadowOf(main.get()).clearNextStartedActivities();
		// Delivers the tap to the already running Main through onNewIntent rather than a fresh
		// create.
		main.newIntent(new Intent(app, Main.class).putExtra(Utils.MEDLOG_IDS, "," + m).putExtra(Utils.APPOINTMENT_IDS, "," + a));
		Intent forwarded = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(NotificationScreen.class.getName(), forwarded.getComponent().getClassName());

		// The screen is started with the forwarded intent so it receives the same id extras.
		NotificationScreen screen = Robolectric.buildActivity(NotificationScreen.class, forwarded).setup().get();
		// a restart requeries the managed cursors, so none of them may be closed
		for (Cursor managed : shadowOf(screen).getManagedCursors()) assertFalse(managed.isClosed());
		View dose = ((android.view.ViewGroup) screen.findViewById(R.id.medicine_list)).getChildAt(0);
		assertEquals("Patient : Ann", text(dose, R.id.patient_name));
		// The 9:05 reminder is shown in 12-hour form, followed by the prescription's food
		// instruction.
		assertEquals("Time : 9:05 AM , After food", text(dose, R.id.time));
		View appointment = ((android.view.ViewGroup) screen.findViewById(R.id.appointments_list)).getChildAt(0);
		assertEquals("Thu, 12 Dec 2030 10:00 AM", text(appointment, R.id.time));

		((EditText) dose.findViewById(R.id.dosage)).setText("3");
		// Captured before the click, so the stored taken date must be at or after this moment.
		long before = new DateSerializer().getSerializedDate();
		dose.findViewById(R.id.taken_button).performClick();
		assertEquals("Status updated to Taken", text(dose, R.id.status));
		Cursor log = app.getContentResolver().query(MedLog.CONTENT_URI, null, "_id = ?", new String[] { "" + m }, null);
		log.moveToFirst();
		assertEquals(1, log.getInt(log.getColumnIndex(MedLog.STATUS)));
		// The typed dosage 3 replaces the dosage 2 of the reminder.
		assertEquals(3, log.getInt(log.getColumnIndex(MedLog.TAKEN_DOSAGE)));
		assertTrue(log.getLong(log.getColumnIndex(MedLog.TAKEN_DATE)) >= before);

		screen.findViewById(R.id.back).performClick();
		// Back leads to Main.
		assertEquals(Main.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
