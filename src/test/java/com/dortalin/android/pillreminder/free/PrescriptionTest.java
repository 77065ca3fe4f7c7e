/*
 * Tests the prescription screens end to end. Each test either fills AddPrescription through its
 * fields, pickers and popup lists or seeds rows with insert(), then saves or deletes and reads the
 * stored rows back through the content resolver. Dates are built in the next calendar year and
 * compared as DateSerializer values, so expected and stored times share one encoding. click()
 * idles the main looper and returns the latest alert dialog, so one call presses a view and gets
 * the picker or list it opens. reminders() flattens every reminder row into one string, so a whole
 * table is checked with a single assertion.
 */
package com.dortalin.android.pillreminder.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortalin.android.pillreminder.free.add.AddPatient;
import com.dortalin.android.pillreminder.free.add.AddPrescription;
import com.dortalin.android.pillreminder.free.db.DateSerializer;
import com.dortalin.android.pillreminder.free.db.Patient;
import com.dortalin.android.pillreminder.free.db.Prescription;
import com.dortalin.android.pillreminder.free.db.PrescriptionReminder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Prescriptions: PrescriptionList and AddPrescription, driven through their views and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class PrescriptionTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	/**
	 * Set one year ahead, so every picked start and end date lies after today.
	 */
	private final int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
	/**
	 * The column order here is the field order of each line that reminders() builds.
	 */
	private static final String[] REMINDER = {PrescriptionReminder.REMINDER_HOURS, PrescriptionReminder.REMINDER_MINUTES,
			PrescriptionReminder.DOSAGE, PrescriptionReminder.IS_ALARM_ON, PrescriptionReminder.DAY, PrescriptionReminder.NEXT_REMINDER};

	/** Clicks the view and returns the dialog it shows. */
	private static AlertDialog click(View view) {
		// A click that shows no dialog still returns the last dialog shown, so callers that only
		// press a button ignore the result.
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void ok(AlertDialog dialog) {
		// Pressing OK through click() also idles, so the picker's listener has updated the screen
		// before the next step.
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	private long insert(Uri uri, Object... pairs) {
		ContentValues values = new ContentValues();
		// Each value is stored as its toString text, and the new row's id is the number at the end
		// of the returned URI.
		for (int i = 0; i < pairs.length; i += 2) values.put((String) pairs[i], pairs[i + 1].toString());
		return ContentUris.parseId(resolver.insert(uri, values));
	}

	/** Each reminder row as "hours minutes dosage alarm day next", by hour. */
	private String reminders() {
		// Ordering by hour fixes the line order: with reminders at 19:30 and 0:15, the 0:15 line
		// comes first. Each line has six space-separated fields and ends in a newline, for example
		// "0 15 1 2 1 " followed by the next-reminder value.
		Cursor c = resolver.query(PrescriptionReminder.CONTENT_URI, REMINDER, null, null, PrescriptionReminder.REMINDER_HOURS);
		StringBuilder rows = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < REMINDER.length; i++) rows.append(c.getString(i)).append(i < REMINDER.length - 1 ? " " : "\n");
		}
		c.close();
		return rows.toString();
	}

	private int count(Uri uri) {
		Cursor c = resolver.query(uri, null, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	@Test
	public void addsPrescriptionWithTwoReminders() {
		insert(Patient.CONTENT_URI, Patient.NAME, "Ann", Patient.AGE, 30);
		long bob = insert(Patient.CONTENT_URI, Patient.NAME, "Bob", Patient.AGE, 40);
		AddPrescription a = Robolectric.buildActivity(AddPrescription.class).setup().get();
		TextView patient = a.findViewById(R.id.patient);
		// The patient field starts on Ann. Picking popup position 1, with the adapter's own id for
		// that position, selects Bob.
		assertEquals("Ann", patient.getText().toString());
		AlertDialog popup = click(patient);
		ListView patients = popup.findViewById(R.id.list);
		patients.performItemClick(null, 1, patients.getAdapter().getItemId(1));
		assertEquals("Bob", patient.getText().toString());
		// The popup's icon2 starts AddPatient.
		popup.findViewById(R.id.icon2).performClick();
		assertEquals(AddPatient.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		((EditText) a.findViewById(R.id.label)).setText(" Aspirin ");
		((EditText) a.findViewById(R.id.interval)).setText(""); // a blank interval is stored as 1
		// Medicine item 1, food item 0 and schedule item 1 are stored as Capsules, Before Food and
		// pattern 2, as the row check below shows.
		shadowOf(click(a.findViewById(R.id.medicine))).clickOnItem(1);
		shadowOf(click(a.findViewById(R.id.before_after_food))).clickOnItem(0);
		shadowOf(click(a.findViewById(R.id.schedule))).clickOnItem(1);
		DatePickerDialog date = (DatePickerDialog) click(a.findViewById(R.id.start_date_time));
		// Months are zero-based, so the start is January 10 and the end is June 1.
		date.updateDate(year, 0, 10);
		ok(date);
		date = (DatePickerDialog) click(a.findViewById(R.id.end_date_time));
		date.updateDate(year, 5, 1);
		ok(date);
		assertEquals("Sun, 10 Jan " + year, ((TextView) a.findViewById(R.id.start_date_time)).getText().toString());

		// The icon, the text and the layout each add a reminder row, three in all; removing the
		// third leaves two.
		click(a.findViewById(R.id.add_reminders_icon));
		click(a.findViewById(R.id.add_reminders_view));
		click(a.findViewById(R.id.add_reminders_layout));
		LinearLayout rows = a.findViewById(R.id.reminders);
		click(rows.getChildAt(2).findViewById(R.id.remove_reminders_icon));
		assertEquals(2, rows.getChildCount());
		TextView time = rows.getChildAt(0).findViewById(R.id.reminder_time);
		TimePickerDialog picker = (TimePickerDialog) click(time);
		picker.updateTime(0, 15);
		ok(picker);
		assertEquals("12:15 AM", time.getText().toString());
		// Reopening the picker starts at the chosen hour 0, not the 12 shown in the label.
		assertEquals(0, shadowOf((TimePickerDialog) click(time)).getHourOfDay());
		// The second reminder gets 19:30, dosage 2 and an unchecked alarm, so the two rows differ
		// in every edited field.
		View second = rows.getChildAt(1);
		picker = (TimePickerDialog) click(second.findViewById(R.id.reminder_time));
		picker.updateTime(19, 30);
		ok(picker);
		((EditText) second.findViewById(R.id.dosage)).setText("2");
		((CheckBox) second.findViewById(R.id.alarm)).setChecked(false);

		a.findViewById(R.id.icon2).performClick();
		assertEquals("Prescription added", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		// Saving sends an app widget update broadcast, which is the first broadcast recorded.
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE,
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		Cursor p = resolver.query(Prescription.CONTENT_URI, new String[] {Prescription.PRESCRIPTION_NAME, Prescription.PATIENT_NAME,
				Prescription.PATIENT_ID, Prescription.MEDICINE_TYPE, Prescription.BEFORE_AFTER_FOOD, Prescription.SCHEDULE_PATTERN,
				Prescription.START_DATE, Prescription.END_DATE, Prescription.INTERVAL}, null, null, null);
		assertEquals(1, p.getCount());
		p.moveToFirst();
		// The label is stored trimmed, Bob's name and id replace Ann's, the start is kept at 0:00
		// and the end at 23:59, and the blank interval reads 1.
		assertEquals("Aspirin Bob " + bob + " Capsules Before Food 2 " + new DateSerializer(year, 0, 10, 0, 0).getSerializedDate()
				+ " " + new DateSerializer(year, 5, 1, 23, 59).getSerializedDate() + " 1",
				p.getString(0) + " " + p.getString(1) + " " + p.getString(2) + " " + p.getString(3) + " " + p.getString(4)
				+ " " + p.getString(5) + " " + p.getLong(6) + " " + p.getLong(7) + " " + p.getString(8));
		// Both reminders first run on January 10 at their own times. The untouched first row keeps
		// dosage 1 and its alarm field reads 2; the unchecked second row's reads 1.
		assertEquals("0 15 1 2 1 " + new DateSerializer(year, 0, 10, 0, 15).getSerializedDate() + "\n"
				+ "19 30 2 1 1 " + new DateSerializer(year, 0, 10, 19, 30).getSerializedDate() + "\n", reminders());
	}

	@Test
	public void savesNothingWithoutNameWithBadIntervalOrWithEndBeforeStart() {
		AddPrescription a = Robolectric.buildActivity(AddPrescription.class).setup().get();
		// A reminder row is added so that only the checks below can block the save.
		click(a.findViewById(R.id.add_reminders_icon));
		a.findViewById(R.id.icon2).performClick();
		assertEquals("Please enter the prescription name", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.label)).setText("Aspirin");
		((EditText) a.findViewById(R.id.interval)).setText("99999999999");
		// 99999999999 is above the int maximum of 2147483647, so it is refused as not a valid
		// number.
		a.findViewById(R.id.icon2).performClick();
		assertEquals("Please enter a valid number", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.interval)).setText("2");
		DatePickerDialog date = (DatePickerDialog) click(a.findViewById(R.id.end_date_time));
		// This puts the end date in the previous calendar year, which the toast confirms is before
		// the start.
		date.updateDate(year - 2, 0, 1);
		ok(date);
		a.findViewById(R.id.icon2).performClick();
		assertEquals("End date cannot be before the start date", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// Each refused save wrote nothing to either table.
		assertEquals(0, count(Prescription.CONTENT_URI) + count(PrescriptionReminder.CONTENT_URI));
	}

	@Test
	public void editKeepsStoredTimesAndDeletesRemovedReminders() {
		// Pattern 3 shows as By Day of Week, and the prescription runs from January 10 to February
		// 10.
		long id = insert(Prescription.CONTENT_URI, Prescription.PRESCRIPTION_NAME, "Aspirin", Prescription.PATIENT_ID, 0,
				Prescription.SCHEDULE_PATTERN, 3, Prescription.INTERVAL, 1, Prescription.MEDICINE_TYPE, "Tablets",
				Prescription.START_DATE, new DateSerializer(year, 0, 10, 0, 0).getSerializedDate(),
				Prescription.END_DATE, new DateSerializer(year, 1, 10, 23, 59).getSerializedDate());
		// DAY 3 is shown as Tuesday, matching Calendar's numbering in which Sunday is 1. The
		// second reminder, at 9:00, is the one removed later.
		insert(PrescriptionReminder.CONTENT_URI, PrescriptionReminder.PRESCRIPTION_ID, id, PrescriptionReminder.REMINDER_HOURS, 0,
				PrescriptionReminder.REMINDER_MINUTES, 5, PrescriptionReminder.DAY, 3, PrescriptionReminder.DOSAGE, 2,
				PrescriptionReminder.IS_ALARM_ON, 1);
		insert(PrescriptionReminder.CONTENT_URI, PrescriptionReminder.PRESCRIPTION_ID, id, PrescriptionReminder.REMINDER_HOURS, 9,
				PrescriptionReminder.REMINDER_MINUTES, 0, PrescriptionReminder.DAY, 1, PrescriptionReminder.DOSAGE, 1,
				PrescriptionReminder.IS_ALARM_ON, 2);
		ActivityController<AddPrescription> controller = Robolectric.buildActivity(AddPrescription.class,
				new Intent().putExtra("_id", "" + id)).setup();
		AddPrescription a = controller.get();
		assertEquals("Aspirin By Day of Week", ((TextView) a.findViewById(R.id.label)).getText() + " "
				+ ((TextView) a.findViewById(R.id.schedule)).getText());
		LinearLayout rows = a.findViewById(R.id.reminders);
		View first = rows.getChildAt(0);
		TextView day = first.findViewById(R.id.reminder_day);
		assertEquals("12:05 AM Tuesday " + View.VISIBLE, ((TextView) first.findViewById(R.id.reminder_time)).getText() + " "
				+ day.getText() + " " + day.getVisibility());
		// The day list is indexed from Sunday, so item DAY_OF_WEEK - 1 picks January 11's weekday.
		// If January 11 is a Thursday, value 5, item 4 is chosen.
		int nextWeekday = new GregorianCalendar(year, 0, 11).get(Calendar.DAY_OF_WEEK);
		shadowOf(click(day)).clickOnItem(nextWeekday - 1);
		// Removing the 9:00 row means its stored row must be deleted on save, which leaves one
		// line in reminders().
		click(rows.getChildAt(1).findViewById(R.id.remove_reminders_icon));
		a.findViewById(R.id.icon2).performClick();
		controller.pause();
		assertEquals("Prescription updated", ShadowToast.getTextOfLatestToast());
		// A weekly reminder's first run moves from the start date to its own weekday.
		assertEquals("0 5 2 1 " + nextWeekday + " " + new DateSerializer(year, 0, 11, 0, 5).getSerializedDate() + "\n", reminders());
	}

	@Test
	public void listOpensAndDeletesPrescriptions() {
		long id = insert(Prescription.CONTENT_URI, Prescription.PRESCRIPTION_NAME, "Aspirin", Prescription.PATIENT_ID, 0,
				Prescription.MEDICINE_TYPE, "Tablets");
		insert(PrescriptionReminder.CONTENT_URI, PrescriptionReminder.PRESCRIPTION_ID, id, PrescriptionReminder.REMINDER_HOURS, 9);
		PrescriptionList list = Robolectric.buildActivity(PrescriptionList.class).setup().get();
		ListView listView = list.findViewById(android.R.id.list);
		// populateItems lays out the list's rows so that getChildAt(0) returns a view.
		shadowOf(listView).populateItems();
		View row = listView.getChildAt(0);
		// Each row shows the prescription name in text1 and the medicine type in text2.
		assertEquals("Aspirin Tablets", ((TextView) row.findViewById(android.R.id.text1)).getText() + " "
				+ ((TextView) row.findViewById(android.R.id.text2)).getText());
		// icon2 opens AddPrescription with no id, for a new prescription; tapping a row passes its
		// id as the _id string.
		list.findViewById(R.id.icon2).performClick();
		assertEquals(AddPrescription.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		shadowOf(listView).performItemClick(0);
		assertEquals("" + id, shadowOf(list).getNextStartedActivity().getStringExtra("_id"));
		// Menu item 0 opens the prescription by id for editing. Item 1 deletes it together with
		// its reminder.
		contextMenu(row, 0);
		assertEquals("" + id, shadowOf(list).getNextStartedActivity().getStringExtra("_id"));
		contextMenu(row, 1);
		assertEquals(0, count(Prescription.CONTENT_URI) + count(PrescriptionReminder.CONTENT_URI));
	}

	/** Long-presses the row and picks an item (0 edit, 1 delete) of the context menu it shows. */
	private static void contextMenu(View row, int item) {
		row.performLongClick();
		// Idling between the long-press and the pick lets the menu dialog appear before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}
}
