/*
 * Lets the user write a new note, or edit an existing one, with a date and time, and stores it
 * through the content resolver. onCreate sets up the window and the ad, and works out the target
 * URI. When an "_id" extra matches a row, it loads that note and switches to update mode;
 * otherwise the date fields start from a no-argument DateSerializer. The year, month, day, hours
 * and minutes fields are the shared state: the date-time dialog writes them through the two
 * listeners, updateDate renders them into the label, and saveNote serializes them into the row it
 * inserts or updates.
 */
package com.dortalin.android.pillreminder.free.add;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.dortalin.android.pillreminder.free.Preferences;
import com.dortalin.android.pillreminder.free.R;
import com.dortalin.android.pillreminder.free.Utils;
import com.dortalin.android.pillreminder.free.db.DateSerializer;
import com.dortalin.android.pillreminder.free.db.Note;

public class AddNotes extends AppCompatActivity {
	/**
	 * Row id of the note being edited; it is only used when is_update is true, and is then
	 * appended to the data URI on save.
	 */
	long Id = 0;
	/**
	 * Set only when the "_id" query finds a row; it makes saveNote update instead of insert, and
	 * keeps CREATED_DATE from being written.
	 */
	boolean is_update = false;
	EditText note;
	TextView dateTime;
	Context context;
	AdView mAdView;
	/**
	 * The chosen date and time. Month is zero-based as DatePicker uses it, since it is passed to
	 * init and read back from getMonth unchanged; hours is the TimePicker's 0–23 hour.
	 */
	int year, month, day, hours, minutes;

