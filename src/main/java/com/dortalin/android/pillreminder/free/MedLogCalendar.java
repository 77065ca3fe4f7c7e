/*
 * Shows a month grid of dates and, below it, the medication log entries scheduled on the selected
 * day. The month, year and date fields hold the selection. The previous/next buttons and taps on
 * grid cells change those fields and then call setGridCellAdapterToDate, which rebuilds the grid
 * adapter, relabels the header and calls updateList to query the log provider again for that day.
 * init runs when the activity is created and again on every resume, rewiring views, listeners and
 * styling each time. It seeds the selection from today only while month is still -1, so an
 * existing selection is kept. Tapping a row opens the entry in AddMedLog, and a long-press offers
 * edit and delete.
 */
package com.dortalin.android.pillreminder.free;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.dortalin.android.pillreminder.free.adapter.SimpleCursorAdapterMedLogList;
import com.dortalin.android.pillreminder.free.add.AddMedLog;
import com.dortalin.android.pillreminder.free.db.DateSerializer;
import com.dortalin.android.pillreminder.free.db.MedLog;

import java.util.Calendar;
import java.util.Locale;

public class MedLogCalendar extends Fragment implements OnClickListener {

	private Button prevMonth;
	private Button nextMonth;
	private GridView calendarView;
	private GridView weekDaysView;
	private Calendar calendar;

	// Internal components
	private TextView monthName;

	private CalendarDateAdapter adapter;
	private ListView listView;
	AdView mAdView;
	Context context;
	private SimpleCursorAdapter listAdapter;
	/**
	 * Selected month uses Calendar's zero-based numbering (0-11), with year and day of month
	 * alongside it. A value of -1 means init has not yet seeded them from today.
	 */
	private int month = -1, year = -1, date = -1;

