/*
 * Shows a form for adding a patient or editing an existing one, stored through the content
 * provider whose URI comes with the launching intent or defaults to the patient table. onCreate
 * sets up edge-to-edge drawing and a banner ad. When the intent carries an "_id" string extra, it
 * queries that row, fills the name and age fields, and records Id and is_update. Save calls
 * savePatient, which reads both fields back and either updates the row at the data URI with Id
 * appended or inserts a new one, then closes the screen. applyDisplayCutouts pads the layout from
 * the window insets.
 */
package com.dortalin.android.pillreminder.free.add;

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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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
import com.dortalin.android.pillreminder.free.R;
import com.dortalin.android.pillreminder.free.Utils;
import com.dortalin.android.pillreminder.free.db.Patient;

public class AddPatient extends AppCompatActivity {

	/**
	 * Row id of the patient being edited, copied from the queried row. It only matters once
	 * is_update is true, when savePatient appends it to the data URI.
	 */
	long Id = 0;
	EditText name,age;
	/**
	 * Set only when the "_id" lookup finds a row, and decides whether savePatient updates or
	 * inserts.
	 */
	boolean is_update = false;
	Context context;
    AdView mAdView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

        // Edge-to-edge setup is best effort: any exception is swallowed so the screen still opens.
        try {
          EdgeToEdge.enable(this);
        } catch (Exception ignored) { }

        // Passing false asks for light-coloured status and navigation bar icons.
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(false);

  // On API 29 and above this stops the system drawing a contrast scrim behind the navigation bar.
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
    getWindow().setNavigationBarContrastEnforced(false);
  }

        // On API 28 and above the window may extend into a cutout on the short edges, and
        // applyDisplayCutouts then pads the views away from it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_patient);

        // The completion callback is empty, so the ad request below does not wait for
        // initialisation to finish.
        MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
      @Override
      public void onInitializationComplete(InitializationStatus initializationStatus) {
      }
     });
    
        try {
            mAdView = findViewById(R.id.adView);
            // The banner stays hidden until onAdLoaded shows it, so no blank space is left when no
            // ad arrives. A failure to find or configure the view is only logged.
            mAdView.setVisibility(View.GONE);
            mAdView.setAdListener(new AdListener() {

                  @Override
                  public void onAdLoaded() {
                      mAdView.setVisibility(View.VISIBLE);
                  }

                  public void onAdFailedToLoad(int errorcode) {
                      mAdView.setVisibility(View.GONE);
                  }

                  });

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

        } catch (Exception e) {
              e.printStackTrace();
        }
		context = this;
		
		Intent intent=getIntent();
		// Without a data URI, fall back to the patient table so the query, insert and update all
		// have a target.
		if(intent.getData()==null){
			intent.setData(Patient.CONTENT_URI);
		}

        TextView title = findViewById(R.id.title);
        Utils.setTitleFont(title, context);

        title.setText(R.string.patients);
        Button back = findViewById(R.id.back);
        back.setBackgroundResource(R.drawable.back_bg);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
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

		name = findViewById(R.id.name);
		age = findViewById(R.id.age);
		
		if(intent.hasExtra("_id")) {
			
			String idExtra=getIntent().getStringExtra("_id");
			
			String[] projection = {
					"_id",
					Patient.NAME,
					Patient.AGE
		    };
			
			String where = "_id = ?";
			String[] whereArgs = { String.valueOf(idExtra) };
		    // The id is bound as a selection argument, and the activity manages the cursor's
		    // lifecycle.
		    Cursor cursor = managedQuery(getIntent().getData(), projection, where, whereArgs, Patient.DEFAULT_SORT_ORDER);
		    
		    // Only a found row turns on update mode. If nothing matches, the form stays empty and
		    // Save inserts a new patient.
		    if(cursor.getCount() > 0) {
		    	
		    	cursor.moveToFirst();
		    	is_update = true;

		    	int columnIndex = cursor.getColumnIndex("_id");
		    	this.Id = cursor.getLong(columnIndex);
		    	
		    	columnIndex = cursor.getColumnIndex(Patient.AGE);
		    	int storedAge = cursor.getInt(columnIndex);
		    	
		    	columnIndex = cursor.getColumnIndex(Patient.NAME);
		    	name.setText(cursor.getString(columnIndex));
		    	
		    	// Age is read as an int and shown as its decimal text, so 42 becomes "42".
		    	age.setText(""+storedAge);
		    }
		}
		
        save.setOnClickListener(new View.OnClickListener() {

        	@Override
        	public void onClick(View v) {
        		savePatient();
        	}
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Registered once every view it pads has been inflated.
        applyDisplayCutouts();
	}

    /**
     * A single listener on the header pads four regions. Asking for system bars and display cutout
     * together gives, per side, the larger of the two, which feeds the header's top and the side
     * padding of the title bar and the scrolling content.
     */
    private void applyDisplayCutouts() {
        // inset the topmost view by the status bar height
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.header), (v, insets) -> {
            Insets i = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(0, i.top, 0, 0);
            findViewById(R.id.header_title_bar).setPadding(i.left, 0, i.right, 0);
            findViewById(R.id.content_scrollbar).setPadding(i.left, 0, i.right, 0);
            // inset the bottommost view by the max of the nav bar and IME height
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
            // An open keyboard wins. With a 48px navigation bar and a 300px IME the bottom padding
            // is 300; with the keyboard closed it is 48.
            int botInset = Math.max(bars.bottom, ime.bottom);
            findViewById(R.id.main_layout).setPadding(0, 0, 0, botInset);
            // Returning the insets unchanged lets child views still receive them.
            return insets;
        });
    }

	/**
	 * Only checks that the trimmed name is non-empty. Age is stored as its raw text, untrimmed and
	 * possibly empty.
	 */
	void savePatient() {
		
		Resources res = getResources();
        String patient_name = name.getText().toString().trim();
        
        if(patient_name.length() == 0) {
        	Toast.makeText(getBaseContext(), res.getString(R.string.patient_name_empty), Toast.LENGTH_SHORT).show();
        	return;
        }
        
	    ContentValues values = new ContentValues();
	    values.put(Patient.NAME, patient_name);
	    values.put(Patient.AGE, age.getText().toString());
	    if(is_update) {
	    	
	    	// Update targets one row by appending Id, so Id 7 gives the data URI followed by "/7".
	    	Uri uri = ContentUris.withAppendedId(getIntent().getData(), Id);
	    	getContentResolver().update(uri, values, null, null);
	    	Toast.makeText(getBaseContext(), res.getString(R.string.patient_updated), Toast.LENGTH_SHORT).show();

	    } else {

	    	getContentResolver().insert(getIntent().getData(), values);
	    	Toast.makeText(getBaseContext(), res.getString(R.string.patient_added), Toast.LENGTH_SHORT).show();
	    }
	    // Reached only after a successful save; the empty-name path returns earlier and keeps the
	    // form open.
	    finish();
	}
}
