package com.dortalin.android.pillreminder.free;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.dortalin.android.pillreminder.free.db.Appointments;
import com.dortalin.android.pillreminder.free.db.DateSerializer;
import com.dortalin.android.pillreminder.free.db.Doctor;
import com.dortalin.android.pillreminder.free.db.MedLog;
import com.dortalin.android.pillreminder.free.db.Patient;
import com.dortalin.android.pillreminder.free.db.Prescription;
import com.dortalin.android.pillreminder.free.db.PrescriptionReminder;

import java.util.HashMap;

public class NotificationScreen extends AppCompatActivity {

	LinearLayout medLogLayout;
	LinearLayout appointLayout;
	LinearLayout medLogListLinearLayout;
	LinearLayout appointListLinearLayout;
	
	
	// Maps the view id of each inflated med log row to its med log id
	HashMap<Integer, Long> medLogLayoutIds = new HashMap<Integer, Long>();
	int presentMedLogLayoutId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

        try {
            EdgeToEdge.enable(this);
        } catch (Exception e) {
            //do nothing
        }
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(false);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().setNavigationBarContrastEnforced(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		String medLogIds = "";
        if (intent.hasExtra(Utils.MEDLOG_IDS)) {
            medLogIds = intent.getStringExtra(Utils.MEDLOG_IDS).trim();
        }

		String appointmentIds = "";
		if(intent.hasExtra(Utils.APPOINTMENT_IDS)) {
            appointmentIds = intent.getStringExtra(Utils.APPOINTMENT_IDS).trim();
        }

		Log.i("Tag", "MedIid:"+medLogIds);
		
		if(medLogIds.length() == 0 && appointmentIds.length() == 0) {
            Log.i("Tag", "No Ids");
            finish();
        }
		
		setContentView(R.layout.notification_view);

        findViewById(R.id.adView).setVisibility(View.GONE);
		
		TextView title = findViewById(R.id.title);
        Utils.setTitleFont(title, getBaseContext());
		title.setText(R.string.app_name);
		
		medLogLayout = this.findViewById(R.id.medicine_layout);
		appointLayout = this.findViewById(R.id.appointments_layout);
		
		medLogListLinearLayout =this.findViewById(R.id.medicine_list);
		medLogListLinearLayout.removeAllViews();
		
		appointListLinearLayout =this.findViewById(R.id.appointments_list);
		appointListLinearLayout.removeAllViews();
		
		if(appointmentIds.length() > 0) {
			appointLayout.setVisibility(View.VISIBLE);
			showAppointments(appointmentIds);
		}
		
		if(medLogIds.length() > 0) {
			medLogLayout.setVisibility(View.VISIBLE);
			showMedLog(medLogIds);
		}
		
		
		Button back = this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getBaseContext(), Main.class));
				finish();
			}
		});
        applyDisplayCutouts();
    }

    private void applyDisplayCutouts() {
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.header), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(
                    WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(0, insets.top, 0, 0);
            findViewById(R.id.header_title_bar).setPadding(insets.left,0,insets.right,0);
            findViewById(R.id.content_scrollbar).setPadding(insets.left,0,insets.right,0);
            findViewById(R.id.main_layout).setPadding(0, 0, 0, insets.bottom);
            return windowInsets;
        });
    }

    private void showMedLog(String medLogIdList ) {

		
		String[] medLogIdParts = medLogIdList.split(",");
		
		String[] medLogProjection = new String[] { Patient._ID, MedLog.PATIENT_NAME, MedLog.PRESCRIPTION_ID, MedLog.PRESCRIPTION_NAME,
				MedLog.PRESCRIPTION_REMINDER_ID, MedLog.STATUS, MedLog.TAKEN_DATE, MedLog.TAKEN_DOSAGE };
		
		String[] prescriptionProjection = new String[] { Prescription._ID, Prescription.BEFORE_AFTER_FOOD,};
		
		String[] prescriptionReminderProjection = new String[] { PrescriptionReminder._ID,
				 PrescriptionReminder.DOSAGE, PrescriptionReminder.REMINDER_HOURS, PrescriptionReminder.REMINDER_MINUTES};
		
		for(int i=0;i< medLogIdParts.length;i++) {

            try {

                if(medLogIdParts[i].trim().length() == 0) {
                    continue;
                }
                Log.i("Tag", "new MId : "+medLogIdParts[i].trim());

                long medLogId = Long.parseLong(medLogIdParts[i].trim());

                String where = MedLog._ID + " = " + medLogIdParts[i];
                Cursor cursor = managedQuery(MedLog.CONTENT_URI, medLogProjection, where, null, MedLog.DEFAULT_SORT_ORDER);
				int count = cursor.getCount();
				Log.i("Tag", "Count by MId : "+count);
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();

					for (int n = 0; n < count; n++) {

						String prescriptionName = cursor.getString(cursor.getColumnIndex(MedLog.PRESCRIPTION_NAME));
						String patientName = cursor.getString(cursor.getColumnIndex(MedLog.PATIENT_NAME));
						long prescription_id = cursor.getLong(cursor.getColumnIndex(MedLog.PRESCRIPTION_ID));
						String beforeOrAfterFood = "";
						String takenDosage = "0";

						String where_prescription = Prescription._ID + " = " + prescription_id;
						Cursor cursor_prescription = managedQuery(Prescription.CONTENT_URI,
								prescriptionProjection, where_prescription, null,
								Prescription.DEFAULT_SORT_ORDER);
						if (cursor_prescription.getCount() > 0) {
							cursor_prescription.moveToFirst();
							beforeOrAfterFood = cursor_prescription.getString(cursor_prescription
									.getColumnIndex(Prescription.BEFORE_AFTER_FOOD));
						}
						try {
							// Closed here, so the activity must not requery it on restart.
							stopManagingCursor(cursor_prescription);
							cursor_prescription.close();
						} catch (Exception e1) {
						}
						
						long prescription_reminder_id = cursor.getLong(cursor.getColumnIndex(MedLog.PRESCRIPTION_REMINDER_ID));
						
						int hours = 0, minutes = 0;
						
						String where_prescriptionReminder = PrescriptionReminder._ID + " = " + prescription_reminder_id;
						Cursor cursor_prescriptionReminder = managedQuery(PrescriptionReminder.CONTENT_URI, prescriptionReminderProjection, where_prescriptionReminder, null, PrescriptionReminder.DEFAULT_SORT_ORDER);
						
						if(cursor_prescriptionReminder.getCount() > 0) {
							cursor_prescriptionReminder.moveToFirst();
							takenDosage = cursor_prescriptionReminder.getString(cursor_prescriptionReminder.getColumnIndex(PrescriptionReminder.DOSAGE));
							
							hours = cursor_prescriptionReminder.getInt(cursor_prescriptionReminder.getColumnIndex(PrescriptionReminder.REMINDER_HOURS));
							minutes = cursor_prescriptionReminder.getInt(cursor_prescriptionReminder.getColumnIndex(PrescriptionReminder.REMINDER_MINUTES));
						}
						
						presentMedLogLayoutId = presentMedLogLayoutId + 1;
						LinearLayout notify_medlog_layout = (LinearLayout) LinearLayout.inflate(getBaseContext(),
								R.layout.notify_medlog_view,
								null);
						
						medLogLayoutIds.put(presentMedLogLayoutId, medLogId);
						notify_medlog_layout.setId(presentMedLogLayoutId);
						
						EditText dosage = notify_medlog_layout.findViewById(R.id.dosage);
						TextView prescription_name = (TextView) notify_medlog_layout
								.findViewById(R.id.prescription_name);
						TextView patient = (TextView) notify_medlog_layout
								.findViewById(R.id.patient_name);
						TextView time = notify_medlog_layout.findViewById(R.id.time);
						
						prescription_name.setText(prescriptionName);
						patient.setText("Patient : " + patientName);
						
						if (null == beforeOrAfterFood || beforeOrAfterFood.trim().length() == 0 || beforeOrAfterFood.trim().equalsIgnoreCase("anytime")) {
							time.setText("Time : " + Preferences.getFormattedTime(this, hours, minutes));
						} else {
							time.setText("Time : " + Preferences.getFormattedTime(this, hours, minutes) + " , " + beforeOrAfterFood);
						}

						dosage.setText("" + takenDosage);
						
						Button takenbtn = notify_medlog_layout.findViewById(R.id.taken_button);
						Button skippedbtn = notify_medlog_layout.findViewById(R.id.skipped_button);
						Button missedbtn = notify_medlog_layout.findViewById(R.id.missed_button);
						
						takenbtn.setTag(""+presentMedLogLayoutId);
						skippedbtn.setTag(""+presentMedLogLayoutId);
						missedbtn.setTag(""+presentMedLogLayoutId);

						takenbtn.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								if(v.getTag() == null) {
									return;
								}

								int id = Integer.parseInt(v.getTag().toString());
								updateMedLogStatus(id, Utils.MEDLOG_STATUS_TAKEN);
							}
						});

						skippedbtn.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {

								if(v.getTag() == null) {
									return;
								}

								int id = Integer.parseInt(v.getTag().toString());
								updateMedLogStatus(id, Utils.MEDLOG_STATUS_SKIPPED);
							}
						});

						missedbtn.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								if(v.getTag() == null) {
									return;
								}

								int id = Integer.parseInt(v.getTag().toString());
								updateMedLogStatus(id, Utils.MEDLOG_STATUS_MISSED);
							}
						});
						
						medLogListLinearLayout.addView(notify_medlog_layout);
						
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
                //do nothing
            }
		}
		
	}

	 
	 
	protected void updateMedLogStatus(int layoutId, int status) {

        if(!medLogLayoutIds.containsKey(layoutId)) {
            return;
        }

		LinearLayout layoutView = this.findViewById(R.id.medicine_list).findViewById(layoutId);
				
		EditText dosageEditText =  layoutView.findViewById(R.id.dosage);
		
		long medLogId = medLogLayoutIds.get(layoutId);

        ContentResolver resolver = this.getContentResolver();

        ContentValues values = new ContentValues();
        values.put(MedLog.TAKEN_DOSAGE, dosageEditText.getText().toString().trim());
        values.put(MedLog.TAKEN_DATE, Long.valueOf(new DateSerializer().getSerializedDate()));
        values.put(MedLog.STATUS, Integer.valueOf(status));

        resolver.update(ContentUris.withAppendedId(MedLog.CONTENT_URI,
                medLogId), values, null, null);

		
		LinearLayout buttonsLayout = layoutView.findViewById(R.id.buttons);
		buttonsLayout.setVisibility(View.GONE);
		
		dosageEditText.setEnabled(false);
		dosageEditText.setFocusable(false);
		
		TextView statusTextView = layoutView.findViewById(R.id.status);
		
		if(Utils.MEDLOG_STATUS_TAKEN == status) {
			statusTextView.setText(R.string.taken);
        } else if(Utils.MEDLOG_STATUS_MISSED == status) {
			statusTextView.setText(R.string.missed);
        } else if(Utils.MEDLOG_STATUS_SKIPPED == status) {
			statusTextView.setText(R.string.skipped);
        }
		
		statusTextView.setText("Status updated to "+statusTextView.getText());
	}
	
	
	 private void showAppointments(String appointmentIdList ) {
			
		Context context = getBaseContext();
		
		String[] appointmentIdParts = appointmentIdList.split(",");
		
		String[] appointmentsProjection = new String[] { Appointments._ID, Appointments.PATIENT_ID,
				Appointments.DOCTOR_ID, Appointments.DATE_AND_TIME, Appointments.TITLE };
		

		for (int i = 0; i < appointmentIdParts.length; i++) {
			try {
				if (appointmentIdParts[i].trim().length() == 0) {
					continue;
				}
				Log.i("Tag", "new AId : " + appointmentIdParts[i].trim());

				long appointmentId = Long.parseLong(appointmentIdParts[i].trim());

				String where = Appointments._ID + " = " + appointmentIdParts[i];
				Cursor cursor = managedQuery(Appointments.CONTENT_URI,
						appointmentsProjection, where, null,
						Appointments.DEFAULT_SORT_ORDER);

				int count = cursor.getCount();
				Log.i("Tag", "Count by AId : " + count);
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();

					for (int n = 0; n < count; n++) {

						String title = cursor.getString(cursor.getColumnIndex(Appointments.TITLE));
						long patient_id = cursor.getLong(cursor
								.getColumnIndex(Appointments.PATIENT_ID));
						Log.i("Tag", "Count 1 ");
						long doctor_id = cursor.getLong(cursor.getColumnIndex(Appointments.DOCTOR_ID));
						Log.i("Tag", "Count 2 ");

						long dateAndTime = cursor.getLong(cursor.getColumnIndex(Appointments.DATE_AND_TIME));
						Log.i("Tag", "Count 3 ");
						DateSerializer dateSerializer = new DateSerializer(dateAndTime);

						String patientName = getPatientName(patient_id);
						String doctorName = getDoctorName(doctor_id);
						String dateTime = Preferences.getFormattedDate(context, 
								dateSerializer.getYear(), dateSerializer
										.getMonth() + 1, dateSerializer.getDay())
								+ " "
								+ Preferences.getFormattedTime(context,
										dateSerializer.getHours(),
										dateSerializer.getMinutes());

						LinearLayout notifyAppointmentLayout = (LinearLayout) LinearLayout
								.inflate(getBaseContext(),
										R.layout.notify_appointment_view,
										null);
						TextView titleTextView = (TextView) notifyAppointmentLayout
								.findViewById(R.id.title);
						TextView detailsTextView = (TextView) notifyAppointmentLayout
								.findViewById(R.id.details);
						TextView timeTextView = (TextView) notifyAppointmentLayout
								.findViewById(R.id.time);

						titleTextView.setText(title);

						String details = "";
						if (patientName.length() > 0) {
							details = "Patient : " + patientName;
						}
						if (doctorName.length() > 0) {
							if (patientName.length() > 0) {
								details = details + ", ";
							}
							details = details + "Doctor : " + doctorName;
						}

						if (details.trim().length() > 0) {
							detailsTextView.setVisibility(View.VISIBLE);
							detailsTextView.setText(details);
						} else {
							detailsTextView.setVisibility(View.GONE);
						}

						timeTextView.setText(dateTime);

						appointListLinearLayout.addView(notifyAppointmentLayout);

						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
                //do nothing
            }
		}
		
	}
	
	
	 String getPatientName(long id) {
		 
		 if(id <= 0) {
			 return "";
		 }
		 
		 String where = Patient._ID + " = " +id;
		 String[] projection = new String[] { Patient._ID, Patient.NAME};
		 Cursor cur =   managedQuery(Patient.CONTENT_URI, projection, where, null, Patient.DEFAULT_SORT_ORDER);
		 if(cur.getCount() > 0) {
			 cur.moveToFirst();
			 return cur.getString(cur.getColumnIndex(Patient.NAME));
		 }
		 return "";
	 }
	 
	 String getDoctorName(long id) {
		 
		 String where = null;
		 if(id > 0) {
			 where = Doctor._ID + " = " +id;
		 }
		 else {
			 return "";
		 }
		 String[] projection = new String[] { Doctor._ID, Doctor.NAME};
		 Cursor cur =   managedQuery(Doctor.CONTENT_URI, projection, where, null, Doctor.DEFAULT_SORT_ORDER);
		 if(cur.getCount() > 0) {
			 cur.moveToFirst();
			 return cur.getString(cur.getColumnIndex(Doctor.NAME));
		 }
		 return "";
	 }
	
}
