/*
 * Lets the user tick which kinds of health records to include, then writes them all as one HTML
 * page of tables. Pressing Export runs CheckPermissions. On Android R and later, export() opens a
 * system "create document" picker, and onActivityResult passes the chosen URI to writeExportToUri.
 * On older versions, the storage write permission is checked or requested first, through the
 * system prompt, an explanation dialog or the app settings screen. export() then writes a file
 * into a folder named after the app on external storage. Both paths call writeToFile, which writes
 * the page header and then one section per ticked checkbox, each read from its content provider.
 */
package com.dortalin.android.pillreminder.free;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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
import com.dortalin.android.pillreminder.free.add.AddPrescription;
import com.dortalin.android.pillreminder.free.db.Appointments;
import com.dortalin.android.pillreminder.free.db.DateSerializer;
import com.dortalin.android.pillreminder.free.db.Doctor;
import com.dortalin.android.pillreminder.free.db.MedLog;
import com.dortalin.android.pillreminder.free.db.Note;
import com.dortalin.android.pillreminder.free.db.Patient;
import com.dortalin.android.pillreminder.free.db.Pharmacy;
import com.dortalin.android.pillreminder.free.db.Prescription;
import com.dortalin.android.pillreminder.free.db.PrescriptionReminder;
import com.dortalin.android.pillreminder.free.db.Vital;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Objects;

/**
 * This activity exports data - prescriptions, medlog, patients, doctors etc. -
 * as HTML tables.
 */
public class Export extends AppCompatActivity {

	/**
	 * Bound in onCreate and read only when writeToFile runs, so each box decides whether its
	 * section goes into the page.
	 */
	CheckBox patients, prescription, medlog, vitals, doctors, pharmacy,
			appointments, notes;
	/**
	 * Set to this activity in onCreate. Used for toasts, Preferences lookups, the content resolver
	 * in writeExportToUri and the permission checks.
	 */
	Context context;
	/**
	 * Stays hidden until an ad actually loads, so a failed or slow ad leaves no blank space in the
	 * layout.
	 */
	AdView mAdView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		try {
			// Any exception from enabling edge-to-edge is ignored, so the rest of the window setup
			// still runs.
			EdgeToEdge.enable(this);
		} catch (Exception e) {
		}

