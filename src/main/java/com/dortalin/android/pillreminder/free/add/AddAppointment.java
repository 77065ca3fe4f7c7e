/*
 * Lets the user create or edit one appointment (title, doctor, patient, date and time,
 * notify-before minutes and a note) and writes it through the content resolver. onCreate loads an
 * existing row when the "_id" extra matches one. Otherwise it starts from the serializer's default
 * date and time. In both cases it preselects a doctor and a patient from their providers. The
 * doctor, patient and date-time dialogs write into shared fields (doctorId, patientId, year
 * through minutes), which saveAppointments later reads to build the row and its reminder time.
 * After a save the home-screen widgets are asked to redraw, and every pause of the activity calls
 * Utils.setAlarm.
 */
package com.dortalin.android.pillreminder.free.add;

import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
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
import com.dortalin.android.pillreminder.free.WidgetProvider;
import com.dortalin.android.pillreminder.free.adapter.SimpleCursorAdapterDoctorList;
import com.dortalin.android.pillreminder.free.adapter.SimpleCursorAdapterPatientList;
import com.dortalin.android.pillreminder.free.db.Appointments;
import com.dortalin.android.pillreminder.free.db.DateSerializer;
import com.dortalin.android.pillreminder.free.db.Doctor;
import com.dortalin.android.pillreminder.free.db.Patient;

public class AddAppointment extends AppCompatActivity {

    /**
     * Row id of the appointment being edited. It stays 0 for a new one and, together with
     * is_update, builds the update URI in saveAppointments.
     */
    long Id = 0;
    /**
     * Set only when the "_id" extra matched a row. It decides between update and insert, and
     * whether CREATED_DATE is written.
     */
    boolean is_update = false;

    Context context;
    EditText label, notifyBefore, note;
    TextView doctor, patient, dateTime;
    /**
     * 0 means nothing chosen yet. onCreate and the list dialogs set these from the "_id" column of
     * the chosen row.
     */
    long doctorId, patientId;
    /**
     * The moment of the appointment. month is 0-based, as DatePicker uses it, which is why
     * updateDate adds one before formatting.
     */
    int year, month, day, hours, minutes;

    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge is best effort: any exception is swallowed and the window keeps its default
        // layout.
        try {
            EdgeToEdge.enable(this);
        } catch (Exception e) {
        }

        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
                .setAppearanceLightStatusBars(false);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
                .setAppearanceLightNavigationBars(false);
        // Contrast enforcement exists only from API 29 and cutout mode only from API 28, hence the
        // version checks. Both window settings run before super.onCreate and setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().setNavigationBarContrastEnforced(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_appointment);

