/*
 * Activity with a form for creating or editing one vital-signs record (pulse, temperature, weight,
 * glucose, HbA1c, blood pressure, oxygen, note) for a patient. onCreate builds the form and takes
 * a starting date and time from DateSerializer. It preselects the first patient row, and when the
 * intent carries a Vital._ID extra whose row exists, it loads that row and switches to update
 * mode. The picker dialogs write their choices into the shared fields (year, month, day, hours,
 * minutes, patientId and the label TextViews). saveVitalDetails reads all of them back, updates or
 * inserts through the content resolver on the intent's data URI, and closes the screen.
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
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.dortalin.android.pillreminder.free.Preferences;
import com.dortalin.android.pillreminder.free.R;
import com.dortalin.android.pillreminder.free.Utils;
import com.dortalin.android.pillreminder.free.adapter.SimpleCursorAdapterPatientList;
import com.dortalin.android.pillreminder.free.db.DateSerializer;
import com.dortalin.android.pillreminder.free.db.Patient;
import com.dortalin.android.pillreminder.free.db.Vital;

public class AddVital extends AppCompatActivity {

    AdView mAdView;
    /**
     * Row id of the record being edited; meaningful only when is_update is true, and used to build
     * the update URI in saveVitalDetails.
     */
    long Id = 0;
    /**
     * Id of the chosen patient, saved with the record; it stays 0 when the patient table is empty
     * and nobody has been picked.
     */
    long patientId = 0;
    /**
     * Chooses update over insert in saveVitalDetails; set only when the Vital._ID lookup in
     * onCreate finds a row.
     */
    boolean is_update = false;
    TextView dateTime;
    /**
     * month is passed unchanged to DatePicker.init and stored from DatePicker.getMonth, so it
     * follows the picker's zero-based months (January is 0); updateDate adds 1 only for display.
     */
    int year, month, day, hours, minutes;
    Context context;
    TextView patient;
    TextView partOfDay;
    TextView exercise;
    EditText pulse, temperature, weight, glucose, hba1c, bpNumerator, bpDenominator, oxygen, note;
    String patientName = "";

    /**
     * Choices shown by showPainList; the empty first entry is index 0.
     */
    final CharSequence[] painValues = {"", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "10"};
    final CharSequence[] exerciseValues = {"", "Before", "After"};
    /**
     * As in exerciseValues, index 0 is an empty string, so picking it clears the label and
     * saveVitalDetails then stores an empty value.
     */
    final CharSequence[] partOfDayValues = {"", "Before Breakfast", "After Breakfast", "Before Snack 1", "After Snack 1",
            "Before Lunch", "After Lunch", "Before Snack 2", "After  Snack 2", "Before Dinner",
            "After Dinner", "Before  Snack 3", "After  Snack 3"};

    /**
     * Sets up window insets, the ad banner and the form, and seeds the form either with defaults
     * or with an existing record. It then wires every clickable label and button to its dialog or
     * action.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception from enabling edge-to-edge drawing is swallowed, so the form still opens
        // without it.
        try {
            EdgeToEdge.enable(this);
        } catch (Exception e) {

        }
        // Passing false asks for bar icons drawn for a dark background, for both the status bar
        // and the navigation bar.
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(false);
        // setNavigationBarContrastEnforced exists only from API 29, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().setNavigationBarContrastEnforced(false);
        }
        // Short-edges mode lets the layout extend into a display cutout; applyDisplayCutouts then
        // pads the content back out of it. The field exists from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_vital);

        context = this;
        // The initialization callback is empty; the ad request below is issued right away without
        // waiting for it.
        MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // The banner starts hidden and is shown only once onAdLoaded fires; any failure while
        // setting it up is printed and onCreate carries on.
        try {
            mAdView = findViewById(R.id.adView);
            mAdView.setVisibility(View.GONE);
            mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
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

        // Defaulting the data URI matters because both the edit lookup and saveVitalDetails use
        // getIntent().getData() as the Vital table URI.
        Intent intent = getIntent();
        if (intent.getData() == null) {
            intent.setData(Vital.CONTENT_URI);
        }
        TextView title = findViewById(R.id.title);
        Utils.setTitleFont(title, context);
        title.setText(R.string.vitals);
        Button back = findViewById(R.id.back);
        back.setBackgroundResource(R.drawable.back_bg);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The generic header buttons icon1 and icon2 are relabelled as Cancel and Save for this
        // screen.
        Button btnCancel = findViewById(R.id.icon1);
        btnCancel.setBackgroundResource(R.drawable.btn_main2);
        btnCancel.setText("Cancel");

        Button btnSave = findViewById(R.id.icon2);
        btnSave.setBackgroundResource(R.drawable.btn_main2);
        btnSave.setText("Save");


        dateTime = findViewById(R.id.date_time);
        patient = findViewById(R.id.patient);
        partOfDay = findViewById(R.id.part_of_day);
        exercise = findViewById(R.id.exercise);

        pulse = findViewById(R.id.pulse);
        temperature = findViewById(R.id.temp);
        weight = findViewById(R.id.weight);
        glucose = findViewById(R.id.glucose);
        hba1c = findViewById(R.id.hba1c);
        bpNumerator = findViewById(R.id.bp_numerator);
        bpDenominator = findViewById(R.id.bp_denominator);
        oxygen = findViewById(R.id.oxygen);
        note = findViewById(R.id.note);
        TextView temp_unit = findViewById(R.id.temp_unit);
        // Renders a small superscript o before F as the Fahrenheit unit label.
        temp_unit.setText(Html.fromHtml("<sup><small>o</small></sup>F"));

        // Starting date and time from the no-argument DateSerializer; they are replaced below if
        // an existing record is loaded.
        DateSerializer ds = new DateSerializer();
        year = ds.getYear();
        month = ds.getMonth();
        day = ds.getDay();
        hours = ds.getHours();
        minutes = ds.getMinutes();

        String projection[] = {
                Patient._ID,
                Patient.NAME,
                Patient.AGE
        };

        // Preselects the first patient in the default sort order; with no patient rows, patientId
        // stays 0 and the label keeps its layout text.
        Cursor cursorPatient = managedQuery(Patient.CONTENT_URI, projection, null, null, Patient.DEFAULT_SORT_ORDER);
        if (cursorPatient.getCount() > 0) {
            cursorPatient.moveToFirst();
            patientId = cursorPatient.getLong(cursorPatient.getColumnIndex(Patient._ID));
            patient.setText(cursorPatient.getString(cursorPatient.getColumnIndex(Patient.NAME)));
        }

        // Edit mode: the extra is read as a String and pasted into the selection, e.g. id "7"
        // gives Vital._ID + " = 7". If no row matches, the form stays in new-record mode and
        // saving inserts.
        if (intent.hasExtra(Vital._ID)) {
            String id = getIntent().getStringExtra(Vital._ID);
            String vitalProjection[] = {
                    Vital._ID,
                    Vital.DATE,
                    Vital.PATIENT_ID,
                    Vital.PATIENT_NAME,
                    Vital.PART_OF_DAY,
                    Vital.EXERCISE,
                    Vital.PULSE,
                    Vital.TEMP,
                    Vital.WEIGHT,
                    Vital.GLUCOSE,
                    Vital.HBA1C,
                    Vital.PAIN,
                    Vital.BP_NUMERATOR,
                    Vital.BP_DENOMINATOR,
                    Vital.OXYGEN,
                    Vital.NOTE
            };

            String selection = Vital._ID + " = " + id;
            Cursor cursor = managedQuery(getIntent().getData(), vitalProjection, selection, null, Vital.DEFAULT_SORT_ORDER);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                is_update = true;
                // Kept so saveVitalDetails can address this exact row when updating.
                Id = cursor.getLong(cursor.getColumnIndex(Vital._ID));
                long date = cursor.getLong(cursor.getColumnIndex(Vital.DATE));
                // The stored long date is split back into the separate fields that the picker
                // dialog and updateDate use.
                ds = new DateSerializer(date);
                year = ds.getYear();
                month = ds.getMonth();
                day = ds.getDay();
                hours = ds.getHours();
                minutes = ds.getMinutes();

                // The record's own patient id and name replace the first-patient preselection made
                // above.
                patientId = cursor.getLong(cursor.getColumnIndex(Vital.PATIENT_ID));
                patient.setText(cursor.getString(cursor.getColumnIndex(Vital.PATIENT_NAME)));
                partOfDay.setText(cursor.getString(cursor.getColumnIndex(Vital.PART_OF_DAY)));
                exercise.setText(cursor.getString(cursor.getColumnIndex(Vital.EXERCISE)));
                pulse.setText(cursor.getString(cursor.getColumnIndex(Vital.PULSE)));
                temperature.setText(cursor.getString(cursor.getColumnIndex(Vital.TEMP)));
                weight.setText(cursor.getString(cursor.getColumnIndex(Vital.WEIGHT)));
                glucose.setText(cursor.getString(cursor.getColumnIndex(Vital.GLUCOSE)));
                hba1c.setText(cursor.getString(cursor.getColumnIndex(Vital.HBA1C)));
                bpNumerator.setText(cursor.getString(cursor.getColumnIndex(Vital.BP_NUMERATOR)));
                bpDenominator.setText(cursor.getString(cursor.getColumnIndex(Vital.BP_DENOMINATOR)));
                oxygen.setText(cursor.getString(cursor.getColumnIndex(Vital.OXYGEN)));
                note.setText(cursor.getString(cursor.getColumnIndex(Vital.NOTE)));

            }
        }

        // Runs after the date fields are final (defaults or loaded values), so the label shows
        // what will be saved.
        updateDate();

        dateTime.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showDateTimeDialog();
            }
        });
        patient.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showPatientsList();
            }
        });

        exercise.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showExerciseList();
            }
        });

        partOfDay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showPartOfDayList();
            }
        });

        btnSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveVitalDetails();
            }
        });

        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        applyDisplayCutouts();
    }

    /**
     * Applies the system bar and cutout insets to the header, title bar, scroll area and main
     * layout each time insets are dispatched.
     */
    private void applyDisplayCutouts() {
        View header = findViewById(R.id.header);
        ViewCompat.setOnApplyWindowInsetsListener(header, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            // The header takes the top inset, so the title sits below the status bar or cutout.
            v.setPadding(0, insets.top, 0, 0);
            // The title bar and scroll content take the left and right insets, which matters in
            // landscape with a side cutout.
            findViewById(R.id.header_title_bar).setPadding(insets.left, 0, insets.right, 0);
            findViewById(R.id.content_scrollbar).setPadding(insets.left, 0, insets.right, 0);
            Insets systemBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            Insets imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime());
            // The bottom padding is the larger of the navigation bar and keyboard insets, e.g. 48
            // px bar and 800 px keyboard give 800, so lower fields stay above an open keyboard.
            int bottomInset = Math.max(systemBarInsets.bottom, imeInsets.bottom);
            findViewById(R.id.main_layout).setPadding(0, 0, 0, bottomInset);
            // Returns the insets unchanged.
            return windowInsets;
        });
    }

    /**
     * Lists painValues; the item handler changes no field, so picking an entry only closes the
     * dialog.
     */
    protected void showPainList() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(painValues, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
            }
        });
        builder.create().show();
    }

    /**
     * The tapped index maps back into the same array, and that text goes into the partOfDay label,
     * which saveVitalDetails reads.
     */
    protected void showPartOfDayList() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(partOfDayValues, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                partOfDay.setText(partOfDayValues[item]);
            }
        });
        builder.create().show();
    }

    /**
     * Same pattern as showPartOfDayList, but with exerciseValues written into the exercise label.
     */
    protected void showExerciseList() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(exerciseValues, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                exercise.setText(exerciseValues[item]);
            }
        });
        builder.create().show();
    }

    /**
     * Shows every patient in a custom list dialog, queried fresh each time it opens. Tapping a row
     * sets both the patient label and patientId, and the add button opens AddPatient.
     */
    protected void showPatientsList() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.list_popup, (ViewGroup) findViewById(R.id.list_layout));
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        final Dialog dialog = builder.create();

        ListView listView = layout.findViewById(R.id.list);
        String projection[] = {
                Patient._ID,
                Patient.NAME,
                Patient.AGE
        };
        // Declared final so the item click listener can walk this same cursor to find the tapped
        // row.
        final Cursor cursor = managedQuery(Patient.CONTENT_URI, projection, null, null, Patient.DEFAULT_SORT_ORDER);
        String fieldsFrom[] = new String[]{Patient.NAME, Patient.AGE};
        int fieldsTo[] = new int[]{android.R.id.text1, android.R.id.text2};
        SimpleCursorAdapter mAdapter = new SimpleCursorAdapterPatientList(this, R.layout.list, cursor, fieldsFrom, fieldsTo);

        listView.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        listView.setDividerHeight(Utils.getPixelsFromDips(8, this.context));
        listView.setAdapter(mAdapter);

        // The id argument is the adapter's item id for the tapped row; the loop scans from the
        // first row until a Patient._ID matches. If none matches, the current choice is kept and
        // the dialog still closes.
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Resets the position, because an earlier tap may have left the cursor on another
                // row.
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    long localId = cursor.getLong(cursor.getColumnIndex(Patient._ID));
                    if (id == localId) {
                        patient.setText(cursor.getString(cursor.getColumnIndex(Patient.NAME)));
                        patientId = localId;
                        break;
                    } else {
                        cursor.moveToNext();
                    }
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
        add.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens the patient form over this screen; the open dialog and its cursor are left
                // as they are.
                Intent intent = new Intent(AddVital.this.context, AddPatient.class);
                startActivity(intent);
            }
        });

        mAdapter.notifyDataSetChanged();
        dialog.show();
    }

    /**
     * Formats the date and time fields into the dateTime label. month + 1 turns the zero-based
     * month into a calendar month, e.g. stored 11 is shown as December's 12.
     */
    private void updateDate() {
        String date = Preferences.getFormattedDate(context, year, month + 1, day);
        dateTime.setText(date + " " + Preferences.getFormattedTime(context, hours, minutes));
    }

    /**
     * Builds one ContentValues row from the current fields. Every text field is trimmed and stored
     * as a string with no parsing or validation, so empty fields are saved as empty strings. The
     * row then updates the loaded record or inserts a new one, and the activity finishes either
     * way.
     */
    void saveVitalDetails() {

        Resources res = this.getResources();
        // Uses the same zero-based month as the other date fields.
        DateSerializer serializer = new DateSerializer(year, month, day, hours, minutes);

        ContentValues values = new ContentValues();
        values.put(Vital.DATE, serializer.getSerializedDate());
        values.put(Vital.PATIENT_ID, patientId);
        values.put(Vital.PATIENT_NAME, patient.getText().toString().trim());
        values.put(Vital.PART_OF_DAY, partOfDay.getText().toString().trim());
        values.put(Vital.EXERCISE, exercise.getText().toString().trim());
        values.put(Vital.PULSE, pulse.getText().toString().trim());
        values.put(Vital.TEMP, temperature.getText().toString().trim());
        values.put(Vital.WEIGHT, weight.getText().toString().trim());
        values.put(Vital.GLUCOSE, glucose.getText().toString().trim());
        values.put(Vital.HBA1C, hba1c.getText().toString().trim());
        values.put(Vital.BP_NUMERATOR, bpNumerator.getText().toString().trim());
        values.put(Vital.BP_DENOMINATOR, bpDenominator.getText().toString().trim());
        values.put(Vital.OXYGEN, oxygen.getText().toString().trim());
        values.put(Vital.NOTE, note.getText().toString().trim());

        if (is_update) {
            // Appends the row id to the data URI, e.g. Id 5 addresses row 5 under the Vital
            // content URI.
            Uri vitalUri = ContentUris.withAppendedId(getIntent().getData(), Id);
            getContentResolver().update(vitalUri, values, null, null);
            Toast.makeText(getBaseContext(), res.getString(R.string.vital_updated), Toast.LENGTH_SHORT).show();
        } else {
            getContentResolver().insert(getIntent().getData(), values);
            Toast.makeText(getBaseContext(), res.getString(R.string.vital_added), Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    /**
     * These listeners write the picked values into the fields; OK hands them the pickers' values.
     */
    DatePicker.OnDateChangedListener dateListener = new DatePicker.OnDateChangedListener() {
        // Not registered on the picker (init receives a null listener); the OK handler calls it
        // directly, so the fields change only on OK and Cancel leaves them as they were.
        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            AddVital.this.year = year;
            AddVital.this.month = monthOfYear;
            AddVital.this.day = dayOfMonth;
        }
    };

    TimePicker.OnTimeChangedListener timeListener = new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minuteofHour) {
            // hourOfDay is 0 to 23, matching what setCurrentHour is given when the dialog opens.
            AddVital.this.hours = hourOfDay;
            AddVital.this.minutes = minuteofHour;
        }
    };

    /**
     * Opens a dialog with a date picker and a time picker, both seeded from the current fields,
     * with tabs that show one picker at a time. Only OK copies the picked values back.
     */
    private void showDateTimeDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.date_time_layout, (ViewGroup) findViewById(R.id.linearLayout1));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        final Dialog dialog = builder.create();
        dialog.setTitle("Date and Time");
        Button ok = layout.findViewById(R.id.ok);
        Button cancel = layout.findViewById(R.id.cancel);
        final DatePicker datePicker = layout.findViewById(R.id.datePicker1);
        final TimePicker timePicker = layout.findViewById(R.id.timePicker1);
        // The null listener means the fields are not touched while the user scrolls the picker.
        datePicker.init(year, month, day, null);
        timePicker.setCurrentHour(hours);
        timePicker.setCurrentMinute(minutes);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both pickers are read even if only one tab was viewed, and updateDate must run
                // after both calls so the label reflects the new values.
                dateListener.onDateChanged(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                timeListener.onTimeChanged(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                updateDate();
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final TextView showDate = layout.findViewById(R.id.show_date);
        final TextView showTime = layout.findViewById(R.id.show_time);
        // Date tab: hides the time picker and highlights its own label with the rounded
        // background.
        showDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                timePicker.setVisibility(View.GONE);
                datePicker.setVisibility(View.VISIBLE);
                showTime.setBackgroundResource(R.color.background_color);
                showDate.setBackgroundResource(R.drawable.rounded_corners);
            }
        });
        // Time tab: the mirror of the date tab.
        showTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                datePicker.setVisibility(View.GONE);
                timePicker.setVisibility(View.VISIBLE);
                showDate.setBackgroundResource(R.color.background_color);
                showTime.setBackgroundResource(R.drawable.rounded_corners);
            }
        });

        // Opens on the date tab, matching what the date tab's click handler sets.
        timePicker.setVisibility(View.GONE);
        datePicker.setVisibility(View.VISIBLE);
        showTime.setBackgroundResource(R.color.background_color);
        showDate.setBackgroundResource(R.drawable.rounded_corners);

        dialog.show();
    }
}
