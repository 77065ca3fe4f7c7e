/*
 * Shows one note read-only, with its date and time, and offers edit and delete buttons for it.
 * onCreate sets edge-to-edge window flags and calls loadContent, which rebuilds the whole screen.
 * loadContent sets the layout, starts a hidden AdView, looks up the note whose _id came as a
 * String extra, fills the text and date fields and wires the buttons. onResume calls loadContent
 * again, so the note is re-read each time the screen returns, for example after editing in
 * AddNotes. updateDate reads the date fields that loadContent fills, so it must run after them.
 */
package com.dortalin.android.pillreminder.free;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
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

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.dortalin.android.pillreminder.free.add.AddNotes;
import com.dortalin.android.pillreminder.free.db.DateSerializer;
import com.dortalin.android.pillreminder.free.db.Note;

public class NotesView extends AppCompatActivity {
    Context context;
    EditText note;
    /**
     * Date and time parts of the note. They default to the values of a DateSerializer built
     * without arguments and are replaced by the stored date when a row is found.
     */
    int day;
    int month;
    int year;
    int hours;
    int minutes;
    TextView dateTime;
    AdView mAdView;
    /**
     * Row id of the shown note, used by the edit and delete buttons; it stays 0 when no row has
     * matched.
     */
    long Id = 0;
    boolean is_update = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            EdgeToEdge.enable(this);
        } catch (Exception e) {
        }
        WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());

        windowInsetsController.setAppearanceLightStatusBars(false);
        windowInsetsController.setAppearanceLightNavigationBars(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().setNavigationBarContrastEnforced(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        super.onCreate(savedInstanceState);
        loadContent();
    }

    void loadContent() {
        // onResume also calls this method, so the layout and listeners are set up again on each
        // resume, not just once.
        setContentView(R.layout.notes_view);
        MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        try {
            mAdView = findViewById(R.id.adView);
            // The ad view starts hidden and becomes visible only from onAdLoaded; setup errors are
            // printed and ignored.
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
        context = this;
        Intent intent = getIntent();
        // Without data, the note query uses Note.CONTENT_URI.
        if (intent.getData() == null) {
            intent.setData(Note.CONTENT_URI);
        }
        TextView title = findViewById(R.id.title);
        Utils.setTitleFont(title, context);
        title.setText(R.string.notes);

        Button back = findViewById(R.id.back);
        back.setBackgroundResource(R.drawable.back_bg);
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });


        Button edit = findViewById(R.id.icon1);
        edit.setBackgroundResource(R.drawable.edit_bg);
        Button delete = findViewById(R.id.icon2);
        delete.setBackgroundResource(R.drawable.delete_bg);
        note = findViewById(R.id.notes);
        dateTime = findViewById(R.id.date_time);
        DateSerializer ds = new DateSerializer();
        year = ds.getYear();
        month = ds.getMonth();
        day = ds.getDay();
        hours = ds.getHours();
        minutes = ds.getMinutes();
        // The note is looked up only when an _id extra is present; otherwise the date fields keep
        // their defaults.
        if (intent.hasExtra("_id")) {
            String id = getIntent().getStringExtra("_id");
            String[] projection = {"_id", Note.NOTE, Note.DATE};
            String selection = "_id = ?";
            // The id string is bound to the "_id = ?" placeholder rather than joined into the
            // selection.
            Cursor cursor = managedQuery(getIntent().getData(), projection, selection, new String[]{id},
                    Note.DEFAULT_SORT_ORDER);
            // With no matching row, is_update stays false and Id keeps its earlier value.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                is_update = true;
                Id = cursor.getLong(cursor.getColumnIndex("_id"));
                long dateLong = cursor.getLong(cursor.getColumnIndex(Note.DATE));
                note.setText(cursor.getString(cursor.getColumnIndex(Note.NOTE)));
                // DateSerializer turns the stored DATE long back into year, month, day, hour and
                // minute.
                DateSerializer noteDate = new DateSerializer(dateLong);
                year = noteDate.getYear();
                month = noteDate.getMonth();
                day = noteDate.getDay();
                hours = noteDate.getHours();
                minutes = noteDate.getMinutes();

            }
        }

        // The note is shown read-only here
        note.setKeyListener(null);
        // Removing the key listener stops typing, and making the field unfocusable stops the
        // keyboard and cursor, so the EditText acts as a display.
        note.setFocusable(false);
        updateDate();
        edit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getBaseContext(), AddNotes.class);
                // Id is sent as a String extra, the same form NotesList uses when it starts
                // AddNotes.
                intent.putExtra("_id", "" + Id);
                startActivity(intent);
            }
        });
        delete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The delete URI is built from Note.CONTENT_URI and Id, and the activity then
                // closes.
                Uri noteUri = ContentUris.withAppendedId(Note.CONTENT_URI, Id);
                getContentResolver().delete(noteUri, null, null);
                finish();
            }
        });
        applyDisplayCutouts();
    }

    private void applyDisplayCutouts() {
        final View rootView = findViewById(R.id.header);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(
                    WindowInsetsCompat.Type.systemBars() |
                            WindowInsetsCompat.Type.displayCutout());
            // Apply the insets as padding to the views.
            v.setPadding(0, insets.top, 0, 0);
            findViewById(R.id.header_title_bar).setPadding(insets.left, 0, insets.right, 0);
            findViewById(R.id.content).setPadding(insets.left, 0, insets.right, 0);
            // Each inset is applied once: the top to the header, the sides to the title bar and
            // content, and the bottom to the main layout.
            findViewById(R.id.main_layout).setPadding(0, 0, 0, insets.bottom);
            // Return CONSUMED if you don't want want the window insets to keep being
            // passed down to descendant views.
            return windowInsets;

        });
    }

    private void updateDate() {
        // Month is passed as month + 1, so a stored 0 is formatted as 1. The date and time strings
        // are joined with one space.
        String dateString = Preferences.getFormattedDate(context, year, month + 1, day);
        String timeString = Preferences.getFormattedTime(context, hours, minutes);
        dateTime.setText(dateString + " " + timeString);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reading the note here picks up changes made while the screen was hidden.
        loadContent();
        // loadContent replaced the views and the insets listener, so a new insets pass is
        // requested to pad the new header and layout.
        ViewCompat.requestApplyInsets(findViewById(R.id.header));
    }
}