	@Override
	protected void onCreate( Bundle data )
	{
		// A failing edge-to-edge call is ignored, so the screen still opens with the default
		// window layout.
		try
		{
			EdgeToEdge.enable(this);
		}
		catch (Exception ignored) {}

		// False selects light-coloured status and navigation bar icons instead of dark ones.
		WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
		WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(false);
		// On API 29 and later this stops the system from drawing a contrast scrim behind the
		// navigation bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		{
			getWindow().setNavigationBarContrastEnforced(false);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
		{
			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			// Lets the window extend into a display cutout on the short edges; applyDisplayCutouts
			// then pads the views out of it.
			layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}

		super.onCreate(data);
		setContentView(R.layout.add_notes);

		MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {}
		});
		try
		{
			// The ad view starts hidden and is shown only once an ad loads, so a failed or slow
			// load leaves no empty space. Any exception here is logged and the rest of the screen
			// is still built.
			mAdView = findViewById(R.id.adView);
			mAdView.setVisibility(View.GONE);
			mAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					mAdView.setVisibility(View.VISIBLE);
				}

				public void onAdFailedToLoad(int errorCode) {
					mAdView.setVisibility(View.GONE);
				}
			});
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

		context = this;
		Intent i = getIntent();
		// Gives the lookup below and saveNote a URI to work with, since both read
		// getIntent().getData(); with no data, the notes collection URI is used. This must run
		// before the "_id" query.
		if( i.getData() == null )
		{
			i.setData(Note.CONTENT_URI);
		}

		TextView title = findViewById(R.id.title);
		Utils.setTitleFont(title,context);
		title.setText(R.string.notes);

		Button backBtn = findViewById(R.id.back);
		backBtn.setBackgroundResource(R.drawable.back_bg);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v )
			{
				finish();
			}
		});

		Button cancelBtn = findViewById(R.id.icon1);
		cancelBtn.setBackgroundResource(R.drawable.btn_main2);
		cancelBtn.setText("Cancel");

		Button saveBtn = findViewById(R.id.icon2);
		saveBtn.setBackgroundResource(R.drawable.btn_main2);
		saveBtn.setText("Save");

		note = findViewById(R.id.notes);
		dateTime = findViewById(R.id.date_time);

		// Defaults for a new note; they are overwritten below when an existing row is loaded.
		DateSerializer date = new DateSerializer();
		year = date.getYear();
		month = date.getMonth();
		day = date.getDay();
		hours = date.getHours();
		minutes = date.getMinutes();

		if( i.hasExtra("_id") )
		{
			// The id arrives as a string extra and is bound as a selection argument, not
			// concatenated into the query.
			String rowId = getIntent().getStringExtra("_id");
			String[] projection = new String[] { "_id",Note.NOTE,Note.DATE };
			String selection = "_id = ?";
			String[] selectionArgs = new String[] { rowId };
			Cursor cursor = managedQuery(getIntent().getData(), projection, selection, selectionArgs, Note.DEFAULT_SORT_ORDER);
			// If no row matches, is_update stays false, so an unknown id falls back to creating a
			// new note with the default date.
			if( cursor.getCount() > 0 )
			{
				cursor.moveToFirst();
				is_update = true;

				Id = cursor.getLong(cursor.getColumnIndex("_id"));
				// The stored date is a serialized long, which DateSerializer splits back into the
				// same five fields that the dialog and saveNote use.
				long dbDate = cursor.getLong(cursor.getColumnIndex(Note.DATE));
				note.setText(cursor.getString(cursor.getColumnIndex(Note.NOTE)));

				DateSerializer dbDateObj = new DateSerializer(dbDate);
				year = dbDateObj.getYear();
				month = dbDateObj.getMonth();
				day = dbDateObj.getDay();
				hours = dbDateObj.getHours();
				minutes = dbDateObj.getMinutes();
			}
		}

		 // Renders the label once from whichever date was chosen above, before any dialog opens.
		 updateDate();

		dateTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick( View v )
			{
				showDateTimeDialog();
			}
		});

		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v )
			{
				saveNote();
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick( View v )
			{
				finish();
			}
		});

		applyDisplayCutouts();
	}

	private void applyDisplayCutouts()
	{
		// On each inset pass, the header's top is padded for the status bar or cutout, and the
		// title bar and content are padded at the sides for left and right insets.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.header), (v, windowInsets) -> {
			Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

			v.setPadding(0, insets.top, 0, 0);

			View title_bar = findViewById(R.id.header_title_bar);
			title_bar.setPadding(insets.left, 0, insets.right, 0);

			View main = findViewById(R.id.content);
			main.setPadding(insets.left, 0, insets.right, 0);

			Insets sys_insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
			Insets ime_insets = windowInsets.getInsets(WindowInsetsCompat.Type.ime());
			// Example: a 48 px navigation bar with a 900 px keyboard open gives 900, so the note
			// field stays above the keyboard; once the keyboard closes, it gives 48.
			int bottomInset = Math.max(sys_insets.bottom, ime_insets.bottom);

			View linearLayout = findViewById(R.id.main_layout);
			linearLayout.setPadding(0, 0, 0, bottomInset);

			return windowInsets;
		});
	}

	private void updateDate()
	{
		// month + 1 turns the zero-based picker month into a display month, so January, held as 0,
		// is formatted as month 1.
		String dateVal = Preferences.getFormattedDate(context,year,(month + 1),day);
		String timeVal = Preferences.getFormattedTime(context,hours,minutes);
		dateTime.setText(dateVal + " " + timeVal);
	}
	
	/**
	 * OK hands the pickers' values to these listeners, which write them to the fields.
	 */
	DatePicker.OnDateChangedListener dateListener = new DatePicker.OnDateChangedListener() {
		
		@Override
		public void onDateChanged( DatePicker view, int year , int month , int day )
		{
			AddNotes.this.year = year;
			AddNotes.this.month = month;
			AddNotes.this.day = day;
		}
	};
	
	/**
	 * Counterpart of dateListener for the time. Nothing in this class registers either listener on
	 * the pickers, so the fields change only when OK calls them.
	 */
	TimePicker.OnTimeChangedListener timeListener = new TimePicker.OnTimeChangedListener() {
		
		@Override
		public void onTimeChanged( TimePicker view , int hourOfDay , int minute )
		{
			AddNotes.this.hours = hourOfDay;
			AddNotes.this.minutes = minute;
			
		}
	};
	
	
	/**
	 * Stores the trimmed text with the chosen date, and the current time as creation date of a new
	 * note, then closes the screen.
	 */
	void saveNote()
	{
		Resources res = getResources();
		
		// Because of the trim, whitespace-only input counts as empty: it shows a toast, stores
		// nothing and keeps the screen open.
		String text = note.getText().toString().trim();
		if( text.length() == 0 )
        {
			Toast.makeText(getBaseContext(), res.getString(R.string.notes_empty), Toast.LENGTH_SHORT).show();
			return;
		}

		// Built from the fields as last set by onCreate or by the dialog's OK, not from the picker
		// widgets.
		DateSerializer date = new DateSerializer(year,month,day,hours,minutes);
		DateSerializer currentDate = new DateSerializer();

		ContentValues values = new ContentValues();
		values.put(Note.NOTE,text);
		values.put(Note.DATE,date.getSerializedDate());
		// CREATED_DATE is written only on insert, so editing a note keeps its original creation
		// timestamp.
		if( !is_update )
			values.put(Note.CREATED_DATE,currentDate.getSerializedDate());

		if( is_update )
        {
			// Example: with Id 12, the row URI is the data URI followed by "/12".
			Uri uri = ContentUris.withAppendedId(getIntent().getData(),Id);
			getContentResolver().update(uri, values, null, null);
			Toast.makeText(getBaseContext(), res.getString(R.string.notes_updated), Toast.LENGTH_SHORT).show();
		}
		else
		{
			getContentResolver().insert(getIntent().getData(), values);
			Toast.makeText(getBaseContext(), res.getString(R.string.notes_added), Toast.LENGTH_SHORT).show();
		}
		finish();
	}


	private void showDateTimeDialog()
	{
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.date_time_layout,(ViewGroup)findViewById(R.id.linearLayout1));
		
		AlertDialog.Builder dateDialog = new AlertDialog.Builder(this);
		dateDialog.setView(dialogView);
		
		final Dialog dialog = dateDialog.create();
		dialog.setTitle("Date and Time");
		
		Button okBtn = dialogView.findViewById(R.id.ok);
		Button cancelBtn = dialogView.findViewById(R.id.cancel);
		final DatePicker datePicker = dialogView.findViewById(R.id.datePicker1);
		final TimePicker timePicker = dialogView.findViewById(R.id.timePicker1);

		// The pickers open at the current field values. Cancel only dismisses, leaving the fields
		// and the label untouched.
		datePicker.init(year, month, day, null);
		timePicker.setCurrentHour(hours);
		timePicker.setCurrentMinute(minutes);
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick( View v )
			{
				// OK copies both pickers through the listeners into the fields, then refreshes the
				// label before closing.
				dateListener.onDateChanged(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
				timeListener.onTimeChanged(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
				updateDate();
				dialog.dismiss();
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick( View v )
			{
				dialog.dismiss();
			}
		});
		
		final TextView showDate = dialogView.findViewById(R.id.show_date);
		final TextView showTime = dialogView.findViewById(R.id.show_time);
		
		showDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick( View v )
			{
			   // The date and time tabs swap which picker is visible and move the highlighted
			   // background to the selected tab.
			   timePicker.setVisibility(View.GONE);
			   datePicker.setVisibility(View.VISIBLE);
			   showTime.setBackgroundResource(R.color.background_color);
			   showDate.setBackgroundResource(R.drawable.rounded_corners);

			}
		});
		
		showTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick( View v )
			{
				datePicker.setVisibility(View.GONE);
				timePicker.setVisibility(View.VISIBLE);
				showDate.setBackgroundResource(R.color.background_color);
				showTime.setBackgroundResource(R.drawable.rounded_corners);
			}
		});
		
		// The dialog opens on the date tab.
		timePicker.setVisibility(View.GONE);
		datePicker.setVisibility(View.VISIBLE);
		showTime.setBackgroundResource(R.color.background_color);
		showDate.setBackgroundResource(R.drawable.rounded_corners);
		
		dialog.show();
	}
}
