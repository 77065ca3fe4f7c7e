/*
 * Edits one medication log entry loaded from a content provider. The row id arrives as the string
 * extra "_id", and the intent's data URI defaults to MedLog.CONTENT_URI. The entry's fields fill
 * the views, and the user changes status, feeling, dosage, note and taken time through pick-list
 * dialogs and a date and time dialog. The taken and scheduled times live in int fields shared by
 * the loader, the dialog's OK handler, updateTakenDate and saveMedLogDetails. Save maps the status
 * text back to a code and the taken fields back to millis, writes the row and finishes. A banner
 * ad is shown only once it loads, and the layout is padded for system bars, cutouts and the
 * keyboard.
 */
package com.dortalin.android.pillreminder.free.add;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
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
import com.dortalin.android.pillreminder.free.db.MedLog;

public class AddMedLog extends AppCompatActivity {

	Context context;
	/**
	 * Row id of the loaded entry, read from the cursor; save appends it to the data URI to address
	 * the update.
	 */
	long Id = 0;
	TextView prescriptionName, patientName, status, feeling, medicine, takenDate, scheduledDate;
	EditText note, dosage;
	/**
	 * Set only when the query finds the row; save uses it to choose update over insert.
	 */
	boolean is_update = false;
	AdView mAdView;
	/**
	 * Panel shown only while the status reads as taken; it is toggled on load and from the status
	 * list.
	 */
	LinearLayout takenStatusDetails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Edge-to-edge drawing is attempted first; any exception is swallowed so the screen still
		// opens with the default window.
		try {
			EdgeToEdge.enable(this);
		} catch (Exception e) {}
		// Passing false asks for light bar icons, suited to dark bars behind the content.
		WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
		WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(false);
		// The contrast setting exists only from API 29, so the version guard keeps older devices
		// from calling a method they lack.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			getWindow().setNavigationBarContrastEnforced(false);
		}
		// Short-edges mode lets content draw into the cutout area from API 28; applyDisplayCutouts
		// pads it back out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_medlog);

		// Initialize the Google Mobile Ads SDK.
		MobileAds.initialize(this.getBaseContext(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {}
		});
		try {
			mAdView = findViewById(R.id.adView);
			// The banner starts hidden and becomes visible only in onAdLoaded, so a failed load
			// leaves no empty space.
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
		} catch (Exception e) {
			e.printStackTrace();
		}
		context = this;
		final Intent intent = getIntent();
		// Gives the query and the save a URI to work against when the caller did not supply one.
		if (intent.getData() == null) {
			intent.setData(MedLog.CONTENT_URI);
		}

		TextView title = findViewById(R.id.title);
		Utils.setTitleFont(title, context);
		title.setText(R.string.medlog);
		Button back = findViewById(R.id.back);
		back.setBackgroundResource(R.drawable.back_bg);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AddMedLog.this.finish();
			}
		});
		Button cancel = findViewById(R.id.icon1);
		cancel.setBackgroundResource(R.drawable.btn_main2);
		cancel.setText("Cancel");
		Button save = findViewById(R.id.icon2);
		save.setBackgroundResource(R.drawable.btn_main2);
		save.setText("Save");

		dosage = findViewById(R.id.dosage);
		note = findViewById(R.id.note);
		prescriptionName = findViewById(R.id.prescription_name);
		patientName = findViewById(R.id.patient_name);
		status = findViewById(R.id.status);
		feeling = findViewById(R.id.feel);
		takenDate = findViewById(R.id.taken_date);
		scheduledDate = findViewById(R.id.scheduled_date);
		medicine = findViewById(R.id.mtype);
		takenStatusDetails = findViewById(R.id.taken_details);

		// Without an "_id" extra there is nothing to edit, so the screen shows a toast and closes.
		if (intent.hasExtra("_id")) {
			String idExtra = getIntent().getStringExtra("_id");
			String[] columns = new String[]{"_id",
					MedLog.PRESCRIPTION_NAME,
					MedLog.PATIENT_NAME,
					MedLog.HOW_DO_YOU_FEEL,
					MedLog.MEDICINE_TYPE,
					MedLog.NOTE,
					MedLog.SCHEDULED_DATE,
					MedLog.STATUS,
					MedLog.TAKEN_DATE,
					MedLog.TAKEN_DOSAGE};
			String selection = "_id = ?";
			// The id is bound as a selection argument rather than joined into the selection text.
			String[] selectionArgs = new String[]{String.valueOf(idExtra)};
			String sortOrder = MedLog.DEFAULT_SORT_ORDER;
			// managedQuery hands the cursor to the activity, which manages it across its
			// lifecycle.
			Cursor cursor = managedQuery(getIntent().getData(), columns, selection, selectionArgs, sortOrder);
			// An empty result also counts as an invalid entry; is_update stays false and the
			// screen finishes.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				is_update = true;
				Id = cursor.getLong(cursor.getColumnIndex("_id"));
				prescriptionName.setText(cursor.getString(cursor.getColumnIndex(MedLog.PRESCRIPTION_NAME)));
				patientName.setText("Patient : " + cursor.getString(cursor.getColumnIndex(MedLog.PATIENT_NAME)));
				dosage.setText(cursor.getString(cursor.getColumnIndex(MedLog.TAKEN_DOSAGE)) + "");
				medicine.setText("Medicine : " + cursor.getString(cursor.getColumnIndex(MedLog.MEDICINE_TYPE)));
				feeling.setText(cursor.getString(cursor.getColumnIndex(MedLog.HOW_DO_YOU_FEEL)));
				note.setText(cursor.getString(cursor.getColumnIndex(MedLog.NOTE)));
				// saveMedLogDetails maps the status text back to the same codes, so both places
				// must change together.
				int stat = cursor.getInt(cursor.getColumnIndex(MedLog.STATUS));
				// A code that matches none of the three leaves the status view with its layout
				// text and hides the taken panel.
				if (stat == Utils.MEDLOG_STATUS_MISSED) {
					status.setText(R.string.missed);
					takenStatusDetails.setVisibility(View.GONE);
				} else if (stat == Utils.MEDLOG_STATUS_SKIPPED) {
					status.setText(R.string.skipped);
					takenStatusDetails.setVisibility(View.GONE);
				} else if (stat == Utils.MEDLOG_STATUS_TAKEN) {
					status.setText(R.string.taken);
					takenStatusDetails.setVisibility(View.VISIBLE);
				} else {
					takenStatusDetails.setVisibility(View.GONE);
				}
				// Both times are stored as millis; DateSerializer splits them into the year,
				// month, day, hour and minute fields.
				long scheduledMillis = cursor.getLong(cursor.getColumnIndex(MedLog.SCHEDULED_DATE));
				long takenMillis = cursor.getLong(cursor.getColumnIndex(MedLog.TAKEN_DATE));
				DateSerializer schDt = new DateSerializer(scheduledMillis);
				schYear = schDt.getYear();
				schMonth = schDt.getMonth();
				schDay = schDt.getDay();
				schHours = schDt.getHours();
				schMins = schDt.getMinutes();
				// The month field is zero-based, as DatePicker uses it, so one is added for
				// display; a stored month of 2 shows as 3.
				scheduledDate.setText("Time : " +
						Preferences.getFormattedDate(context, schYear, schMonth + 1, schDay) +
						" " + Preferences.getFormattedTime(context, schHours, schMins));
				// A taken time of 0 means none was recorded. The taken fields then stay 0, the
				// taken view keeps its layout text, and the date dialog opens at the scheduled
				// time.
				if (takenMillis > 0) {
					DateSerializer takenDt = new DateSerializer(takenMillis);
					takenYear = takenDt.getYear();
					takenMonth = takenDt.getMonth();
					takenDay = takenDt.getDay();
					takenHours = takenDt.getHours();
					takenMins = takenDt.getMinutes();
					updateTakenDate();
				}
			} else {
				Toast.makeText(context, "Invalid MedLog", Toast.LENGTH_SHORT).show();
				finish();
			}
		} else {
			Toast.makeText(context, "Invalid MedLog", Toast.LENGTH_SHORT).show();
			finish();
		}

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				saveMedLogDetails();

			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showStatusList();
			}
		});

		feeling.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showFeelingsList();
			}
		});

		takenDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDateTimeDialog();
			}
		});
		applyDisplayCutouts();
	}

	/**
	 * Registers an insets listener on the header that spreads system-bar, cutout and keyboard
	 * insets over several views.
	 */
	private void applyDisplayCutouts() {
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.header), (v, insets) -> {
			Insets bars = insets.getInsets(
					WindowInsetsCompat.Type.systemBars()
							| WindowInsetsCompat.Type.displayCutout()
			);
			// The header takes only the top inset, while the left and right insets go to the inner
			// bar and content, so backgrounds still span the full width.
			v.setPadding(0, bars.top, 0, 0);

			findViewById(R.id.header_title_bar).setPadding(bars.left, 0, bars.right, 0);

			findViewById(R.id.content_scrollbar).setPadding(bars.left, 0, bars.right, 0);

			int bottomPadding;
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime()); // bottom inset of the keyboard
			// The larger of the navigation bar and keyboard heights wins; with a bar of 48 and a
			// keyboard of 800 the padding is 800, which keeps the fields above the keyboard.
			bottomPadding = Math.max(systemBars.bottom, ime.bottom);
			findViewById(R.id.main_layout).setPadding(0, 0, 0, bottomPadding);

			// Insets are returned unconsumed so child views still receive them.
			return insets;
		});
	}

	/**
	 * These hold the chosen taken date and time. OK hands the pickers' values to the listeners,
	 * which write them here; Cancel leaves them as they were.
	 */
	int takenYear = 0, takenMonth = 0, takenDay = 0, takenHours = 0, takenMins = 0;

	/**
	 * Not attached to the picker, which is initialised with a null listener; the dialog's OK
	 * handler calls it directly. The month it stores stays zero-based.
	 */
	DatePicker.OnDateChangedListener dateListener = new DatePicker.OnDateChangedListener() {
		@Override
		public void onDateChanged(DatePicker arg0, int year, int month, int day) {
			takenYear = year;
			takenMonth = month;
			takenDay = day;
		}
	};
	TimePicker.OnTimeChangedListener timeListener = new TimePicker.OnTimeChangedListener() {
		@Override
		public void onTimeChanged(TimePicker arg0, int hour, int min) {
			takenHours = hour;
			takenMins = min;
		}
	};
	/**
	 * Filled on load from the scheduled time; used as the dialog's starting point when no taken
	 * date exists.
	 */
	int schYear = 0, schMonth = 0, schDay = 0, schHours = 0, schMins = 0;

	/**
	 * Rebuilds the taken-date text from the taken fields, adding one to the zero-based month, so
	 * it must run after those fields change.
	 */
	private void updateTakenDate() {
		String date = Preferences.getFormattedDate(context, takenYear, takenMonth + 1, takenDay);
		takenDate.setText(date + " " +
				Preferences.getFormattedTime(context, takenHours, takenMins));
	}

	/**
	 * The chosen text itself is shown and later saved, not its index, so the saved value follows
	 * the current language's strings.
	 */
	protected void showFeelingsList() {
		Resources r = getResources();
		final CharSequence feelingArray[] = new CharSequence[]{
				r.getString(R.string.better),
				r.getString(R.string.same),
				r.getString(R.string.worse)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(feelingArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				feeling.setText(feelingArray[item]);
			}
		});
		builder.create().show();
	}

	/**
	 * The order of this array matters: index 0 must stay the taken entry, because the handler
	 * below shows the taken panel only for item 0.
	 */
	void showStatusList() {
		Resources r = getResources();
		final CharSequence statusArray[] = new CharSequence[]{
				r.getString(R.string.taken),
				r.getString(R.string.missed),
				r.getString(R.string.skipped)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(statusArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// The status is kept only as this text; saveMedLogDetails turns it back into a
				// code by comparing strings.
				status.setText(statusArray[item]);
				if (item == 0) {
					takenStatusDetails.setVisibility(View.VISIBLE);
				} else {
					takenStatusDetails.setVisibility(View.GONE);
				}
			}
		});
		builder.create().show();
	}

	private void showDateTimeDialog() {
		LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogview = factory.inflate(R.layout.date_time_layout, (ViewGroup) findViewById(R.id.linearLayout1));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogview);
		final Dialog dialog = builder.create();
		dialog.setTitle("Date and Time");
		Button ok = dialogview.findViewById(R.id.ok);
		Button cancel = dialogview.findViewById(R.id.cancel);
		final DatePicker datePicker = dialogview.findViewById(R.id.datePicker1);
		final TimePicker timePicker = dialogview.findViewById(R.id.timePicker1);
		// The taken fields are preferred once a taken date exists (year and day above 0);
		// otherwise the pickers start at the scheduled time.
		if (takenYear > 0 && takenDay > 0) {
			datePicker.init(takenYear, takenMonth, takenDay, null);
			timePicker.setCurrentHour(takenHours);
			timePicker.setCurrentMinute(takenMins);
		} else {
			datePicker.init(schYear, schMonth, schDay, null);
			timePicker.setCurrentHour(schHours);
			timePicker.setCurrentMinute(schMins);
		}
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Update last medication date: the pickers' values, moved or not
				dateListener.onDateChanged(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
				timeListener.onTimeChanged(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
				// Runs after both listener calls so the text shows the values just copied from the
				// pickers.
				updateTakenDate();
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		final TextView showDate = dialogview.findViewById(R.id.show_date);
		final TextView showTime = dialogview.findViewById(R.id.show_time);
		// The two header labels act as tabs, showing one picker at a time and moving the highlight
		// to the active label.
		View.OnClickListener dateOpen = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				timePicker.setVisibility(View.GONE);
				datePicker.setVisibility(View.VISIBLE);
				showTime.setBackgroundResource(R.color.background_color);
				showDate.setBackgroundResource(R.drawable.rounded_corners);
			}
		};
		showDate.setOnClickListener(dateOpen);
		showTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				datePicker.setVisibility(View.GONE);
				timePicker.setVisibility(View.VISIBLE);
				showDate.setBackgroundResource(R.color.background_color);
				showTime.setBackgroundResource(R.drawable.rounded_corners);
			}
		});
		// The dialog always opens on the date tab, with the date label highlighted.
		timePicker.setVisibility(View.GONE);
		datePicker.setVisibility(View.VISIBLE);
		showTime.setBackgroundResource(R.color.background_color);
		showDate.setBackgroundResource(R.drawable.rounded_corners);
		dialog.show();
	}

	/**
	 * Each comparison uses the current resource strings, so the status text must match one of them
	 * exactly apart from case. If none matches, statusCode stays 0.
	 */
	void saveMedLogDetails() {
		Resources r = getResources();
		int statusCode = 0;
		String medStatus = status.getText().toString();
		if (medStatus.equalsIgnoreCase(r.getString(R.string.missed))) {
			statusCode = Utils.MEDLOG_STATUS_MISSED;
		} else if (medStatus.equalsIgnoreCase(r.getString(R.string.skipped))) {
			statusCode = Utils.MEDLOG_STATUS_SKIPPED;
		} else if (medStatus.equalsIgnoreCase(r.getString(R.string.taken))) {
			statusCode = Utils.MEDLOG_STATUS_TAKEN;
		}
		long takenMillis = 0;
		// A year above 0 marks a chosen taken date; otherwise 0 is stored, the same value the
		// loader reads as no taken date.
		if (takenYear > 0) {
			DateSerializer takenDtObj = new DateSerializer(takenYear, takenMonth, takenDay, takenHours, takenMins);
			takenMillis = takenDtObj.getSerializedDate();
		}
		// Store details to Database
		ContentValues values = new ContentValues();
		// Only the five editable columns are written; prescription, patient, medicine and
		// scheduled time are left as stored.
		values.put(MedLog.STATUS, statusCode);
		values.put(MedLog.HOW_DO_YOU_FEEL, feeling.getText().toString());
		values.put(MedLog.TAKEN_DOSAGE, dosage.getText().toString());
		values.put(MedLog.TAKEN_DATE, takenMillis);
		values.put(MedLog.NOTE, note.getText().toString());
		// An update addresses the single row by appending Id; an insert posts to the data URI
		// itself.
		if (is_update) {
			final Uri medLogUri = ContentUris.withAppendedId(getIntent().getData(), Id);
			getContentResolver().update(medLogUri, values, null, null);
			Toast.makeText(getBaseContext(), r.getString(R.string.medlog_updated), Toast.LENGTH_SHORT).show();
		} else {
			getContentResolver().insert(getIntent().getData(), values);
			Toast.makeText(getBaseContext(), r.getString(R.string.medlog_added), Toast.LENGTH_SHORT).show();
		}
		// The screen closes after either path, so the toast is the only confirmation shown.
		finish();
	}

}
