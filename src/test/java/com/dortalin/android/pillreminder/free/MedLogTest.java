/*
 * Drives the medication log screens under Robolectric: MedLogTab with its calendar and list pages,
 * the CalendarDateAdapter grid on its own, and AddMedLog for editing one entry. Each test seeds
 * rows through the application's content resolver with log(), builds the activity, then calls
 * idle() so work queued on the main looper has run before any view is read. Calendar cells are
 * found by their tag, which joins the day, the zero-based month and the year with dashes. Pages
 * are found by their fragment tag. Results are checked on views, toasts and started intents, and
 * on rows read back from the resolver.
 */
package com.dortalin.android.pillreminder.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dortalin.android.pillreminder.free.add.AddMedLog;
import com.dortalin.android.pillreminder.free.db.DateSerializer;
import com.dortalin.android.pillreminder.free.db.MedLog;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp") // a common phone: the calendar's grid and list both show
public class MedLogTest {
	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
	/**
	 * Set once per test instance. m is the zero-based Calendar month, the same convention used by
	 * the cell tags and Utils.getMonthAsString, so rows logged at y and m land in the month the
	 * tab opens on.
	 */
	private final Calendar now = Calendar.getInstance();
	private final int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH);

	/** A row as the alarm run writes it. */
	private long log(String prescription, int year, int month, int day, int hour) {
		// Every row shares patient 1 named Ann, prescription 1, reminder 1, type Tablet and dosage
		// 1. Only the name, day and hour vary, and the minutes are always 0. The returned id is
		// the number at the end of the inserted URI, which is what AddMedLog takes as its _id
		// extra.
		ContentValues v = new ContentValues();
		v.put(MedLog.PATIENT_ID, 1);
		v.put(MedLog.PATIENT_NAME, "Ann");
		v.put(MedLog.PRESCRIPTION_ID, 1);
		v.put(MedLog.PRESCRIPTION_REMINDER_ID, 1);
		v.put(MedLog.PRESCRIPTION_NAME, prescription);
		v.put(MedLog.MEDICINE_TYPE, "Tablet");
		// editingStoresTakenDateAndDosage repeats this DateSerializer call, so the stored taken
		// date can be compared with it as a long.
		v.put(MedLog.SCHEDULED_DATE, new DateSerializer(year, month, day, hour, 0).getSerializedDate());
		v.put(MedLog.TAKEN_DOSAGE, 1);
		return ContentUris.parseId(cr.insert(MedLog.CONTENT_URI, v));
	}

	private static void idle() {
		// After an activity is built or a view is clicked, list loads and redraws may still be
		// queued; without this, assertions would read stale views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The page's root view; page 0 is the calendar, 1 the list. */
	private static View page(MedLogTab tab, int position) {
		// Pages are found by "f" plus their position. A page that has not been created yet gives a
		// null fragment, and then this call throws.
		Fragment f = tab.getSupportFragmentManager().findFragmentByTag("f" + position);
		return f.getView();
	}

	private static View child(ViewGroup parent, Object tag) {
		// Only attached children are searched, not the adapter's items, and tag.equals throws on a
		// null tag. Callers dereference the result, so a missing cell fails the test with a
		// NullPointerException.
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (tag.equals(parent.getChildAt(i).getTag())) {
				return parent.getChildAt(i);
			}
		}
		return null;
	}

	private static void tap(AdapterView<?> view, View item) {
		// Position and id are read from the view, so the item listener gets the same arguments a
		// real tap passes.
		int position = view.getPositionForView(item);
		view.performItemClick(item, position, view.getItemIdAtPosition(position));
		idle();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void tabsSwitchAndListDeletes() {
		log("Aspirin", y, m, 1, 9);
		log("Zinc", y, m, 2, 9);
		MedLogTab tab = Robolectric.buildActivity(MedLogTab.class).setup().get();
		idle();
		TabLayout tabs = tab.findViewById(R.id.tabLayout);
		// The tab strip is the TabLayout's first child and holds one view per tab; each view's
		// background shows whether its tab is selected.
		ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
		assertEquals(2, tabs.getTabCount());
		assertEquals("Calendar", text(tabs.getTabAt(0).getCustomView(), R.id.title));
		assertEquals("List", text(tabs.getTabAt(1).getCustomView(), R.id.title));
		// getCreatedFromResId gives the drawable resource a background came from, so the selected
		// and unselected states can be told apart by id.
		assertEquals(R.drawable.tab_selected, shadowOf(strip.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.tab_unselected, shadowOf(strip.getChildAt(1).getBackground()).getCreatedFromResId());

		tabs.getTabAt(1).view.performClick();
		idle();
		assertEquals(R.drawable.tab_unselected, shadowOf(strip.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.tab_selected, shadowOf(strip.getChildAt(1).getBackground()).getCreatedFromResId());
		View list = page(tab, 1);
		// The header is the month name, a space, then the year, here for the current month.
		assertEquals(Utils.getMonthAsString(m) + " " + y, text(list, R.id.currentMonth));
		ListView entries = list.findViewById(R.id.event_list);
		assertEquals(2, entries.getCount());

		// long-press the first entry and choose Delete
		entries.getChildAt(0).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(1);
		idle();
		// One row is left and it is Zinc, so the first row, which was removed, was Aspirin from
		// day 1.
		assertEquals(1, entries.getCount());
		assertEquals("Zinc", text(entries.getChildAt(0), android.R.id.text1));
	}

	@Test
	public void gridMarksDaysAndTapListsTheDay() {
		// Day 5 gets two entries, at 8:00 and 20:00, day 20 gets one and day 10 none. The id of
		// the 8:00 entry is kept to check the intent its row opens.
		long id = log("Aspirin", y, m, 5, 8);
		log("Zinc", y, m, 5, 20);
		log("Iron", y, m, 20, 9);
		MedLogTab tab = Robolectric.buildActivity(MedLogTab.class).setup().get();
		idle();
		View cal = page(tab, 0);
		GridView grid = cal.findViewById(R.id.calendar);
		// A day with an entry gets a background on its event indicator; day 10 has no entry and no
		// background.
		assertNotNull(child(grid, "5-" + m + "-" + y).findViewById(R.id.event_indicator).getBackground());
		assertNotNull(child(grid, "20-" + m + "-" + y).findViewById(R.id.event_indicator).getBackground());
		assertNull(child(grid, "10-" + m + "-" + y).findViewById(R.id.event_indicator).getBackground());

		ListView entries = cal.findViewById(R.id.event_list);
		// The cursor behind the list before the first tap is kept, to check that choosing another
		// day closes it.
		Cursor shown = ((CursorAdapter) entries.getAdapter()).getCursor();
		tap(grid, child(grid, "10-" + m + "-" + y));
		assertTrue(shown.isClosed()); // each tap lets the previous day's rows go
		// An empty day leaves the list empty and shows the no_event view instead.
		assertEquals(0, entries.getCount());
		assertEquals(View.VISIBLE, cal.findViewById(R.id.no_event).getVisibility());
		tap(grid, child(grid, "5-" + m + "-" + y));
		assertEquals(View.GONE, cal.findViewById(R.id.no_event).getVisibility());
		// Both day-5 entries are listed with 8:00 before 20:00, the prescription in text1 and the
		// patient name in text2.
		assertEquals(2, entries.getCount());
		assertEquals("Aspirin", text(entries.getChildAt(0), android.R.id.text1));
		assertEquals("Ann", text(entries.getChildAt(0), android.R.id.text2));
		assertEquals("Zinc", text(entries.getChildAt(1), android.R.id.text1));

		// a tap on an entry opens it in AddMedLog
		tap(entries, entries.getChildAt(0));
		Intent open = shadowOf(tab).getNextStartedActivity();
		assertEquals(AddMedLog.class.getName(), open.getComponent().getClassName());
		// The row id is passed as a string extra named _id, not as a long.
		assertEquals("" + id, open.getStringExtra("_id"));
	}

	@Test
	public void monthNavigationKeepsTheDayInTheMonth() {
		// a month of 31 days followed by a shorter one
		Calendar c = Calendar.getInstance();
		// Starting on day 1 keeps the day the same as months are added, because Calendar.add moves
		// a day past the month's end back to that month's last day.
		c.set(y, m, 1);
		int clicks = 0;
		// Steps to the first 31-day month that is not July or December, since the months after
		// those, August and January, also have 31 days. clicks counts the steps. For example, from
		// February, March qualifies after one step and is followed by April with 30 days. If the
		// current month qualifies, clicks stays 0.
		while (c.getActualMaximum(Calendar.DATE) != 31 || c.get(Calendar.MONTH) == 6 || c.get(Calendar.MONTH) == 11) {
			c.add(Calendar.MONTH, 1);
			clicks++;
		}
		int year = c.get(Calendar.YEAR), month = c.get(Calendar.MONTH);
		c.add(Calendar.MONTH, 1);
		// c now holds the shorter month that follows, and last is its final day: 30, or 28 or 29
		// for February.
		int last = c.getActualMaximum(Calendar.DATE);
		log("Aspirin", c.get(Calendar.YEAR), c.get(Calendar.MONTH), last, 9);

		MedLogTab tab = Robolectric.buildActivity(MedLogTab.class).setup().get();
		idle();
		View cal = page(tab, 0);
		GridView grid = cal.findViewById(R.id.calendar);
		// Each click moves the shown month forward by one, so clicks of them reach the 31-day
		// month. A single idle after the loop lets the grid redraw.
		for (int i = 0; i < clicks; i++) {
			cal.findViewById(R.id.nextMonth).performClick();
		}
		idle();
		assertEquals(Utils.getMonthAsString(month) + " " + year, text(cal, R.id.currentMonth));
		// Selecting the 31st sets the day that the next move has to fit into the shorter month.
		tap(grid, child(grid, "31-" + month + "-" + year));

		cal.findViewById(R.id.nextMonth).performClick();
		idle();
		assertEquals(Utils.getMonthAsString(c.get(Calendar.MONTH)) + " " + c.get(Calendar.YEAR), text(cal, R.id.currentMonth));
		assertNotNull(child(grid, "1-" + c.get(Calendar.MONTH) + "-" + c.get(Calendar.YEAR)));
		// the 31st became the month's last day, whose entry is listed
		assertEquals(1, ((ListView) cal.findViewById(R.id.event_list)).getCount());

		// Going back returns to the 31-day month, whose 31st cell is drawn again.
		cal.findViewById(R.id.prevMonth).performClick();
		idle();
		assertEquals(Utils.getMonthAsString(month) + " " + year, text(cal, R.id.currentMonth));
		assertNotNull(child(grid, "31-" + month + "-" + year));
	}

	@Test
	public void gridPadsWithLeapFebruaryAndMarksTheLastCellsEvening() {
		// March 2024 starts on a Friday: Feb 25..29 lead, April 1..6 trail
		log("Aspirin", 2024, 3, 6, 22);
		// The grid holds 5 leading February days, 31 March days and 6 trailing April days, 42
		// cells in all. So index 0 is February 25 and index 41 is April 6, and each item string
		// starts with the day and ends with the year.
		CalendarDateAdapter adapter = new CalendarDateAdapter(RuntimeEnvironment.getApplication(), R.id.day, 2, 2024, 1);
		assertEquals("25-1-1-2024", adapter.getItem(0));
		assertEquals("6-4-3-2024", adapter.getItem(41));
		View cell = adapter.getView(41, null, new GridView(RuntimeEnvironment.getApplication()));
		assertNotNull(cell.findViewById(R.id.event_indicator).getBackground());
	}

	@Test
	public void editingStoresTakenDateAndDosage() {
		long id = log("Aspirin", y, m, 5, 8);
		AddMedLog add = Robolectric.buildActivity(AddMedLog.class,
				new Intent().putExtra("_id", "" + id)).setup().get();
		assertEquals("Aspirin", text(add.getWindow().getDecorView(), R.id.prescription_name));
		add.findViewById(R.id.status).performClick();
		// Status item 0 marks the entry taken and shows the taken details, whose fields are set
		// next.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(View.VISIBLE, add.findViewById(R.id.taken_details).getVisibility());
		// confirm the taken date without moving the pickers
		add.findViewById(R.id.taken_date).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		((TextView) add.findViewById(R.id.dosage)).setText("2");
		add.findViewById(R.id.icon2).performClick();
		assertEquals("Log entry updated", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());

		Cursor c = cr.query(MedLog.CONTENT_URI, null, "_id = ?", new String[] { "" + id }, null);
		c.moveToFirst();
		assertEquals(1, c.getInt(c.getColumnIndex(MedLog.STATUS)));
		// Status is stored as 1. Because the pickers were not moved, the taken date equals the
		// scheduled day 5 at 8:00.
		assertEquals(new DateSerializer(y, m, 5, 8, 0).getSerializedDate(), c.getLong(c.getColumnIndex(MedLog.TAKEN_DATE)));
		assertEquals(2, c.getInt(c.getColumnIndex(MedLog.TAKEN_DOSAGE)));
		c.close();

		// no valid id: the screen says so and closes
		add = Robolectric.buildActivity(AddMedLog.class, new Intent().putExtra("_id", "99")).setup().get();
		// No row has id 99, so the screen shows this toast and finishes instead of opening empty.
		assertEquals("Invalid MedLog", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
	}
}