	/**
	 * Columns read for each log row. The cursor adapter requires the _ID column, and its value is
	 * the row id passed to the click and context-menu handlers.
	 */
	static final String[] PROJECTION = new String[] { BaseColumns._ID,
			MedLog.PATIENT_NAME, MedLog.PRESCRIPTION_NAME, MedLog.STATUS,
			MedLog.TAKEN_DATE, MedLog.TAKEN_DOSAGE, MedLog.SCHEDULED_DATE, };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.calendar_view, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		// Both steps look views up through getView(), which returns the inflated layout only after
		// onCreateView has returned, so they run here.
		applyDisplayCutouts();
	}

	private void applyDisplayCutouts() {
		// Only the header takes the top inset of the system bars and cutout. Every section below
		// gets just the left and right insets, so the content clears the side edges without adding
		// the top offset a second time.
		ViewCompat.setOnApplyWindowInsetsListener(getView().findViewById(R.id.header),
				(v, insets) -> {
					Insets safeInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars()
							| WindowInsetsCompat.Type.displayCutout());
					v.setPadding(safeInsets.left,
							safeInsets.top, safeInsets.right, 0);

					getView().findViewById(R.id.calendar_header).setPadding(safeInsets.left,
							0, safeInsets.right, 0);
					getView().findViewById(R.id.calendar_day_names).setPadding(safeInsets.left,
							0, safeInsets.right, 0);
					getView().findViewById(R.id.calendar).setPadding(safeInsets.left,
							0, safeInsets.right, 0);

					getView().findViewById(R.id.event_list).setPadding(safeInsets.left,
							0, safeInsets.right, 0);
					getView().findViewById(R.id.no_event).setPadding(safeInsets.left,
							0, safeInsets.right, 0);
					// The insets are returned unchanged rather than consumed.
					return insets;
				});
	}

	void init() {
		context = getContext();
		// The completion callback is empty, and the ad request below does not wait for it.
		MobileAds.initialize(context, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		// Any exception during ad setup is only printed, so the title, buttons, calendar and list
		// below are still set up.
		try {
			mAdView = getView().findViewById(R.id.adView);
			// The banner stays hidden until onAdLoaded reports an ad, and it is hidden again if a
			// request fails.
			mAdView.setVisibility(View.GONE);
			mAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					// Code to be executed when an ad finishes loading.
					mAdView.setVisibility(View.VISIBLE);
				}

				public void onAdFailedToLoad(int errorCode) {
					// Code to be executed when an ad request fails.
					mAdView.setVisibility(View.GONE);
				}
			});

			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Set the font for title
		TextView title = getView().findViewById(R.id.title);
		Utils.setTitleFont(title, context);
		title.setText(R.string.medlog);

		Button backButton = getView().findViewById(R.id.back);
		backButton.setBackgroundResource(R.drawable.back_bg);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back closes the whole hosting activity, not just this fragment.
				getActivity().finish();
			}
		});
		Button icon1 = getView().findViewById(R.id.icon1);
		// The two header action buttons have no use on this screen.
		icon1.setVisibility(View.GONE);
		Button icon2 = getView().findViewById(R.id.icon2);
		icon2.setVisibility(View.GONE);

		// Initialize calendar for current month.
		calendar = Calendar.getInstance(Locale.getDefault());
		// A new Calendar is made on each call, but the selection fields are taken from it only the
		// first time.
		if (month == -1) {
			month = calendar.get(Calendar.MONTH);
			year = calendar.get(Calendar.YEAR);
			date = calendar.get(Calendar.DATE);
		}

		// Find CalendarView UI components
		monthName = getView().findViewById(R.id.currentMonth);

		// Add listeners to buttons
		prevMonth = getView().findViewById(R.id.prevMonth);
		// Both arrow buttons share this fragment's onClick, which tells them apart by view
		// identity.
		prevMonth.setOnClickListener(this);

		nextMonth = getView().findViewById(R.id.nextMonth);
		nextMonth.setOnClickListener(this);

		calendarView = getView().findViewById(R.id.calendar);
		weekDaysView = getView().findViewById(R.id.calendar_day_names);
		// The day-name row gets its own adapter, separate from the date grid.
		weekDaysView.setAdapter(new CalendarDaysAdapter(context,
				R.id.day));
		listView = getView().findViewById(R.id.event_list);

		// Initialize adapter
		setGridCellAdapterToDate();

		// Listener for calendarView
		calendarView.setOnItemClickListener(new OnItemClickListener() {
			// The cell's tag is split on "-" into day, month and year, in that order. The month
			// goes straight into the zero-based month field, so a tag beginning "5-1-" selects the
			// 5th of February.
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Return, if the cell carries no date tag.
				if (view.getTag() == null)
					return;
				String dateTag = view.getTag().toString();
				if (dateTag != "") {
					String[] dateParts = dateTag.split("-");
					date = Integer.parseInt(dateParts[0]);
					month = Integer.parseInt(dateParts[1]);
					year = Integer.parseInt(dateParts[2]);

					// The redraw also refreshes the list, so it shows the newly picked day.
					setGridCellAdapterToDate();
				}
			}
		});

		// Set theme colors
		CalendarStyle style = new CalendarStyle();
		FrameLayout header = getView().findViewById(R.id.calendar_header);
		GridView daysX = getView().findViewById(R.id.calendar_day_names);
		GridView calendarX = getView().findViewById(R.id.calendar);

		// CalendarStyle supplies the background resources and colors for the day-name row, header
		// strip, date grid, arrow icons and month label.
		daysX.setBackgroundResource(style.getDayHeader());
		header.setBackgroundResource(style.getHeaderBackground());
		if (style.hasDateGridBackground()) {
			calendarX.setBackgroundResource(style.getDateGridBackground());
		}
		if (style.hasDateGridBackgroundColor()) {
			calendarX.setBackgroundColor(style
					.getDateGridBackgroundColor());
		}
		calendarX.setBackgroundColor(style
				.getDateGridBackgroundColor());
		prevMonth.setBackgroundResource(style.getPreviousMonthIcon());
		nextMonth.setBackgroundResource(style.getNextMonthIcon());
		monthName.setTextColor(style.getHeaderColor());

		// Each of the seven columns gets an equal, truncated share of the display width. For
		// example, 1080 pixels gives 154-pixel columns and leaves 2 pixels over. Both grids use
		// the same width so the day names line up with the dates.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int columnWidth = width / 7;
		daysX.setColumnWidth(columnWidth);
		calendarX.setColumnWidth(columnWidth);
	}

	/*
	 * Update event list
	 */
	void updateList() {
		// The window covers the selected day from 00:00 through 23:59, with both ends inclusive.
		// Both bounds are built by DateSerializer from the year, month and date fields.
		DateSerializer deserStart = new DateSerializer(year, month, date, 00, 00);
		DateSerializer deserEnd = new DateSerializer(year, month, date, 23, 59);
		String where = MedLog.SCHEDULED_DATE + " >= "
				+ deserStart.getSerializedDate() + " AND "
				+ MedLog.SCHEDULED_DATE + " <= "
				+ deserEnd.getSerializedDate();
		Cursor c = context.getContentResolver().query(MedLog.CONTENT_URI,
				PROJECTION, where, null, MedLog.DEFAULT_SORT_ORDER);
		// The activity manages the new cursor. The previous adapter's cursor is released only
		// after that, once the new query exists.
		getActivity().startManagingCursor(c);
		// The previous refresh's cursor is let go and closed.
		if (listAdapter != null) {
			getActivity().stopManagingCursor(listAdapter.getCursor());
			listAdapter.getCursor().close();
		}

		String[] displayFields = new String[] { MedLog.PRESCRIPTION_NAME,
				MedLog.PATIENT_NAME };
		int[] displayViews = new int[] { android.R.id.text1, android.R.id.text2 };

		// A new adapter is built on every refresh, putting the prescription name in text1 and the
		// patient name in text2 of the list layout.
		listAdapter = new SimpleCursorAdapterMedLogList(this.context,
				R.layout.list, c, displayFields, displayViews);

		listView.setAdapter(listAdapter);
		ColorDrawable divider = new ColorDrawable(getResources().getColor(
				android.R.color.transparent));
		listView.setDivider(divider);
		// The transparent 8dp divider gives spacing between rows instead of a visible line.
		listView.setDividerHeight(Utils.getPixelsFromDips(8, context));

		TextView noEvent = getView().findViewById(R.id.no_event);
		// The "no event" label is shown only when the day's query returns no rows.
		if (c.getCount() == 0) {
			noEvent.setVisibility(View.VISIBLE);
		} else {
			noEvent.setVisibility(View.GONE);
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				Intent intent = new Intent(context,
						AddMedLog.class);
				// The row id, which is the entry's _ID, is sent as a string extra under the _ID
				// key. AddMedLog receives it the same way from the context menu's edit action.
				intent.putExtra(BaseColumns._ID, "" + id);
				startActivity(intent);
			}
		});
		// A long-press on a row calls this fragment's onCreateContextMenu.
		listView.setOnCreateContextMenuListener(this);
	}

	/**
	 * Every change of selection goes through here. It rebuilds the grid for month and year, marks
	 * the clamped date, updates the header and then refreshes the list.
	 */
	private void setGridCellAdapterToDate() {
		// Keeps the day within the month, e.g. 31 January becomes 28 February.
		calendar.set(year, month, 1);
		date = Math.min(date, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		adapter = new CalendarDateAdapter(context, R.id.day,
				month, year, date);
		// The calendar moves to the clamped day, the same day the new adapter was built with.
		calendar.set(year, month, date);
		adapter.notifyDataSetChanged();
		calendarView.setAdapter(adapter);
		monthName.setText(Utils.getMonthAsString(month) + " " + year);

		// The list refresh comes last, so its query uses the clamped date.
		updateList();
	}

	@Override
	public void onClick(View v) {
		if (v == prevMonth) {
			// Stepping back from January (0) wraps to December (11) of the previous year. The day
			// is kept and clamped to the new month's length.
			if (month <= 0) {
				month = 11;
				year--;
			} else {
				month--;
			}

			setGridCellAdapterToDate();
		}
		if (v == nextMonth) {

			// Stepping forward from December (11) wraps to January (0) of the next year.
			if (month >= 11) {
				month = 0;
				year++;
			} else {
				month++;
			}
			setGridCellAdapterToDate();
		}

	}

	/**
	 * Rows supply AdapterContextMenuInfo. If menuInfo is of another type, the cast fails and no
	 * menu is built.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}

		getActivity().getMenuInflater().inflate(R.menu.list_context_menu,
				menu); // Add menu items
		Uri selectedUri = Uri.withAppendedPath(MedLog.CONTENT_URI,
				Integer.toString((int) info.id));

		// Append to the
		// menu items for any other activities that can do stuff with it
		// as well. This does a query on the system for any activities that
		// implement the ALTERNATIVE_ACTION for our data, adding a menu item
		// for each one that is found.
		Intent intent = new Intent(null, selectedUri);
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(
				context, MedLogCalendar.class), null, intent, 0, null);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The data from the menu item.
		AdapterView.AdapterContextMenuInfo info;

		// Attempt to get the extra information supplied to
		// onCreateContextMenu(), which does not happen for menu items that
		// do not belong to the list.
		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}

		// The entry URI is the log provider's base URI with the row id appended, and it is used by
		// the delete action.
		Uri selectedUri = ContentUris.withAppendedId(MedLog.CONTENT_URI,
				info.id);

		switch (item.getItemId()) {
		case R.id.context_delete:
			// The delete goes to the provider by URI, with no extra selection.
			context.getContentResolver().delete(selectedUri, null, null);
			return true;

		case R.id.context_edit:
			Intent intent = new Intent(context, AddMedLog.class);
			intent.putExtra(BaseColumns._ID, "" + info.id);
			startActivity(intent);
			return true;

		}
		// Any item that is neither delete nor edit falls back to the default handling.
		return super.onContextItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Running init on each resume rebuilds listeners, styling and the day's list, for example
		// after returning from AddMedLog. The chosen day survives because month is no longer -1.
		init();
	}

}
