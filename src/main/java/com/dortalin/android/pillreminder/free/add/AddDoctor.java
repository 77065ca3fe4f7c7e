/*
 * Shows a form for adding a new doctor or editing an existing one, and writes the result through
 * the content resolver. onCreate sets up the window and an ad banner, and picks the data URI,
 * defaulting to Doctor.CONTENT_URI. When an "_id" extra matches a row, it loads that row into the
 * fields and parses its stored hours into four time fields. The time pickers and saveDoctorDetails
 * share those time fields. Saving also reads is_update and Id, which only loading sets, to choose
 * between updating that row and inserting a new one.
 */
package com.dortalin.android.pillreminder.free.add;

import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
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
import com.dortalin.android.pillreminder.free.db.Doctor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddDoctor extends AppCompatActivity {

    Context context;

    /**
     * Row id of the doctor being edited; stays 0 unless the query finds a row, and is read only
     * when is_update is true.
     */
    long Id = 0;

    /**
     * Set to true only when the "_id" query returns a row; saveDoctorDetails uses it to choose
     * between update and insert.
     */
    boolean is_update = false;

    /**
     * Office hours held as hour-of-day (0-23) and minute, starting at 9:00 to 18:00; these
     * defaults show when adding, or when stored timing fails to parse.
     */
    int startHours = 9;
    int startMins = 0;
    int endHours = 18;
    int endMins = 0;

    EditText name;
    EditText speciality;
    EditText phone;
    EditText fax;
    EditText email;
    EditText website;
    EditText address;
    EditText note;

    TextView startTime;
    TextView endTime;
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Any exception from enabling edge-to-edge is swallowed so the rest of setup still runs.
        try {
            EdgeToEdge.enable(this);
        } catch (Exception ignored) {
        }
        // Passing false asks for light-coloured status and navigation bar icons.
        WindowCompat.getInsetsController(getWindow(),
                getWindow().getDecorView()).setAppearanceLightStatusBars(false);
        WindowCompat.getInsetsController(getWindow(),
                getWindow().getDecorView()).setAppearanceLightNavigationBars(false);
        // Navigation bar contrast enforcement exists only from API 29, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            getWindow().setNavigationBarContrastEnforced(false);
        }
        // From API 28 content may draw into the short-edge cutout area; applyDisplayCutouts then
        // pads views so nothing sits under it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // super.onCreate runs after the window flags above are set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_contact);

        //initializing AdMob
        MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        //Showing Ads
        try {
            // The banner stays hidden until an ad loads; the listener shows it on success and
            // hides it on failure, and the try keeps any ad error from stopping the form setup.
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
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Kept for the time picker dialogs and time formatting, which run later in listeners.
        context = this;

        Intent intent = getIntent();
        // Without this default there would be no URI for the edit query or for insert when the
        // caller supplies no data.
        if (intent.getData() == null) {
            intent.setData(Doctor.CONTENT_URI);
        }

        //Set App Title
        TextView title = findViewById(R.id.title);
        Utils.setTitleFont(title, context);
        title.setText(R.string.doctors);

        //Setup back button
        Button button = findViewById(R.id.back);
        button.setBackgroundResource(R.drawable.back_bg);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The same variable is reused for the Cancel button; the back button already has its
        // listener, and Cancel gets its own finish listener further down.
        button = findViewById(R.id.icon1);
        button.setBackgroundResource(R.drawable.btn_main2);
        button.setText("Cancel");
        Button save_btn = findViewById(R.id.icon2);
        save_btn.setBackgroundResource(R.drawable.btn_main2);
        save_btn.setText("Save");

        name = findViewById(R.id.name);
        speciality = findViewById(R.id.speciality);
        phone = findViewById(R.id.phone);
        fax = findViewById(R.id.fax);
        email = findViewById(R.id.email);
        website = findViewById(R.id.website);
        address = findViewById(R.id.address);
        note = findViewById(R.id.note);

        startTime = findViewById(R.id.start_time);
        endTime = findViewById(R.id.end_time);

        // Edit mode starts only if the caller passed "_id"; it is read as a String and bound as
        // the selection argument.
        if (intent.hasExtra("_id")) {
            String _id = getIntent().getStringExtra("_id");
            String[] projection = new String[]{
                    "_id",
                    Doctor.NAME,
                    Doctor.SPECIALITY,
                    Doctor.PHONE,
                    Doctor.FAX,
                    Doctor.EMAIL,
                    Doctor.WEBSITE,
                    Doctor.ADDRESS,
                    Doctor.NOTE,
                    Doctor.TIMING
            };
            String selection = "_id = ?";
            // managedQuery ties the cursor's lifecycle to this activity.
            Cursor cur = managedQuery(getIntent().getData(), projection, selection, new String[]{_id}, Doctor.DEFAULT_SORT_ORDER);

            // With no matching row the activity stays in add mode, so Save inserts a new record.
            if (cur.getCount() > 0) {
                cur.moveToFirst();

                this.is_update = true;
                this.Id = cur.getLong(cur.getColumnIndex("_id"));

                name.setText(cur.getString(cur.getColumnIndex(Doctor.NAME)));
                speciality.setText(cur.getString(cur.getColumnIndex(Doctor.SPECIALITY)));
                phone.setText(cur.getString(cur.getColumnIndex(Doctor.PHONE)));
                fax.setText(cur.getString(cur.getColumnIndex(Doctor.FAX)));
                email.setText(cur.getString(cur.getColumnIndex(Doctor.EMAIL)));
                website.setText(cur.getString(cur.getColumnIndex(Doctor.WEBSITE)));
                address.setText(cur.getString(cur.getColumnIndex(Doctor.ADDRESS)));
                note.setText(cur.getString(cur.getColumnIndex(Doctor.NOTE)));

                String timeStr = cur.getString(cur.getColumnIndex(Doctor.TIMING));
                // TIMING is stored as "H:M-H:M" (e.g. "9:0-18:0"). If any part is missing or
                // fails to parse, the fields parsed before it keep their new values and the rest
                // keep their defaults, so the pickers may open on a mix of stored and default times.
                try {
                    String[] times = timeStr.split("-");
                    String startTimeStr = times[0];
                    String endTimeStr = times[1];

                    String[] startSplit = startTimeStr.split(":");
                    String[] endSplit = endTimeStr.split(":");

                    // For a stored "9:30-17:45" this gives startHours 9, startMins 30, endHours
                    // 17, endMins 45; a null timing throws and is caught, keeping the defaults.
                    startHours = Integer.parseInt(startSplit[0]);
                    startMins = Integer.parseInt(startSplit[1]);
                    endHours = Integer.parseInt(endSplit[0]);
                    endMins = Integer.parseInt(endSplit[1]);
                } catch (Exception e) {
                }
            }
        }

        startTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the current start time, with false selecting 12-hour mode,
                // and hands the choice back through startTimeChangedListener.
                TimePickerDialog dlg = new TimePickerDialog(context, startTimeChangedListener, startHours, startMins, false);
                dlg.show();
            }
        });

        endTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog dlg = new TimePickerDialog(context, endTimeChangedListener, endHours, endMins, false);
                dlg.show();
            }
        });

        save_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDoctorDetails();
            }
        });

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Fills both labels from the defaults or from the loaded values, since the listeners only
        // refresh them after a pick.
        updateStartTime();
        updateEndTime();

        // Adjust layout for edge-to-edge display
        applyDisplayCutouts();
    }

    /**
     * Stores the picked start time and refreshes its label; nothing is written to storage until
     * Save.
     */
    TimePickerDialog.OnTimeSetListener startTimeChangedListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            startHours = hourOfDay;
            startMins = minute;
            updateStartTime();
        }
    };

    TimePickerDialog.OnTimeSetListener endTimeChangedListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            endHours = hourOfDay;
            endMins = minute;
            updateEndTime();
        }
    };

    /**
     * Formatting of the label is delegated to Preferences.getFormattedTime with the current
     * fields.
     */
    void updateStartTime() {
        startTime.setText(Preferences.getFormattedTime(context, startHours, startMins));
    }

    void updateEndTime() {
        endTime.setText(Preferences.getFormattedTime(context, endHours, endMins));
    }

    /**
     * Checks the name and email first; on a failed check it shows a toast and returns, leaving the
     * form open for correction.
     */
    void saveDoctorDetails() {
        Resources res = getResources();

        String strName = name.getText().toString().trim();
        // A name that is empty after trimming blocks saving, so a name of only spaces is rejected
        // too.
        if (strName.length() == 0) {
            Toast.makeText(getBaseContext(), res.getString(R.string.doctor_name_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        String strEmail = email.getText().toString().trim();
        // An empty email is allowed; only a non-empty one is checked against the pattern.
        if (strEmail != null && strEmail.length() > 0) {
            // Only a rough shape check: something, "@", something, a dot, then letters to the end,
            // in either case.
            Pattern p = Pattern.compile(".+@.+\\.[a-zA-Z]+");
            Matcher m = p.matcher(strEmail);
            if (!m.matches()) {
                Toast.makeText(getBaseContext(), R.string.invalid_email, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The website is only trimmed and is stored without any format check.
        String strWebsite = website.getText().toString().trim();

        ContentValues values = new ContentValues();

        values.put(Doctor.NAME, strName);
        values.put(Doctor.SPECIALITY, speciality.getText().toString().trim());
        values.put(Doctor.PHONE, phone.getText().toString().trim());
        values.put(Doctor.FAX, fax.getText().toString().trim());
        values.put(Doctor.EMAIL, strEmail);
        values.put(Doctor.WEBSITE, strWebsite);
        values.put(Doctor.ADDRESS, address.getText().toString().trim());
        values.put(Doctor.NOTE, note.getText().toString().trim());

        // No zero padding is added, so 9:05 to 18:00 is stored as "9:5-18:0"; the load parsing
        // reads this back with parseInt.
        String timeStr = startHours + ":" + startMins + "-" + endHours + ":" + endMins;
        values.put(Doctor.TIMING, timeStr);

        // Update targets the row by appending Id to the data URI, for example id 42 appended as
        // ".../42"; insert posts to the data URI itself.
        if (is_update) {
            Uri uri = ContentUris.withAppendedId(getIntent().getData(), this.Id);
            getContentResolver().update(uri, values, null, null);
            Toast.makeText(getBaseContext(), res.getString(R.string.doctor_updated), Toast.LENGTH_SHORT).show();
        } else {
            getContentResolver().insert(getIntent().getData(), values);
            Toast.makeText(getBaseContext(), res.getString(R.string.doctor_added), Toast.LENGTH_SHORT).show();
        }

        // The activity closes after both update and insert.
        finish();
    }

    /**
     * Pads the header, side content and main layout by the system bar, cutout and keyboard insets,
     * recomputed each time insets are dispatched.
     */
    private void applyDisplayCutouts() {

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.header),
                (v, windowInsets) -> {
                    // Combines system bar and cutout insets: the top value pads the header, and
                    // the left and right values pad the title bar and scroll area.
                    Insets insets = windowInsets.getInsets(
                            WindowInsetsCompat.Type.systemBars()
                                    | WindowInsetsCompat.Type.displayCutout());

                    // Apply the insets paddings to the view.
                    v.setPadding(0, insets.top, 0, 0);
                    findViewById(R.id.header_title_bar).setPadding(insets.left, 0, insets.right, 0);
                    findViewById(R.id.content_scrollbar).setPadding(insets.left, 0, insets.right, 0);

                    Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                    Insets ime = windowInsets.getInsets(WindowInsetsCompat.Type.ime());
                    // The larger of navigation bar and keyboard height pads the bottom, so fields
                    // can scroll above an open keyboard.
                    int bottom = Math.max(bars.bottom, ime.bottom);
                    findViewById(R.id.main_layout).setPadding(0, 0, 0, bottom);

                    // The insets are returned unconsumed, so child views still receive them.
                    return windowInsets;
                });
    }
}
