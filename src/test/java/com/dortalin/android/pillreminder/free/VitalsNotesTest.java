/*
 * Clicks through VitalsList, AddVital, NotesList, NotesView and AddNotes as a user would, then
 * compares stored rows and rendered list rows with expected text. next builds the activity another
 * one started last. pickDate drives the date and time dialog to a fixed moment. menu long-presses
 * the first row and picks a context item. stored sums up a table as its row count plus first-row
 * columns. Each test inserts its own rows and relies on the seeded patient with id 1.
 */
package com.dortalin.android.pillreminder.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dortalin.android.pillreminder.free.add.AddNotes;
import com.dortalin.android.pillreminder.free.add.AddVital;
import com.dortalin.android.pillreminder.free.db.DateSerializer;
import com.dortalin.android.pillreminder.free.db.Note;
import com.dortalin.android.pillreminder.free.db.Patient;
import com.dortalin.android.pillreminder.free.db.Vital;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Vitals and notes as a user runs them: VitalsList, AddVital, NotesList, NotesView and AddNotes.
 */
@RunWith(RobolectricTestRunner.class)
public class VitalsNotesTest {
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/** Starts the activity that `from` launched last. */
	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		// getNextStartedActivity consumes the intent, so each launch can be built only once.
		return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Picks 7 Mar 2024 9:05 PM in the date and time dialog that `a` opens from date_time. */
	private static void pickDate(Activity a) {
		a.findViewById(R.id.date_time).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.datePicker1)).updateDate(2024, 2, 7);
		// show_time switches the dialog from the date picker to the time picker before the time is
		// set.
		dialog.findViewById(R.id.show_time).performClick();
		TimePicker time = dialog.findViewById(R.id.timePicker1);
		// 21:05 on the picker must appear as 9:05 PM.
		time.setHour(21);
		time.setMinute(5);
		dialog.findViewById(R.id.ok).performClick();
		assertEquals("Thu, 7 Mar 2024 9:05 PM", text(a, R.id.date_time));
	}

	/** Long-presses the list's first row and picks item 0 (Edit) or 1 (Delete); returns the menu. */
	private static AlertDialog menu(ListView list, int item) {
		// Pending list work runs first so the first row exists when it is long-pressed.
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(0).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu).clickOnItem(item);
		// Runs what the chosen item posted, such as a requery after a delete.
		shadowOf(Looper.getMainLooper()).idle();
		return menu;
	}

	/** The table's row count, then the given columns of its first row. */
	private String stored(Uri uri, String... columns) {
		// try-with-resources closes the cursor after the summary is built.
		try (Cursor c = resolver.query(uri, columns, null, null, null)) {
			// The count comes first. Columns are added only when a row exists, so an empty table
			// gives "0" and one row with pulse 65 gives "1 65".
			String s = "" + c.getCount();
			for (int i = 0; c.moveToFirst() && i < columns.length; i++) {
				s += " " + c.getString(i);
			}
			return s;
		}
	}

	private static String row(ListView list, int id) {
		// A null convertView makes the adapter build a fresh row, so the text is read even when
		// the list has not laid out its children.
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void addVitalForPatientListsItWithFormattedDate() {
		ContentValues ann = new ContentValues();
		ann.put(Patient.NAME, "Ann");
		// With this patient the picker lists two names, so choosing the second one is a real
		// change from the default.
		resolver.insert(Patient.CONTENT_URI, ann);
		VitalsList list = Robolectric.buildActivity(VitalsList.class).setup().get();
		list.findViewById(R.id.icon2).performClick();
		AddVital add = next(list, AddVital.class).get();
		assertEquals("Ann", text(add, R.id.patient));
		pickDate(add);
		add.findViewById(R.id.date_time).performClick();
		AlertDialog cancelled = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) cancelled.findViewById(R.id.datePicker1)).updateDate(2022, 5, 9);
		// Cancelling must discard the 2022 date. The assertion on the stored row still expects the
		// picked March 2024 moment.
		cancelled.findViewById(R.id.cancel).performClick();
		add.findViewById(R.id.patient).performClick();
		ListView patients = ShadowDialog.getLatestDialog().findViewById(R.id.list);
		shadowOf(patients).performItemClick(1); // "Me", the seeded patient (id 1), sorts after Ann
		add.findViewById(R.id.part_of_day).performClick();
		// Part-of-day item 2 is what the list later shows as "After Breakfast".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		((TextView) add.findViewById(R.id.pulse)).setText("72");
		((TextView) add.findViewById(R.id.bp_numerator)).setText("120");
		((TextView) add.findViewById(R.id.bp_denominator)).setText("80");
		add.findViewById(R.id.icon2).performClick();

		assertEquals("Vitals added", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		// Expected: one row, the picked moment in milliseconds, patient id 1 and name, pulse, then
		// both blood-pressure values.
		assertEquals("1 " + new DateSerializer(2024, 2, 7, 21, 5).getSerializedDate() + " 1 Me 72 120 80", stored(Vital.CONTENT_URI,
				Vital.DATE, Vital.PATIENT_ID, Vital.PATIENT_NAME, Vital.PULSE, Vital.BP_NUMERATOR, Vital.BP_DENOMINATOR));
		// Lets the list pick up the new row before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = list.findViewById(android.R.id.list);
		assertEquals("Thu, 7 Mar 2024 9:05 PM", row(rows, android.R.id.text1));
		assertEquals("After Breakfast", row(rows, android.R.id.text2));
	}

	@Test
	public void vitalEditsAndDeletesThroughTheList() {
		ContentValues v = new ContentValues();
		v.put(Vital.DATE, new DateSerializer(2024, 2, 7, 21, 5).getSerializedDate());
		v.put(Vital.PATIENT_NAME, "Me");
		v.put(Vital.EXERCISE, "After");
		v.put(Vital.PULSE, "60");
		resolver.insert(Vital.CONTENT_URI, v);
		VitalsList list = Robolectric.buildActivity(VitalsList.class).setup().get();
		ListView rows = list.findViewById(android.R.id.list);
		// Clicking with the row's id opens AddVital on that row for editing.
		rows.performItemClick(null, 0, rows.getItemIdAtPosition(0));
		AddVital edit = next(list, AddVital.class).get();
		assertEquals("Thu, 7 Mar 2024 9:05 PM Me After 60", text(edit, R.id.date_time) + " " + text(edit, R.id.patient)
				+ " " + text(edit, R.id.exercise) + " " + text(edit, R.id.pulse));
		((TextView) edit.findViewById(R.id.pulse)).setText("65");
		edit.findViewById(R.id.icon2).performClick();
		assertEquals("Vitals updated", ShadowToast.getTextOfLatestToast());
		// The update happens in place, so there is still one row, now with pulse 65.
		assertEquals("1 65", stored(Vital.CONTENT_URI, Vital.PULSE));

		menu(rows, 0);
		// Edit from the menu passes the row id as the String extra "_id".
		assertEquals("" + rows.getItemIdAtPosition(0), shadowOf(list).getNextStartedActivity().getStringExtra("_id"));
		menu(rows, 1);
		// Delete from the menu empties both the table and the list.
		assertEquals("0", stored(Vital.CONTENT_URI));
		assertEquals(0, rows.getCount());
	}

	@Test
	public void noteAddsListsViewsEditsAndDeletes() {
		NotesList list = Robolectric.buildActivity(NotesList.class).setup().get();
		list.findViewById(R.id.icon2).performClick();
		AddNotes add = next(list, AddNotes.class).get();
		pickDate(add);
		String note = "Blood test fasting, water only, bring the referral letter and card";
		((TextView) add.findViewById(R.id.notes)).setText(note);
		add.findViewById(R.id.icon2).performClick();
		assertEquals("Note added", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = list.findViewById(android.R.id.list);
		// The list shows only the first 50 characters of a longer note.
		assertEquals(note.substring(0, 50), row(rows, android.R.id.text1));
		// CREATED_DATE is the moment of saving, shown formatted
		assertTrue(row(rows, android.R.id.text2).matches("\\w{3}, \\d+ \\w{3} \\d{4} \\d+:\\d\\d [AP]M"));
		// The long-press menu is titled with the same 50-character preview.
		assertEquals(note.substring(0, 50), shadowOf(menu(rows, 0)).getTitle());
		assertEquals("" + rows.getItemIdAtPosition(0), shadowOf(list).getNextStartedActivity().getStringExtra("_id"));

		rows.performItemClick(null, 0, rows.getItemIdAtPosition(0));
		ActivityController<NotesView> view = next(list, NotesView.class);
		// The view screen shows the full note and the picked date.
		assertEquals(note + " Thu, 7 Mar 2024 9:05 PM", text(view.get(), R.id.notes) + " " + text(view.get(), R.id.date_time));
		view.get().findViewById(R.id.icon1).performClick();
		AddNotes edit = next(view.get(), AddNotes.class).get();
		assertEquals(note, text(edit, R.id.notes));
		((TextView) edit.findViewById(R.id.notes)).setText("Fasting");
		edit.findViewById(R.id.icon2).performClick();
		assertEquals("Note updated", ShadowToast.getTextOfLatestToast());
		// Pausing and resuming makes NotesView show the edited text.
		view.pause().resume();
		assertEquals("Fasting", text(view.get(), R.id.notes));
		// icon2 on the view screen deletes the note and closes the screen.
		view.get().findViewById(R.id.icon2).performClick();
		assertTrue(view.get().isFinishing());
		assertEquals("0", stored(Note.CONTENT_URI));
	}

	@Test
	public void notesListDeletesFromTheMenuAndEmptyNoteSavesNothing() {
		ContentValues n = new ContentValues();
		n.put(Note.NOTE, "x");
		n.put(Note.CREATED_DATE, 0L);
		resolver.insert(Note.CONTENT_URI, n);
		NotesList list = Robolectric.buildActivity(NotesList.class).setup().get();
		ListView rows = list.findViewById(android.R.id.list);
		// Item 1 of the menu deletes the only note.
		menu(rows, 1);
		assertEquals(0, rows.getCount());

		AddNotes add = Robolectric.buildActivity(AddNotes.class).setup().get();
		((TextView) add.findViewById(R.id.notes)).setText("  ");
		add.findViewById(R.id.icon2).performClick();
		assertEquals("Please enter a note", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertEquals("0", stored(Note.CONTENT_URI));
	}
}