        // The completion listener is empty, so the banner request below does not wait for
        // initialization to finish.
        MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {}
        });
        try {
            // The banner stays hidden until an ad actually loads. Any exception while setting it
            // up is printed and ignored, so the rest of the screen is still built.
            mAdView =  findViewById(R.id.adView);
            mAdView.setVisibility(View.GONE);
            mAdView.setAdListener(new AdListener(){
                public void onAdLoaded(){
                    mAdView.setVisibility(View.VISIBLE);
                }
                public void onAdFailedToLoad(int errorcode){
                    mAdView.setVisibility(View.GONE);
                }

            });
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

        context = this;

        Intent intent = getIntent();
        // saveAppointments uses the intent's data URI as the insert target and as the base of the
        // update URI, so a missing one is filled with the appointments URI here.
        if (intent.getData() == null) {
            intent.setData(Appointments.CONTENT_URI);
        }

        TextView title = findViewById(R.id.title);
        Utils.setTitleFont(title, context);
        title.setText(R.string.appointments);
        Button back = findViewById(R.id.back);
        back.setBackgroundResource(R.drawable.back_bg);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        Button cancel = findViewById(R.id.icon1);
        cancel.setBackgroundResource(R.drawable.btn_main2);
        cancel.setText("Cancel");

        Button save = findViewById(R.id.icon2);
        save.setBackgroundResource(R.drawable.btn_main2);
        save.setText("Save");

        label = findViewById(R.id.label);
        notifyBefore = findViewById(R.id.notify_before);
        note = findViewById(R.id.note);
        doctor = findViewById(R.id.doctor);
        patient = findViewById(R.id.patient);
        dateTime = findViewById(R.id.date_time);

        // These starting values are kept for a new appointment. An edited row replaces them below.
        DateSerializer serializer = new DateSerializer();
        year = serializer.getYear();
        month = serializer.getMonth();
        day = serializer.getDay();
        hours = serializer.getHours();
        minutes = serializer.getMinutes();

        // The extra is read as a String and placed in the where clause. If no row matches, the
        // screen stays in add mode with the default values.
        if (intent.hasExtra("_id")) {
            String idExtra = getIntent().getStringExtra("_id");
            String columns[] = new String[]{"_id", Appointments.TITLE, Appointments.DATE_AND_TIME,
                    Appointments.DOCTOR_ID, Appointments.PATIENT_ID, Appointments.NOTIFY_BEFORE, Appointments.NOTE};
            String where = "_id = " + idExtra;
            Cursor appointmentCursor = managedQuery(getIntent().getData(), columns, where, null, Appointments.DEFAULT_SORT_ORDER);
            if (appointmentCursor.getCount() > 0) {
                appointmentCursor.moveToFirst();
                is_update = true;
                Id = appointmentCursor.getLong(appointmentCursor.getColumnIndex("_id"));
                label.setText(appointmentCursor.getString(appointmentCursor.getColumnIndex(Appointments.TITLE)));
                doctorId = appointmentCursor.getLong(appointmentCursor.getColumnIndex(Appointments.DOCTOR_ID));
                patientId = appointmentCursor.getLong(appointmentCursor.getColumnIndex(Appointments.PATIENT_ID));
                long dateAndTime = appointmentCursor.getLong(appointmentCursor.getColumnIndex(Appointments.DATE_AND_TIME));
                notifyBefore.setText(appointmentCursor.getString(appointmentCursor.getColumnIndex(Appointments.NOTIFY_BEFORE)));
                note.setText(appointmentCursor.getString(appointmentCursor.getColumnIndex(Appointments.NOTE)));
                // The stored DATE_AND_TIME long is turned back into the five separate fields
                // through DateSerializer.
                DateSerializer deserializer = new DateSerializer(dateAndTime);
                year = deserializer.getYear();
                month = deserializer.getMonth();
                day = deserializer.getDay();
                hours = deserializer.getHours();
                minutes = deserializer.getMinutes();
            }
        }

        // With no patient chosen the where clause stays null, so every patient is queried and the
        // first in default sort order becomes the preselected one. With patientId 5, only row 5 is
        // fetched. If no row matches, the name stays blank and patientId keeps its value.
        String where = null;
        if (patientId > 0) {
            where = "_id = " + patientId;
        }

        String columns[] = new String[]{"_id", Patient.NAME};

        Cursor patientCursor = managedQuery(Patient.CONTENT_URI, columns, where, null,
                Patient.DEFAULT_SORT_ORDER);
        if (patientCursor.getCount() > 0) {
            patientCursor.moveToFirst();
            patientId = patientCursor.getLong(patientCursor.getColumnIndex("_id"));
            patient.setText(patientCursor.getString(patientCursor.getColumnIndex(Patient.NAME)));
        }

        where = null;
        // Same rule as for the patient: doctorId 0 preselects the first doctor in default sort
        // order, and any other value fetches only that row.
        if (doctorId > 0) {
            where = "_id = " + doctorId;
        }

        columns = new String[]{"_id", Doctor.NAME};

        Cursor doctorCursor = managedQuery(Doctor.CONTENT_URI, columns, where, null,
                Doctor.DEFAULT_SORT_ORDER);
        if (doctorCursor.getCount() > 0) {
            doctorCursor.moveToFirst();
            doctorId = doctorCursor.getLong(doctorCursor.getColumnIndex("_id"));
            doctor.setText(doctorCursor.getString(doctorCursor.getColumnIndex(Doctor.NAME)));
        }

        doctor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                showDoctorsList();
            }
        });
        patient.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                showPatientsList();
            }
        });

        // Fills the label once from the starting fields, before any dialog can change them.
        updateDate();
        dateTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                showDateTimeDialog();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                saveAppointments();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });

        // Runs after setContentView, because the listener looks up the header, title bar, scroll
        // area and main layout by id.
        applyDisplayCutouts();
    }

    private void applyDisplayCutouts() {
        final View cutoutArea = findViewById(R.id.header);
        // The header takes the top inset of the system bars and cutout together, the title bar and
        // scroll area take the side insets, and the main layout takes the bottom inset.
        ViewCompat.setOnApplyWindowInsetsListener(cutoutArea, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            // Apply the insets paddings to the view.
            v.setPadding(0, insets.top, 0, 0);
            findViewById(R.id.header_title_bar).setPadding(insets.left, 0, insets.right, 0);
            findViewById(R.id.content_scrollbar).setPadding(insets.left, 0, insets.right, 0);
            Insets systemBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            Insets imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime());
            // Example: with a 48 px navigation bar and the keyboard hidden, the padding is 48.
            // With the keyboard open at 900 px, it is 900, so the content sits above the keyboard.
            int bottomPadding = Math.max(systemBarInsets.bottom, imeInsets.bottom);
            findViewById(R.id.main_layout).setPadding(0, 0, 0, bottomPadding);
            // Return CONSUMED if you don't want the window insets to keep being
            // passed down to descendant views.
            return windowInsets;
        });
    }

    private void updateDate() {

        // DatePicker months run 0 to 11, so month + 1 is passed. For example, month 0 is formatted
        // as January.
        String dateString = Preferences.getFormattedDate(context, year, (month + 1), day);

        // The label is the formatted date, a space, then the formatted time, both in the formats
        // chosen in Preferences.
        dateTime.setText(dateString + " " + Preferences.getFormattedTime(context, hours, minutes));
    }

    /**
     * Shows all doctors in a popup list. Picking a row sets the doctor label and doctorId, and the
     * add button opens AddDoctor.
     */
    protected void showDoctorsList() {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.list_popup,
                (ViewGroup) findViewById(R.id.list_layout));
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        final Dialog dialog = builder.create();

        ListView list = layout.findViewById(R.id.list);

        String columns[] = new String[]{"_id", Doctor.NAME, Doctor.SPECIALITY};

        // Unlike the query in onCreate, this has no where clause, so every doctor is listed.
        // managedQuery ties the cursor to the activity's lifecycle.
        final Cursor doctorCursor = managedQuery(Doctor.CONTENT_URI, columns, null, null,
                Doctor.DEFAULT_SORT_ORDER);

        String[] displayFields = new String[]{Doctor.NAME, Doctor.SPECIALITY};
        int[] displayViews = new int[]{android.R.id.text1, android.R.id.text2};
        @SuppressWarnings("deprecation")
        SimpleCursorAdapter adapter = new SimpleCursorAdapterDoctorList(this,
                R.layout.list, doctorCursor, displayFields, displayViews);
        // A transparent 8 dp divider, converted to pixels, acts as a gap between the rows.
        list.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        list.setDividerHeight(Utils.getPixelsFromDips(8, context));
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // id is the list's item id, compared against each row's "_id" while walking the cursor
            // from its first row. If no row matches, the label and doctorId stay as they were. The
            // dialog closes either way.
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                doctorCursor.moveToFirst();
                for (int i = 0; i < doctorCursor.getCount(); i++) {
                    long rowId = doctorCursor.getLong(doctorCursor.getColumnIndex("_id"));
                    if (id == rowId) {
                        doctor.setText(doctorCursor.getString(doctorCursor.getColumnIndex(Doctor.NAME)));
                        doctorId = rowId;
                        break;
                    }
                    doctorCursor.moveToNext();
                }
                dialog.dismiss();
            }
        });

        TextView title = layout.findViewById(R.id.title);
        Utils.setTitleFont(title, getBaseContext());
        title.setText(R.string.doctors);
        Button back = layout.findViewById(R.id.back);
        // Back and cancel are hidden, so the popup header shows only the add button.
        back.setVisibility(View.GONE);

        Button cancel = layout.findViewById(R.id.icon1);
        cancel.setVisibility(View.GONE);
        Button add = layout.findViewById(R.id.icon2);
        add.setBackgroundResource(R.drawable.add_bg);
        add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                startActivity(new Intent(context, AddDoctor.class));
            }
        });

        adapter.notifyDataSetChanged();
        dialog.show();
    }

    /**
     * Same flow as showDoctorsList, but for patients: rows show name and age, and a pick sets the
     * patient label and patientId.
     */
    protected void showPatientsList() {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.list_popup,
                (ViewGroup) findViewById(R.id.list_layout));
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        final Dialog dialog = builder.create();

        ListView list = layout.findViewById(R.id.list);

        String columns[] = new String[]{"_id", Patient.NAME, Patient.AGE};

        final Cursor patientCursor = managedQuery(Patient.CONTENT_URI, columns, null, null,
                Patient.DEFAULT_SORT_ORDER);

        String[] displayFields = new String[]{Patient.NAME, Patient.AGE};
        int[] displayViews = new int[]{android.R.id.text1, android.R.id.text2};
        @SuppressWarnings("deprecation")
        SimpleCursorAdapter adapter = new SimpleCursorAdapterPatientList(this,
                R.layout.list, patientCursor, displayFields, displayViews);
        list.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        list.setDividerHeight(Utils.getPixelsFromDips(8, context));
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Same search as in the doctor list. An id with no matching row leaves patient and
            // patientId unchanged.
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                patientCursor.moveToFirst();
                for (int i = 0; i < patientCursor.getCount(); i++) {
                    long rowId = patientCursor.getLong(patientCursor.getColumnIndex("_id"));
                    if (id == rowId) {
                        patient.setText(patientCursor.getString(patientCursor.getColumnIndex(Patient.NAME)));
                        patientId = rowId;
                        break;
                    }
                    patientCursor.moveToNext();
                }
                dialog.dismiss();
            }
        });

        TextView title = layout.findViewById(R.id.title);
        Utils.setTitleFont(title, getBaseContext());
        title.setText(R.string.patients);
        Button back = layout.findViewById(R.id.back);
        back.setVisibility(View.GONE);

        Button cancel = layout.findViewById(R.id.icon1);
        cancel.setVisibility(View.GONE);
        Button add = layout.findViewById(R.id.icon2);
        add.setBackgroundResource(R.drawable.add_bg);
        add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                startActivity(new Intent(context, AddPatient.class));
            }
        });

        adapter.notifyDataSetChanged();
        dialog.show();
    }

    /**
     * Checks the title and the notify-before text, builds the row, then updates or inserts it,
     * refreshes the widgets and closes the screen. A blank title shows a toast and writes nothing.
     */
    void saveAppointments() {

        Resources res = getResources();

        String titleText = label.getText().toString().trim();
        if (titleText.length() == 0) {
            Toast.makeText(getBaseContext(), res.getString(R.string.appointment_name_empty),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        DateSerializer serializer = new DateSerializer(year, month, day, hours, minutes);

        // reminderTime starts as the serialized appointment time. Only this copy is shifted below.
        long reminderTime = serializer.getSerializedDate();

        // Move the reminder back by the given number of minutes
        int notifyBeforeMinutes = 0;
        if (notifyBefore.getText().toString().trim().length() > 0) {
            // Empty text leaves notifyBeforeMinutes at 0. Text that is no int is refused before
            // anything is saved.
            try {
                notifyBeforeMinutes = Integer.parseInt(notifyBefore.getText().toString().trim());
            } catch (NumberFormatException e) {
                Toast.makeText(getBaseContext(), res.getString(R.string.invalid_number),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // A zero or negative count runs no pass, so reminderTime stays equal to the
            // appointment time.
            for (int i = 0; i < notifyBeforeMinutes; i++) {
                // Each pass moves the reminder one minute (60000 ms) earlier. For example,
                // notifyBeforeMinutes = 15 moves it back by 900000 ms. reminderTime is a local
                // copy, so the stored appointment time further down is unchanged.
                reminderTime -= 60000;
            }
        }

        // Used only for CREATED_DATE on a new row.
        DateSerializer currentDate = new DateSerializer();

        ContentValues values = new ContentValues();
        values.put(Appointments.TITLE, titleText);
        values.put(Appointments.PATIENT_ID, patientId);
        // DOCTOR_ID, NOTIFY_BEFORE and REMINDER are put as strings, while PATIENT_ID is put as a
        // long. The provider receives them exactly as given.
        values.put(Appointments.DOCTOR_ID, doctorId + "");
        values.put(Appointments.NOTIFY_BEFORE, notifyBeforeMinutes + "");
        // This is the unshifted appointment time, not reminderTime. REMINDER holds the time minus
        // the notify-before minutes.
        values.put(Appointments.DATE_AND_TIME, serializer.getSerializedDate());
        values.put(Appointments.NOTE, note.getText().toString().trim());
        values.put(Appointments.REMINDER, reminderTime + "");
        // Only a new appointment gets a created date; an edit keeps its own.
        if (!is_update)
            values.put(Appointments.CREATED_DATE, currentDate.getSerializedDate());

        if (is_update) {
            // The intent's data URI with Id appended as the last path segment; for example, Id 12
            // targets row 12.
            Uri uri = ContentUris.withAppendedId(getIntent().getData(), Id);

            getContentResolver().update(uri, values, null, null);

            Toast.makeText(getBaseContext(), res.getString(R.string.appointment_updated),
                    Toast.LENGTH_SHORT).show();
        } else {
            getContentResolver().insert(getIntent().getData(), values);

            Toast.makeText(getBaseContext(), res.getString(R.string.appointment_added),
                    Toast.LENGTH_SHORT).show();
        }

        // The widgets are asked to redraw only after the write returns. finish then closes the
        // editor.
        updateWidget();
        finish();
    }

    /**
     * OK hands the pickers' values to these listeners; Cancel leaves the fields as they were.
     */
    DatePicker.OnDateChangedListener dateListener = new DatePicker.OnDateChangedListener() {

        public void onDateChanged(DatePicker view, int Year, int Month, int Day) {
            year = Year;
            month = Month;
            day = Day;
        }
    };

    /**
     * Like dateListener, this is called only from the dialog's OK button, as no picker registers
     * it. getCurrentHour gives 0 to 23.
     */
    TimePicker.OnTimeChangedListener timeListener = new TimePicker.OnTimeChangedListener() {

        public void onTimeChanged(TimePicker view, int Hours, int Minutes) {
            hours = Hours;
            minutes = Minutes;
        }

    };

    /**
     * Builds a dialog with a date tab and a time tab over one pair of pickers. Only OK copies the
     * picker values into the fields; any other way of closing it leaves them unchanged.
     */
    private void showDateTimeDialog() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.date_time_layout,
                (ViewGroup) findViewById(R.id.linearLayout1));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        final Dialog dialog = builder.create();
        dialog.setTitle("Date and Time");

        Button ok = layout.findViewById(R.id.ok);
        Button cancel = layout.findViewById(R.id.cancel);
        final DatePicker datePicker = layout.findViewById(R.id.datePicker1);
        final TimePicker timePicker = layout.findViewById(R.id.timePicker1);

        // The pickers start from the current fields.
        datePicker.init(year, month, day, null);
        timePicker.setCurrentHour(hours);
        timePicker.setCurrentMinute(minutes);

        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The values are read from the pickers at click time rather than tracked while the
                // user turns them.
                dateListener.onDateChanged(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                timeListener.onTimeChanged(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                // Must follow both listener calls, so the label is built from the new fields.
                updateDate();
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        final TextView showDate = layout.findViewById(R.id.show_date);
        final TextView showTime = layout.findViewById(R.id.show_time);

        // Each tab shows its own picker, hides the other one and moves the rounded highlight to
        // itself.
        showDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                timePicker.setVisibility(View.GONE);
                datePicker.setVisibility(View.VISIBLE);
                showTime.setBackgroundResource(R.color.background_color);
                showDate.setBackgroundResource(R.drawable.rounded_corners);
            }
        });

        showTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                datePicker.setVisibility(View.GONE);
                timePicker.setVisibility(View.VISIBLE);
                showDate.setBackgroundResource(R.color.background_color);
                showTime.setBackgroundResource(R.drawable.rounded_corners);
            }
        });

        // The dialog always opens on the date tab.
        timePicker.setVisibility(View.GONE);
        datePicker.setVisibility(View.VISIBLE);
        showTime.setBackgroundResource(R.color.background_color);
        showDate.setBackgroundResource(R.drawable.rounded_corners);
        dialog.show();
    }

    /**
     * Utils.setAlarm runs on every pause, whether or not anything was saved, including the pause
     * caused by finish after a save.
     */
    protected void onPause() {
        super.onPause();
        Utils.setAlarm(context);
    }

    /**
     * Sends APPWIDGET_UPDATE straight to WidgetProvider with the ids of all its placed widgets,
     * which an AppWidgetProvider hands to its onUpdate.
     */
    void updateWidget() {
        // Get all ids
        Intent intent = new Intent(context, WidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // The ids come from AppWidgetManager for the WidgetProvider component. With no widgets
        // placed the array is empty, and the broadcast is still sent.
        int[] allWidgetIds = AppWidgetManager.getInstance(getApplication())
                .getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
        sendBroadcast(intent);
    }
}