		// Passing false asks for light-coloured system bar icons, which suit a dark header and
		// footer drawn behind the bars.
		WindowCompat.getInsetsController(getWindow(),
				getWindow().getDecorView()).setAppearanceLightStatusBars(false);
		WindowCompat.getInsetsController(getWindow(),
				getWindow().getDecorView())
				.setAppearanceLightNavigationBars(false);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
			// On Q and later, this turns off the scrim the system may add behind the navigation
			// bar, so the layout shows through it unchanged.
			this.getWindow().setNavigationBarContrastEnforced(false);
		}

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
			// On P and later, the window may extend into a short-edge display cutout;
			// applyDisplayCutouts then pads the views so nothing sits under it.
			getWindow().getAttributes().layoutInDisplayCutoutMode = android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}

		// The window flags above are set before super.onCreate and setContentView, so they apply
		// from the first layout.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.export);


		// The completion listener does nothing; the ad request below is sent without waiting for
		// initialization to finish.
		MobileAds.initialize(getBaseContext(),
				new OnInitializationCompleteListener() {
					@Override
					public void onInitializationComplete(
							final InitializationStatus initializationStatus) {
					}
				});
		try {
			mAdView = findViewById(R.id.adView);
			// onAdLoaded makes the view visible, and a failure hides it again.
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

			// Start loading the ad in the background.
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		} catch (Exception e) {
			// A failure anywhere in the ad setup is printed and ignored, so the title, buttons and
			// checkboxes below are still set up.
			e.printStackTrace();
		}

		context = this;


		// Set the title
		TextView title = findViewById(R.id.title);
		Utils.setTitleFont(title, getBaseContext());
		title.setText(R.string.export);

		// Back button
		Button backbutton = findViewById(R.id.back);
		backbutton.setBackgroundResource(R.drawable.back_bg);
		backbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Export.this.finish();
			}
		});

		Button icon1 = findViewById(R.id.icon1);
		// The left header button has no use on this screen.
		icon1.setVisibility(View.GONE);

		Button icon2 = findViewById(R.id.icon2);
		// The right header button is turned into the Export action.
		icon2.setBackgroundResource(R.drawable.btn_main2);

		icon2.setText("Export");
		icon2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// CheckPermissions chooses between the picker path and the permission path by
				// Android version.
				CheckPermissions();

			}
		});
		patients = findViewById(R.id.patients);
		prescription = findViewById(R.id.prescription);
		medlog = findViewById(R.id.medlog);
		vitals = findViewById(R.id.vitals);
		doctors = findViewById(R.id.doctor);
		pharmacy = findViewById(R.id.pharmacies);
		appointments = findViewById(R.id.appointment);
		notes = findViewById(R.id.note);

		// Installed last, after setContentView, because the listener looks up views in this
		// layout.
		applyDisplayCutouts();
	}

	/**
	 * Pads the screen by the combined insets of the system bars and any display cutout. The top
	 * inset goes to the header. Left and right go to the title bar and the scrolling content, and
	 * the bottom goes to the main layout. For example, a 90 px cutout on the left in landscape
	 * gives the title bar and content 90 px of left padding. The insets are returned unconsumed,
	 * so other views still receive them.
	 */
	private void applyDisplayCutouts() {
		ViewCompat.setOnApplyWindowInsetsListener(
				findViewById(R.id.header), (v, windowInsets) -> {
					Insets cutoutInsets = windowInsets.getInsets(
							WindowInsetsCompat.Type.systemBars() |
									WindowInsetsCompat.Type.displayCutout());
					v.setPadding(0, cutoutInsets.top, 0, 0);
					findViewById(R.id.header_title_bar).setPadding(
							cutoutInsets.left, 0, cutoutInsets.right, 0);
					findViewById(R.id.content_scrollbar).setPadding(
							cutoutInsets.left, 0, cutoutInsets.right, 0);
					findViewById(R.id.main_layout).setPadding(0, 0, 0,
							cutoutInsets.bottom);
					return windowInsets;
				});
	}

	protected void export() {
		Resources resources = getResources();
		// The suggested name is the app name plus ".html". On the picker path it is only the
		// initial title, and the user may change it.
		String filename = resources.getString(R.string.app_name) + ".html";

		// A read-only mount or no storage fails this check, and only the "No SD card" toast is
		// shown.
		boolean isSDPresent = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);

		// From Android R onward, the file is written later, in writeExportToUri, once the user has
		// picked a location; nothing is written here.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R){
			// The picker result comes back through onActivityResult with REQUEST_CREATE_DOCUMENT.
			SaveToFile_API30(filename, "text/html");
			return;
		}


		if (!isSDPresent) {
			Toast.makeText(context, "No SD card found.", Toast.LENGTH_SHORT)
					.show();
		} else {
			try {
Toast.makeText(context, R.string.saving, Toast.LENGTH_SHORT).show();

				String appname = context.getResources().getString(R.string.app_name);
				// Builds the storage root, then the app name as a folder, with a trailing
				// separator so the file name can be appended directly.
				String path = Environment.getExternalStorageDirectory()
						.getPath() + File.separator + appname + File.separator;
				File myDIR = new File(path);
				// mkdir creates only the last folder level, which works here because the storage
				// root already exists.
				if (!myDIR.exists())
					myDIR.mkdir(); // create folder if not exists

				// strip strange characters
				filename = filename.trim();
				// Each listed character becomes an underscore. For example, "My App?.html" becomes
				// "My_App_.html".
				filename = filename.replace(" ", "_");
				filename = filename.replace("\\", "_");
				filename = filename.replace("/", "_");
				filename = filename.replace(":", "_");
				filename = filename.replace("*", "_");
				filename = filename.replace("?", "_");
				filename = filename.replace("\"", "_");
				filename = filename.replace("'", "_");
				filename = filename.replace("<", "_");
				filename = filename.replace(">", "_");
				filename = filename.replace("|", "_");

				File myfile = new File(path + filename);

				// createNewFile runs only when the file is missing. The FileOutputStream below
				// truncates an existing file, so a new export replaces the previous one at the
				// same path.
				if (!myfile.exists())
					myfile.createNewFile();

				FileOutputStream fos = new FileOutputStream(myfile);

				// The writer uses the platform default charset, and the page declares none of its
				// own.
				OutputStreamWriter myOutWriter = new OutputStreamWriter(fos);

				// A failed section reaches the catch below, which shows its message.
				writeToFile(myOutWriter);

				// Closing the writer flushes its buffered text into the file. Skipping this could
				// leave the file empty or cut off.
				myOutWriter.close();

				fos.close();
				// On success, shows the full path of the written file.
				Toast.makeText(context, resources.getString(R.string.saved_at)+myfile.getAbsolutePath(),
						Toast.LENGTH_SHORT).show();

			} catch (Exception e) {
				Log.i("Tag", "Exception Raised...");
				// Shows the message of whatever failed, whether the folder, the file, a query or a
				// write.
				Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT)
						.show();
				e.getStackTrace();
			}
		}
	}

	/**
	 * Writes the opening HTML, with an inline style for table borders and a bold header row class.
	 * Then each ticked section is written in a fixed order: patients, prescriptions, med log,
	 * vitals, doctors, appointments, pharmacies, notes. That order is not the order the checkbox
	 * fields are declared in. The caller owns the writer: it must open it before the call and
	 * close it afterwards.
	 */
	void writeToFile(OutputStreamWriter myOutWriter) throws Exception {
		try {
			myOutWriter
					.append("<html><body><style>.thead{font-weight: bold;}table{border-collapse:collapse;}table,th, td{border: 1px solid #9B9999;}</style><center><h1 style='color:#E64B50;'>Pills Reminder</h1></center>");
			// Each check is independent, so with no box ticked the page holds only the header and
			// closing tags.
			if (patients.isChecked())
				exportPatients(myOutWriter);
			if (prescription.isChecked())
				exportPrescription(myOutWriter);
			if (medlog.isChecked())
				exportMedLog(myOutWriter);
			if (vitals.isChecked())
				exportVitals(myOutWriter);
			if (doctors.isChecked())
				exportDoctors(myOutWriter);
			if (appointments.isChecked())
				exportAppointments(myOutWriter);
			if (pharmacy.isChecked())
				exportPharmacy(myOutWriter);
			if (notes.isChecked())
				exportNotes(myOutWriter);

			// The closing tags are written only if every ticked section succeeded. Any exception
			// skips them and goes on to the caller, which shows its message in a toast.
			myOutWriter.append("</body></html>");
			Toast.makeText(context, "Saved", Toast.LENGTH_SHORT).show();

		} catch (Exception e) {
			Log.i("Tag", "Exception Raised...");
			// Logs and rethrows the same exception, so the caller's catch decides what the user
			// sees.
			throw e;
		}
	}

	/**
	 * Lists patient names and ages. As in every section below, the heading and table are written
	 * only when the query returns rows, so a type with no records adds nothing to the page.
	 */
	private void exportPatients(OutputStreamWriter myOutWriter) throws Exception {

		String[] projection = new String[] { Patient._ID, Patient.NAME,
				Patient.AGE };
		Cursor c = getContentResolver().query(Patient.CONTENT_URI, projection,
				null, null, Patient.DEFAULT_SORT_ORDER);

		// The loop runs by this count after moveToFirst and does not use the return value of
		// moveToNext.
		int count = c.getCount();
		if (count > 0) {
			myOutWriter
					.append("<h3>Patients</h3><table><tr class='thead'><td>Name</td><td>Age</td></tr>");
		}

		// name | age
		c.moveToFirst();
		for (int i = 0; i < count; i++) {

			String age = c.getString(c.getColumnIndex(Patient.AGE));
			// Only the age gets an empty fallback. A null name is concatenated as the text null.
			if (age == null)
				age = "";
			myOutWriter.append("<tr><td>"
					+ c.getString(c.getColumnIndex(Patient.NAME))
					+ "</td><td>" + age + "</td></tr>");

			c.moveToNext();
		}
		if (count > 0) {
			myOutWriter.append("</table><br/></br/>");
		}

		// Close failures are ignored, because the rows have already been written.
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Writes one row per med log entry. The scheduled time is always shown. The taken time and
	 * dosage are filled in only for entries with the taken status.
	 */
	private void exportMedLog(OutputStreamWriter myOutWriter) throws Exception {

		String[] projection = new String[] { MedLog._ID,
				MedLog.PRESCRIPTION_NAME, MedLog.PATIENT_NAME,
				MedLog.HOW_DO_YOU_FEEL, MedLog.MEDICINE_TYPE, MedLog.NOTE,
				MedLog.SCHEDULED_DATE, MedLog.STATUS, MedLog.TAKEN_DATE,
				MedLog.TAKEN_DOSAGE };
		Cursor c = getContentResolver().query(MedLog.CONTENT_URI, projection,
				null, null, MedLog.DEFAULT_SORT_ORDER);

		int count = c.getCount();

		if (count > 0) {
			myOutWriter
					.append("<h3>Med Log</h3><br/><table><tr class='thead'><td>Prescription Name</td><td>Patient Name</td><td>Scheduled Time</td><td>Status</td><td>How Do You Feel</td><td>Taken Time</td><td>Dosage</td><td>Note</td></tr>");
		}

		c.moveToFirst();
		for (int i = 0; i < count; i++) {

			long scheduledDate = c.getLong(c
					.getColumnIndex(MedLog.SCHEDULED_DATE));
			long takenDate = c.getLong(c.getColumnIndex(MedLog.TAKEN_DATE));

			DateSerializer ds = new DateSerializer(scheduledDate);
			int year = ds.getYear();
			int month = ds.getMonth();
			int day = ds.getDay();
			int hour = ds.getHours();
			int min = ds.getMinutes();

			// DateSerializer's month is passed on plus one, the same as in every section of this
			// class that formats a date.
			String medDate = Preferences.getFormattedDate(context, year,
					month + 1, day)
					+ " " + Preferences.getFormattedTime(context, hour, min);

			// Both start empty, so missed and skipped entries leave these two cells blank.
			String takenDateStr = "";
			String dosage = "";

			int status = c.getInt(c.getColumnIndex(MedLog.STATUS));

			String statusStr = "";
			// A status other than missed, skipped or taken leaves the Status cell empty.
			if (status == Utils.MEDLOG_STATUS_MISSED) {
				statusStr = "Missed";
			} else if (status == Utils.MEDLOG_STATUS_SKIPPED) {
				statusStr = "Skipped";
			} else if (status == Utils.MEDLOG_STATUS_TAKEN) {
				// A taken time of 0 or less leaves the Taken Time cell empty even when the status
				// is taken.
				if (takenDate > 0) {
					ds = new DateSerializer(takenDate);
					year = ds.getYear();
					month = ds.getMonth();
					day = ds.getDay();
					hour = ds.getHours();
					min = ds.getMinutes();
					takenDateStr = Preferences.getFormattedDate(context,
							year, month + 1, day)
							+ " "
							+ Preferences.getFormattedTime(context, hour,
									min);
				}

				dosage += c.getString(c
						.getColumnIndex(MedLog.TAKEN_DOSAGE));

				statusStr = "Taken";
			}

			myOutWriter.append("<tr><td>"
					+ c.getString(c.getColumnIndex(MedLog.PRESCRIPTION_NAME))
					+ "</td><td>"
					+ c.getString(c.getColumnIndex(MedLog.PATIENT_NAME))
					+ "</td><td>" + medDate + "</td><td>" + statusStr
					+ "</td><td>"
					+ Objects.toString(c.getString(c.getColumnIndex(MedLog.HOW_DO_YOU_FEEL)), "")
					+ "</td><td>" + takenDateStr + "</td><td>" + dosage
					+ "</td><td>"
					+ Objects.toString(c.getString(c.getColumnIndex(MedLog.NOTE)), "")
					+ "</td></tr>");

			c.moveToNext();
		}
		if (count > 0) {
			myOutWriter.append("</table><br/></br/>");
		}

		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Lists prescriptions. For each one it runs a second query for its reminders and folds them
	 * into a single HTML cell.
	 */
	private void exportPrescription(OutputStreamWriter myOutWriter) throws Exception {

		String[] projection = new String[] { Prescription._ID,
				Prescription.PRESCRIPTION_NAME, Prescription.PATIENT_ID,
				Prescription.PATIENT_NAME, Prescription.START_DATE,
				Prescription.END_DATE, Prescription.SCHEDULE_PATTERN,
				Prescription.MEDICINE_TYPE, Prescription.INTERVAL };
		Cursor c = getContentResolver().query(Prescription.CONTENT_URI,
				projection, null, null, Prescription.DEFAULT_SORT_ORDER);

		int count = c.getCount();

		if (count > 0) {
			myOutWriter
					.append("<h3>Prescription</h3><br/><table><tr class='thead'><td>Title</td><td>Patient Name</td><td>Start Day</td><td>End Day</td><td>Medicine</td><td>Schedule Pattern</td><td>Interval</td><td>Reminders</td></tr>");
		}

		// Pattern values 1, 2 and 3 map in order to these labels.
		CharSequence[] scheduleTypes = { "Days", "Months", "By Day of Week" };

		c.moveToFirst();
		String patternStr = "";
		for (int i = 0; i < count; i++) {

			// This id is used to select the reminders that belong to this prescription.
			long id = c.getLong(c.getColumnIndex(Prescription._ID));
			int pattern = c.getInt(c
					.getColumnIndex(Prescription.SCHEDULE_PATTERN));
			if (pattern == 1) {
				patternStr = scheduleTypes[0].toString();
			} else if (pattern == 2) {
				patternStr = scheduleTypes[1].toString();
			} else if (pattern == 3) {
				patternStr = scheduleTypes[2].toString();
			}

			long sDate = c.getLong(c
					.getColumnIndex(Prescription.START_DATE));
			long eDate = c
					.getLong(c.getColumnIndex(Prescription.END_DATE));

			DateSerializer sDs = new DateSerializer(sDate);
			DateSerializer eDs = new DateSerializer(eDate);

			int day = sDs.getDay();
			int month = sDs.getMonth();
			int year = sDs.getYear();

			int e_day = eDs.getDay();
			int e_month = eDs.getMonth();
			int e_year = eDs.getYear();

			String startDate = Preferences.getFormattedDate(context, year,
					month + 1, day);
			String endDate = Preferences.getFormattedDate(context, e_year,
					e_month + 1, e_day);

			// The id is a long read from the cursor, so the selection holds only the column name
			// and digits.
			String where = PrescriptionReminder.PRESCRIPTION_ID + " = "
					+ id;
			String[] columns = new String[] {
					PrescriptionReminder._ID,
					PrescriptionReminder.PRESCRIPTION_ID,
					PrescriptionReminder.REMINDER_HOURS,
					PrescriptionReminder.REMINDER_MINUTES,
					PrescriptionReminder.DAY, PrescriptionReminder.DOSAGE,
					PrescriptionReminder.IS_ALARM_ON };

			Cursor pres_c = getContentResolver()
					.query(PrescriptionReminder.CONTENT_URI, columns,
							where, null,
							PrescriptionReminder.DEFAULT_SORT_ORDER);

			pres_c.moveToFirst();
			int count_reminder = pres_c.getCount();
			String reminders = "";
			for (int j = 0; j < count_reminder; j++) {
				String dosage = pres_c.getString(pres_c
						.getColumnIndex(PrescriptionReminder.DOSAGE));
				int day_reminders = pres_c.getInt(pres_c
						.getColumnIndex(PrescriptionReminder.DAY));
				int pres_hour = pres_c
						.getInt(pres_c
								.getColumnIndex(PrescriptionReminder.REMINDER_HOURS));
				int pres_min = pres_c
						.getInt(pres_c
								.getColumnIndex(PrescriptionReminder.REMINDER_MINUTES));

				// Each reminder adds a bold label, its formatted time and its dosage. For example,
				// a 8:30 reminder with dosage 2 adds "<b>Reminder:</b><br/>", the formatted 8:30
				// time, then "<br/>Dosage : 2". A blank line follows each reminder.
				reminders += "<b>Reminder:</b><br/>"
						+ Preferences.getFormattedTime(context, pres_hour,
								pres_min) + "<br/>Dosage : " + dosage;
				// Day names are added only for pattern 3, the day-of-week schedule, where each
				// reminder belongs to one day.
				if (pattern == 3) {
					reminders += "<br/>Day: "
							+ AddPrescription
									.getDayNameByDayValue(day_reminders);
				}

				reminders += "<br/><br/>";

				pres_c.moveToNext();
			}

			// The reminder cursor is closed once per prescription, before that prescription's row
			// is written.
			if (pres_c != null) {
				try {
					pres_c.close();
				} catch (Exception e) {

				}
			}

			myOutWriter
					.append("<tr><td>"
							+ c.getString(c
									.getColumnIndex(Prescription.PRESCRIPTION_NAME))
							+ "</td><td>"
							+ c.getString(c
									.getColumnIndex(Prescription.PATIENT_NAME))
							+ "</td><td>"
							+ startDate
							+ "</td><td>"
							+ endDate
							+ "</td><td>"
							+ c.getString(c
									.getColumnIndex(Prescription.MEDICINE_TYPE))
							+ "</td><td>"
							+ patternStr
							+ "</td><td>"
							+ c.getString(c
									.getColumnIndex(Prescription.INTERVAL))
							+ "</td><td>" + reminders + "</td></tr>");

			c.moveToNext();
		}
		if (count > 0) {
			myOutWriter.append("</table><br/></br/>");
		}

		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Lists vital readings. The header shows fixed units (F, lb, mg/dl, mmol/mol), and the stored
	 * values are written as they are, with no conversion.
	 */
	private void exportVitals(OutputStreamWriter myOutWriter) throws Exception {

		String[] projection = new String[] { Vital._ID, Vital.DATE,
				Vital.PATIENT_ID, Vital.PATIENT_NAME, Vital.PART_OF_DAY,
				Vital.EXERCISE, Vital.PULSE, Vital.TEMP, Vital.WEIGHT,
				Vital.GLUCOSE, Vital.HBA1C, Vital.PAIN, Vital.BP_NUMERATOR,
				Vital.BP_DENOMINATOR, Vital.OXYGEN, Vital.NOTE };
		Cursor c = getContentResolver().query(Vital.CONTENT_URI, projection,
				null, null, Vital.DEFAULT_SORT_ORDER);

		int count = c.getCount();

		if (count > 0) {
			myOutWriter
					.append("<h3>Vitals</h3><br/><table><tr class='thead'><td>Date</td><td>Patient Name</td><td>Part of Day</td><td>Exercise</td><td>Pulse(bpm)</td><td>Temperature(F)</td><td>Weight(lb)</td><td>Glucose(mg/dl)</td>" +
							"<td>HbA1C(mmol/mol)</td><td>Pain(0-10)</td><td>Blood Pressure(mmHg)</td><td>Oxygen(%)</td><td>Note</td></tr>");
		}

		c.moveToFirst();
		for (int i = 0; i < count; i++) {

			long date = c.getLong(c.getColumnIndex(Vital.DATE));

			DateSerializer ds = new DateSerializer(date);
			int year = ds.getYear();
			int month = ds.getMonth();
			int day = ds.getDay();
			int hour = ds.getHours();
			int min = ds.getMinutes();

			// Both the date and the time of the reading go into the first column.
			String dateStr = Preferences.getFormattedDate(context, year,
					month + 1, day)
					+ " " + Preferences.getFormattedTime(context, hour, min);

			// Only Pain goes through Objects.toString, so it alone prints empty when null. The
			// other columns are concatenated as stored.
			myOutWriter.append("<tr><td>"
					+ dateStr
					+ "</td><td>"
					+ c.getString(c.getColumnIndex(Vital.PATIENT_NAME))
					+ "</td><td>"
					+ c.getString(c.getColumnIndex(Vital.PART_OF_DAY))
					+ "</td><td>"
					+ c.getString(c.getColumnIndex(Vital.EXERCISE))
					+ "</td><td>"
					+ c.getString(c.getColumnIndex(Vital.PULSE))
					+ "</td><td>"
					+ c.getString(c.getColumnIndex(Vital.TEMP))
					+ "</td><td>"
					+ c.getString(c.getColumnIndex(Vital.WEIGHT))
					+ "</td><td>"
					+ c.getString(c.getColumnIndex(Vital.GLUCOSE))
					+ "</td><td>"
					+ c.getString(c.getColumnIndex(Vital.HBA1C))
					+ "</td><td>"
					+ Objects.toString(c.getString(c.getColumnIndex(Vital.PAIN)), "")
					+ "</td><td>"
					+ c.getString(c.getColumnIndex(Vital.BP_NUMERATOR))
					+ " / "
					+ c.getString(c.getColumnIndex(Vital.BP_DENOMINATOR))
					+ "</td><td>"
					+ c.getString(c.getColumnIndex(Vital.OXYGEN))
					+ "</td><td>"
					+ c.getString(c.getColumnIndex(Vital.NOTE))
					+ "</td></tr>"
			);

			c.moveToNext();
		}
		if (count > 0) {
			myOutWriter.append("</table><br/></br/>");
		}

		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Lists doctors with their contact fields and office hours. The stored "HH:mm-HH:mm" hours are
	 * turned back into two formatted times.
	 */
	private void exportDoctors(OutputStreamWriter myOutWriter) throws Exception {

		String[] projection = new String[] { Doctor._ID, Doctor.NAME,
				Doctor.SPECIALITY, Doctor.PHONE, Doctor.FAX, Doctor.EMAIL,
				Doctor.WEBSITE, Doctor.ADDRESS, Doctor.NOTE, Doctor.TIMING };
		Cursor c = getContentResolver().query(Doctor.CONTENT_URI, projection,
				null, null, Doctor.DEFAULT_SORT_ORDER);

		int count = c.getCount();

		if (count > 0) {
			myOutWriter
					.append("<h3>Doctors</h3><br/><table><tr class='thead'><td>Name</td><td>Speciality</td><td>Phone</td><td>Fax</td><td>Email</td><td>Website</td><td>Address</td><td>Timing</td><td>Note</td></tr>");
		}

		c.moveToFirst();
		for (int i = 0; i < count; i++) {

			// timing is stored as "HH:mm-HH:mm"
			String timing = c.getString(c.getColumnIndex(Doctor.TIMING));

			// When a part of the timing is missing or not a number, parsing stops at that part.
			// Values parsed before it are kept, and the rest fall back to 9:00 and 18:00. For
			// example, "08:30-xx:00" gives 8:30 to 18:00.
			int start_hour = 9;
			int end_hour = 18;
			int start_min = 0;
			int end_min = 0;
			try {
				// "08:30-17:00" splits into "08:30" and "17:00", which gives 8, 30, 17 and 0. A
				// null timing throws at this split, so all four defaults stay and the cell reads
				// 9:00 to 18:00.
				String[] timingParts = timing.split("-");
				String start = timingParts[0];
				String end = timingParts[1];

				String[] start_split = start.split(":");
				String[] end_split = end.split(":");

				start_hour = Integer.parseInt(start_split[0]);
				start_min = Integer.parseInt(start_split[1]);
				end_hour = Integer.parseInt(end_split[0]);
				end_min = Integer.parseInt(end_split[1]);
			} catch (Exception e) {

			}
			// The two times are formatted separately and joined with " to ".
			String time_period = Preferences.getFormattedTime(context, start_hour,
					start_min) + " to "
					+ Preferences.getFormattedTime(context, end_hour, end_min);

			myOutWriter.append("<tr><td>"
					+ c.getString(c.getColumnIndex(Doctor.NAME))
					+ "</td><td>"
					+ c.getString(c.getColumnIndex(Doctor.SPECIALITY))
					+ "</td><td>"
					+ c.getString(c.getColumnIndex(Doctor.PHONE))
					+ "</td><td>"
					+ c.getString(c.getColumnIndex(Doctor.FAX))
					+ "</td><td>"
					+ c.getString(c.getColumnIndex(Doctor.EMAIL))
					+ "</td><td>"
					+ c.getString(c.getColumnIndex(Doctor.WEBSITE))
					+ "</td><td>"
					+ c.getString(c.getColumnIndex(Doctor.ADDRESS))
					+ "</td><td>"
					+ time_period
					+ "</td><td>"
					+ c.getString(c.getColumnIndex(Doctor.NOTE))
					+ "</td></tr>");

			c.moveToNext();
		}
		if (count > 0) {
			myOutWriter.append("</table><br/></br/>");
		}

		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {

			}
		}

	}

	/**
	 * Lists pharmacies one row each, with every column written as stored and no formatting or
	 * lookups.
	 */
	private void exportPharmacy(OutputStreamWriter myOutWriter) throws Exception {

		String[] projection = new String[] { Pharmacy._ID, Pharmacy.NAME,
				Pharmacy.PHONE, Pharmacy.FAX, Pharmacy.EMAIL,
				Pharmacy.WEBSITE, Pharmacy.ADDRESS, Pharmacy.NOTE };
		Cursor c = getContentResolver().query(Pharmacy.CONTENT_URI, projection,
				null, null, Pharmacy.DEFAULT_SORT_ORDER);

		int count = c.getCount();

		if (count > 0) {
			myOutWriter
					.append("<h3>Pharmacies</h3><br/><table><tr class='thead'><td>Name</td><td>Phone</td><td>Fax</td><td>Email</td><td>Website</td><td>Address</td><td>Note</td></tr>");
		}

		c.moveToFirst();
		for (int i = 0; i < count; i++) {

			myOutWriter.append("<tr><td>"
					+ c.getString(c.getColumnIndex(Pharmacy.NAME))
					+ "</td><td>"
					+ c.getString(c.getColumnIndex(Pharmacy.PHONE))
					+ "</td><td>"
					+ c.getString(c.getColumnIndex(Pharmacy.FAX))
					+ "</td><td>"
					+ c.getString(c.getColumnIndex(Pharmacy.EMAIL))
					+ "</td><td>"
					+ c.getString(c.getColumnIndex(Pharmacy.WEBSITE))
					+ "</td><td>"
					+ c.getString(c.getColumnIndex(Pharmacy.ADDRESS))
					+ "</td><td>"
					+ c.getString(c.getColumnIndex(Pharmacy.NOTE))
					+ "</td></tr>");

			c.moveToNext();
		}
		if (count > 0) {
			myOutWriter.append("</table><br/></br/>");
		}

		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Lists appointments. For each row it runs two more queries, which turn the stored patient and
	 * doctor ids into names.
	 */
	private void exportAppointments(OutputStreamWriter myOutWriter)
			throws Exception {

		String[] projection = new String[] { Appointments._ID,
				Appointments.TITLE, Appointments.DATE_AND_TIME,
				Appointments.DOCTOR_ID, Appointments.PATIENT_ID,
				Appointments.NOTIFY_BEFORE, Appointments.NOTE };
		Cursor c = getContentResolver().query(Appointments.CONTENT_URI,
				projection, null, null, Appointments.DEFAULT_SORT_ORDER);

		int count = c.getCount();

		if (count > 0) {
			myOutWriter
					.append("<h3>Appointments</h3><br/><table><tr class='thead'><td>Title</td><td>Patient Name</td><td>Doctor Name</td><td>Date</td><td>Notify Before - Minutes</td><td>Note</td></tr>");
		}

		c.moveToFirst();
		for (int i = 0; i < count; i++) {

			long doctor_id = c.getLong(c
					.getColumnIndex(Appointments.DOCTOR_ID));
			long patient_id = c.getLong(c
					.getColumnIndex(Appointments.PATIENT_ID));
			long dateandtime = c.getLong(c
					.getColumnIndex(Appointments.DATE_AND_TIME));

			DateSerializer ds = new DateSerializer(dateandtime);
			int year = ds.getYear();
			int month = ds.getMonth();
			int day = ds.getDay();
			int hour = ds.getHours();
			int min = ds.getMinutes();

			String dateStr = Preferences.getFormattedDate(context, year,
					month + 1, day)
					+ " " + Preferences.getFormattedTime(context, hour, min);

			// When the patient id is 0 or less, no patient was chosen and the name stays empty.
			String where_patient = null;
			if (patient_id > 0) {
				where_patient = Patient._ID + " = " + patient_id;
			}

			String[] patient_projection = new String[] { Patient._ID,
					Patient.NAME };

			// When no patient id is set, the selection is null and the query returns every
			// patient. The where_patient check below keeps the name empty in that case.
			Cursor patient_c = getContentResolver().query(
					Patient.CONTENT_URI, patient_projection,
					where_patient, null, Patient.DEFAULT_SORT_ORDER);

			int patient_count = patient_c.getCount();
			String patientName = "";
			// A nonzero id whose patient has been deleted returns no rows, which also leaves the
			// name empty.
			if (patient_count > 0 && where_patient != null) {
				patient_c.moveToFirst();
				patientName = patient_c.getString(patient_c
						.getColumnIndex(Patient.NAME));
			}

			if (patient_c != null) {
				try {
					patient_c.close();
				} catch (Exception e) {

				}
			}

			// The doctor name is looked up the same way. An id of 0 or less leaves it empty.
			String where_doctor = null;
			if (doctor_id > 0) {
				where_doctor = Doctor._ID + " = " + doctor_id;
			}
			String[] doctor_projection = new String[] { Doctor._ID,
					Doctor.NAME };

			// As with the patient, a null selection returns all doctors, and the where_doctor
			// check below discards them.
			Cursor doctor_c = getContentResolver().query(
					Doctor.CONTENT_URI, doctor_projection, where_doctor,
					null, Doctor.DEFAULT_SORT_ORDER);

			int doctor_count = doctor_c.getCount();
			String docName = "";
			if (doctor_count > 0 && where_doctor != null) {
				doctor_c.moveToFirst();
				docName = doctor_c.getString(doctor_c
						.getColumnIndex(Doctor.NAME));
			}

			if (doctor_c != null) {
				try {
					doctor_c.close();
				} catch (Exception e) {

				}
			}

			myOutWriter.append("<tr><td>"
					+ c.getString(c.getColumnIndex(Appointments.TITLE))
					+ "</td><td>" + patientName + "</td><td>" + docName
					+ "</td><td>" + dateStr + "</td><td>"
					+ c.getString(c.getColumnIndex(Appointments.NOTIFY_BEFORE))
					+ "</td><td>"
					+ c.getString(c.getColumnIndex(Appointments.NOTE))
					+ "</td></tr>");

			c.moveToNext();
		}
		if (count > 0) {
			myOutWriter.append("</table><br/></br/>");
		}

		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Lists notes, each with its formatted date and time, in the provider's default order.
	 */
	private void exportNotes(OutputStreamWriter myOutWriter) throws Exception {

		String[] projection = new String[] { Note._ID, Note.NOTE, Note.DATE };
		Cursor c = getContentResolver().query(Note.CONTENT_URI, projection,
				null, null, Note.DEFAULT_SORT_ORDER);

		int count = c.getCount();

		if (count > 0) {
			myOutWriter
					.append("<h3>Notes</h3><br/><table><tr class='thead'><td>Date</td><td>Notes</td></tr>");
		}

		c.moveToFirst();
		for (int i = 0; i < count; i++) {

			long date = c.getLong(c.getColumnIndex(Note.DATE));

			DateSerializer ds = new DateSerializer(date);
			int year = ds.getYear();
			int month = ds.getMonth();
			int day = ds.getDay();
			int hour = ds.getHours();
			int min = ds.getMinutes();

			String dateStr = Preferences.getFormattedDate(context, year,
					month + 1, day)
					+ " " + Preferences.getFormattedTime(context, hour, min);

			myOutWriter.append("<tr><td>" + dateStr + "</td><td>"
					+ c.getString(c.getColumnIndex(Note.NOTE))
					+ "</td></tr>");

			c.moveToNext();
		}
		if (count > 0) {
			myOutWriter.append("</table><br/></br/>");
		}

		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Handles Activity Intent call backs.
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// On the picker path, cancelling returns a result other than OK, and nothing is written.
		if (requestCode == REQUEST_CREATE_DOCUMENT) {
			if (resultCode == Activity.RESULT_OK &&
					intent.getData() != null) {
				writeExportToUri(intent.getData());
			}
		} else if (requestCode == REQUEST_PERMISSION_SETTING) {
			// After the user returns from the app settings screen, the export runs only if the
			// permission is now granted; otherwise nothing happens.
			if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				proceedAfterPermission();
			}
		}

	}

	/**
	 * Exports directly on API 30+, otherwise checks and requests, if needed,
	 * the external storage write permission first.
	 * */
	void CheckPermissions() {
		// From R onward, export() writes through a file the user picks in the document picker, so
		// no storage permission is asked for.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			proceedAfterPermission();
			return;
		}

		if (isPermissionGranted()) {
			proceedAfterPermission();
		} else {
			requestPermission();
		}
	}

	/**
	 * Checks if the external storage write permission is granted.
	 *
	 * @return true if the permission is granted.
	 * */
	private boolean isPermissionGranted() {
		// Used only below R, where export() writes straight to a path on external storage.
		return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Requests the external storage write permission.
	 * */
	private void requestPermission() {
		CheckPermissionsForOldVersions();

	}

	// Below code is for API Level less than 30
	private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;
	/**
	 * These three request codes tell the permission and activity callbacks apart, so they must
	 * stay distinct from each other.
	 */
	private static final int REQUEST_PERMISSION_SETTING = 101;
	private static final int REQUEST_CREATE_DOCUMENT = 2296;

	/**
	 * Checks and requests, if needed, the external storage write permission.
	 * */
	void CheckPermissionsForOldVersions() {
		try {
			// If the permission is already granted, the else branch exports at once.
			if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
				//Show Information about why you need the permission
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					// The system allows a rationale, so the dialog's Grant button shows the system
					// prompt again.
					showPermissionsDialog(true);
				} else if (Preferences.getWritePermission(context)) {
					//Previously Permission Request was cancelled with 'Dont Ask Again',
					// Redirect to Settings after showing Information about why you need the permission
					showPermissionsDialog(false);
				} else {
					//just request the permission
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
				}

				// Marks that the app has asked before. On a later try, if the system no longer
				// offers a rationale and this flag is set, the user is sent to settings instead of
				// the system prompt. The first request ever gets the plain system prompt.
				Preferences.saveWritePermission(context, true);
			} else {
				//You already have the permission, just go ahead.
				proceedAfterPermission();
			}
		} catch (Exception e) {
			// Any failure while checking or requesting is shown as a long toast, and no export
			// runs.
			Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	// Open a dialog that explains why permissions you need
	void showPermissionsDialog(boolean ask_again) {
		// Builds the explanation dialog. ask_again chooses what Grant does: true shows the system
		// prompt again, false opens this app's settings page.
		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog);
		TextView title = dialog.findViewById(R.id.title);
		TextView messageText = dialog.findViewById(R.id.tvmessagedialogtext);
		Button buttonYes = dialog.findViewById(R.id.bmessageDialogYes);
		Button buttonNo = dialog.findViewById(R.id.bmessageDialogNo);

		title.setText(R.string.perms_title);
		messageText.setText(R.string.perms_content);

		buttonYes.setText(R.string.grant);
		buttonNo.setText(R.string.cancel);
		buttonYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (ask_again) {
					// Show permission request popup
					ActivityCompat.requestPermissions(Export.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
				} else {
					// Redirect to Settings after showing Information about why you need the permission
					Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getPackageName(), null);
					intent.setData(uri);
					// Started for a result, so onActivityResult checks the permission again when
					// the user comes back.
					startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
					Toast.makeText(getBaseContext(), "Go to Permissions to Grant Storage", Toast.LENGTH_LONG).show();
				}
			}
		});
		buttonNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog, and no export runs.
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Handle proceeding, if permission is granted
	 */
	private void proceedAfterPermission() {
		// Every grant path on every Android version ends here.
		export();
	}

	/**
	 * Gets whether the permission is granted or not.
	 * When user selects Allow or Deny, this method will be called.
	 *
	 * @param requestCode is request permission result code constant.
	 * @param permissions array of requesting permissions.
	 * @param grantResults is an array of PERMISSION_GRANTED or PERMISSION_DENIED.
	 * */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == EXTERNAL_STORAGE_PERMISSION_CONSTANT) {
			// An empty result array happens when the request is interrupted, and it is handled
			// like a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				//The External Storage Write Permission is granted to you... Continue your left job...
				proceedAfterPermission();
			} else {
				// If the user denied but the system still allows asking, the explanation dialog
				// shows again. A denial with no rationale allowed gets only this toast.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					showPermissionsDialog(true);
				} else {
					Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	// Below code is for API Level greater than 29

	void SaveToFile_API30(String filename, String mimetype) {
		// Asks the system picker for a new openable document of the given MIME type, with the
		// given suggested name. The chosen URI arrives in onActivityResult under
		// REQUEST_CREATE_DOCUMENT.
		Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(mimetype);
		intent.putExtra(Intent.EXTRA_TITLE, filename);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			// The initial location extra is added only on O and later.
			intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI,
					Uri.parse("/Documents"));
		}
		startActivityForResult(intent, REQUEST_CREATE_DOCUMENT);
	}

	/**
	 * Writes the export into the URI the picker returned, opened for writing. A null descriptor
	 * skips the write and shows no message.
	 */
	void writeExportToUri(Uri uri) {
		try {
			ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "w");
			if (pfd != null) {
				FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
				OutputStreamWriter myOutWriter = new OutputStreamWriter(fos);
				writeToFile(myOutWriter);
				// The writer is closed before the descriptor, so buffered text reaches the
				// document before it is released.
				myOutWriter.close();
				fos.close();
				pfd.close();
				Toast.makeText(context, "Saved", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure from opening the document or from a section in writeToFile ends here,
			// and its message is shown.
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
