/*
 * Lists every medication log entry scheduled in a selected month, reusing the calendar_view layout
 * with its header, arrow buttons and ad banner. The month and year fields hold the selection. The
 * previous/next buttons change them and call setGridCellAdapterToDate, which relabels the header
 * and calls updateList to query the log provider for the first through the last day of that month.
 * init runs when the activity is created and again on every resume, seeding the fields from today
 * only while month is still -1. Tapping a row opens it in AddMedLog, and a long-press offers edit
 * and delete.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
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

public class MedLogList extends Fragment implements OnClickListener {

	private Button prevMonth;
	private Button nextMonth;

	// Internal components
	private TextView monthName;

	private CalendarDateAdapter adapter;
	private ListView listView;
	AdView mAdView;
	Context context;
	private SimpleCursorAdapter listAdapter;
	private Calendar calendar;

	/**
	 * Month is zero-based, as in Calendar. A value of -1 means init has not yet seeded the fields
	 * from today.
	 */
	private int month = -1, year = -1, date = -1;

	/**
	 * The cursor adapter needs the _ID column, and its value becomes the row id used by the click
	 * and context-menu handlers.
	 */
	private static final String[] PROJECTION = new String[] { BaseColumns._ID,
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
		// Both calls look views up through getView(), which returns the layout only after
		// onCreateView has finished.
		applyDisplayCutouts();
	}

	private void applyDisplayCutouts() {
		// Only the header takes the top inset. Every other section gets just the left and right
		// insets, so content clears the side edges.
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
					return insets;
				});
	}

	void init() {
		context = this.getContext();

		// The completion callback is empty, and the ad request below does not wait for it.
		MobileAds.initialize(context, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		// Any exception during ad setup is only printed, so the rest of init still runs.
		try {
			mAdView = getView().findViewById(R.id.adView);
			// The banner stays hidden until an ad loads, and it is hidden again when a request
			// fails.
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
				// Back closes the hosting activity.
				getActivity().finish();
			}
		});
		Button icon1 = getView().findViewById(R.id.icon1);
		// The header action buttons have no use on this screen.
		icon1.setVisibility(View.GONE);
		Button icon2 = getView().findViewById(R.id.icon2);
		icon2.setVisibility(View.GONE);

		// Initialize calendar for current month.
		calendar = Calendar.getInstance(Locale.getDefault());
		// The fields are taken from today only on the first call, so a resume keeps the month the
		// user moved to.
		if (month == -1) {
			month = calendar.get(Calendar.MONTH);
			year = calendar.get(Calendar.YEAR);
			date = calendar.get(Calendar.DATE);
		}

		prevMonth = getView().findViewById(R.id.prevMonth);
		// Both arrows share this fragment's onClick, which tells them apart by view identity.
		prevMonth.setOnClickListener(this);

		monthName = getView().findViewById(R.id.currentMonth);
		nextMonth = getView().findViewById(R.id.nextMonth);
		nextMonth.setOnClickListener(this);
		listView = getView().findViewById(R.id.event_list);

		// Initialize adapter
		setGridCellAdapterToDate();

		// Set theme colors
		CalendarStyle style = new CalendarStyle();
		FrameLayout header = getView().findViewById(R.id.calendar_header);
		// CalendarStyle supplies the header background, arrow icons and month label color.
		header.setBackgroundResource(style.getHeaderBackground());
		prevMonth.setBackgroundResource(style.getPreviousMonthIcon());
		nextMonth.setBackgroundResource(style.getNextMonthIcon());
		monthName.setTextColor(style.getHeaderColor());
	}

	/*
	 * Update event list
	 */
	void updateList() {
		// getActualMaximum gives the selected month's real length. For example, February of a leap
		// year gives 29, so the range runs from the 1st at 00:00 to the 29th at 23:59.
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, 1);
		int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

		// Both bounds are inclusive and are built by DateSerializer, so the query covers the whole
		// month whatever day the date field holds.
		DateSerializer deserStart = new DateSerializer(year, month, 1, 00, 00);
		DateSerializer deserEnd = new DateSerializer(year, month, daysInMonth,
				23, 59);
		String where = MedLog.SCHEDULED_DATE + " >= "
				+ deserStart.getSerializedDate() + " AND "
				+ MedLog.SCHEDULED_DATE + " <= "
				+ deserEnd.getSerializedDate();
		Cursor c = context.getContentResolver().query(MedLog.CONTENT_URI,
				PROJECTION, where, null, MedLog.DEFAULT_SORT_ORDER);
		// The activity manages the new cursor before the previous adapter's cursor is released and
		// closed.
		getActivity().startManagingCursor(c);
		// The previous refresh's cursor is let go and closed.
		if (listAdapter != null) {
			getActivity().stopManagingCursor(listAdapter.getCursor());
			listAdapter.getCursor().close();
		}

		String[] displayFields = new String[] { MedLog.PRESCRIPTION_NAME,
				MedLog.PATIENT_NAME };
		int[] displayViews = new int[] { android.R.id.text1, android.R.id.text2 };

		// A new adapter is built on every refresh, showing the prescription name in text1 and the
		// patient name in text2.
		listAdapter = new SimpleCursorAdapterMedLogList(this.context,
				R.layout.list, c, displayFields, displayViews);

		listView.setAdapter(listAdapter);
		ColorDrawable divider = new ColorDrawable(getResources().getColor(
				android.R.color.transparent));
		listView.setDivider(divider);
		// The transparent 8dp divider gives spacing between rows instead of a line.
		listView.setDividerHeight(Utils.getPixelsFromDips(8, context));

		TextView noEvent = getView().findViewById(R.id.no_event);
		// The "no event" label is shown only when the month has no entries.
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
				// The row's _ID is passed as a string extra, in the same form the context menu's
				// edit action uses.
				intent.putExtra(BaseColumns._ID, "" + id);
				startActivity(intent);
			}
		});
		// A long-press on a row calls this fragment's onCreateContextMenu.
		listView.setOnCreateContextMenuListener(this);
	}

	/**
	 * Each change of month goes through here: it updates the header label for month and year, then
	 * queries the entries again.
	 */
	private void setGridCellAdapterToDate() {
		adapter = new CalendarDateAdapter(context, R.id.day,
				month, year, date);
		calendar.set(year, month, date);
		adapter.notifyDataSetChanged();
		monthName.setText(Utils.getMonthAsString(month) + " " + year);

		// The list refresh comes last, after the header reflects the new month.
		updateList();
	}

	@Override
	public void onClick(View v) {
		if (v == prevMonth) {
			// Stepping back from January (0) wraps to December (11) of the previous year.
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

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		// The menu is built only when menuInfo is AdapterContextMenuInfo. For any other type, the
		// cast fails and the method returns.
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
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
				new ComponentName(context, MedLogList.class), null, intent, 0,
				null);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The data from the menu item.
		AdapterView.AdapterContextMenuInfo info;

		// Attempt to get the extra information supplied to
		// onCreateContextMenu(), which does not happen for menu items that
		// do not belong to the list.
		try {
			// Menu items whose info is not AdapterContextMenuInfo are not handled here and return
			// false.
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}

		Uri selectedUri = ContentUris.withAppendedId(MedLog.CONTENT_URI,
				info.id);

		switch (item.getItemId()) {
		case R.id.context_delete:
			// The entry is deleted through the provider by its URI, with no extra selection.
			context.getContentResolver().delete(selectedUri, null, null);
			return true;

		case R.id.context_edit:
			Intent intent = new Intent(context, AddMedLog.class);
			// Edit opens AddMedLog with the row's _ID as a string extra.
			intent.putExtra(BaseColumns._ID, "" + info.id);
			startActivity(intent);
			return true;

		}
		// Any other item falls back to the default handling.
		return super.onContextItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-running init on each resume rebuilds the listeners and the month's list, for example
		// after returning from AddMedLog.
		init();
	}
}
