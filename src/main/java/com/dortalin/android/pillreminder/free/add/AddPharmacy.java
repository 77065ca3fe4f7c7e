/*
 * Shows a form for adding a pharmacy or editing one, reusing the add_contact layout with its
 * speciality and timing rows hidden. Records live behind the content provider URI that comes with
 * the launching intent, falling back to the pharmacy table. onCreate sets up edge-to-edge drawing
 * and a banner ad. When an "_id" string extra is present, it queries that row, copies its seven
 * text columns into the fields, and records Id and is_update. Save calls savePharmacyDetails,
 * which requires a name, checks any e-mail against a simple pattern, and then updates the row at
 * the data URI plus Id or inserts a new one before finishing. applyDisplayCutouts turns window
 * insets into padding for the header, the sides and the bottom layout.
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
import android.widget.LinearLayout;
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
import com.dortalin.android.pillreminder.free.db.Pharmacy;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddPharmacy extends AppCompatActivity {
	
	/**
	 * Row id of the pharmacy being edited. It is set from the queried row and used only when
	 * is_update is true, to build the update URI.
	 */
	long Id = 0;
	
	EditText name, phone, fax, note, email, website, address;
	
	/**
	 * Becomes true only when the "_id" query returns a row, and switches savePharmacyDetails from
	 * insert to update.
	 */
	boolean is_update = false;
    Context context;
    AdView mAdView;

    @Override 
    protected void onCreate(Bundle savedInstanceState) { 

    	// Any failure enabling edge-to-edge is ignored so the form still opens.
    	try {
          EdgeToEdge.enable(this);
    	} catch (Exception ignored) { }

        // Passing false asks for light-coloured bar icons on both system bars.
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(false);

        // On API 29 and above this stops the system adding a contrast scrim behind the navigation
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          getWindow().setNavigationBarContrastEnforced(false);
        }

        // On API 28 and above content may draw into short-edge cutouts; the inset listener pads
        // views clear of them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        super.onCreate(savedInstanceState); 
        setContentView(R.layout.add_contact);

        // The completion callback does nothing, so the ad request goes out without waiting.
        MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
          @Override
          public void onInitializationComplete(InitializationStatus initializationStatus) {
          }
        });
    
        try {
          mAdView = findViewById(R.id.adView);
          // Kept hidden until onAdLoaded makes it visible, so a missing ad leaves no gap. Lookup
          // or setup errors are only logged.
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
        // Without a data URI, use the pharmacy table so the query, insert and update have a
        // target.
        if(intent.getData()==null){
            intent.setData(Pharmacy.CONTENT_URI);
        }

        TextView title = findViewById(R.id.title);
        Utils.setTitleFont(title, context);

        title.setText(R.string.pharmacies);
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

        // The shared contact layout also holds speciality and timing rows, which this screen
        // neither reads nor saves, so they are hidden.
        LinearLayout speciality_row = findViewById(R.id.speciality_row);
        LinearLayout timing_row = findViewById(R.id.timing_row);

        speciality_row.setVisibility(View.GONE);
        timing_row.setVisibility(View.GONE);

        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        fax = findViewById(R.id.fax);
        email = findViewById(R.id.email);
        website = findViewById(R.id.website);	
        address = findViewById(R.id.address);

        note = findViewById(R.id.note);

        // Edit mode is signalled by the row id passed as a string extra.
        if(intent.hasExtra("_id")) {

        String idExtra=getIntent().getStringExtra("_id");

        String[] projection = { "_id",
        						Pharmacy.NAME,
        	  					Pharmacy.PHONE,
        	  					Pharmacy.FAX,
        	  					Pharmacy.EMAIL,
        	  					Pharmacy.WEBSITE,
        	  					Pharmacy.ADDRESS,
        	  					Pharmacy.NOTE
        } ;

        String where = "_id = ?";
        String[] whereArgs = { String.valueOf(idExtra) };
        // The id is bound as a selection argument, and the cursor's lifecycle is managed by the
        // activity.
        Cursor cursor = managedQuery(getIntent().getData(), projection, where, whereArgs, Pharmacy.DEFAULT_SORT_ORDER);

        // A missing row leaves every field empty and is_update false, so Save then inserts a new
        // pharmacy instead.
        if(cursor.getCount() > 0) {

        cursor.moveToFirst();
        is_update = true;

        int columnIndex = cursor.getColumnIndex("_id");
        this.Id = cursor.getLong(columnIndex);

        // Each column is looked up by name and copied into the matching field, so projection order
        // does not matter.
        columnIndex = cursor.getColumnIndex(Pharmacy.NAME);
        name.setText(cursor.getString(columnIndex));

        columnIndex = cursor.getColumnIndex(Pharmacy.PHONE);
        phone.setText(cursor.getString(columnIndex));

        columnIndex = cursor.getColumnIndex(Pharmacy.FAX);
        fax.setText(cursor.getString(columnIndex));

        columnIndex = cursor.getColumnIndex(Pharmacy.EMAIL);
        email.setText(cursor.getString(columnIndex));

        columnIndex = cursor.getColumnIndex(Pharmacy.WEBSITE);
        website.setText(cursor.getString(columnIndex));

        columnIndex = cursor.getColumnIndex(Pharmacy.ADDRESS);
        address.setText(cursor.getString(columnIndex));

        columnIndex = cursor.getColumnIndex(Pharmacy.NOTE);
        note.setText(cursor.getString(columnIndex));

        }
        }

        save.setOnClickListener(new View.OnClickListener() {

        	@Override
            public void onClick(View v) {
                savePharmacyDetails();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            finish();
          }
        });

        // Runs after the layout is inflated, because the listener looks up several views by id.
        applyDisplayCutouts();
    }

    /**
     * One listener on the header pads four regions. The combined system-bar and cutout insets
     * give, per side, the larger of the two, and feed the header's top and the left and right
     * padding of the title bar and scroll content.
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
            // Bottom padding follows the keyboard while it is open. A 48px navigation bar with a
            // 300px IME gives 300; with the keyboard closed it gives 48.
            int botInset = Math.max(bars.bottom, ime.bottom);
            findViewById(R.id.main_layout).setPadding(0, 0, 0, botInset);
            // The insets are passed on unchanged so child views can still apply them.
            return insets;
        });
    }

    /**
     * The name and the e-mail are the only fields checked. A failed check shows a toast and
     * returns without saving or closing.
     */
    void savePharmacyDetails() {		
        Resources res = getResources();
        String pharmacy_name = name.getText().toString().trim();
        // The name is trimmed first, so a name of only spaces counts as empty.
        if(pharmacy_name.length() == 0) {
          Toast.makeText(getBaseContext(), res.getString(R.string.doctor_name_empty), Toast.LENGTH_SHORT).show();
          return;
        }

        String pharmacy_email = email.getText().toString().trim();
        // An empty e-mail is allowed and stored as an empty string; only non-empty text is
        // pattern-checked.
        if(pharmacy_email != null && pharmacy_email.length() > 0) {	    	        
          String reg = ".+@.+\\.[a-zA-Z]+";
          Pattern p = Pattern.compile(reg);
          Matcher matcher = p.matcher(pharmacy_email);
          if(!matcher.matches()) {
          Toast.makeText(getBaseContext(), R.string.invalid_email, Toast.LENGTH_SHORT).show();
          return;
         }
    	}
		
    	// The website is stored without any format check.
    	String pharmacy_website = website.getText().toString().trim();

	    ContentValues values = new ContentValues();
	    values.put(Pharmacy.NAME, pharmacy_name);
	    // Every value is saved trimmed, and optional fields may be empty strings.
	    values.put(Pharmacy.PHONE, phone.getText().toString().trim());
	    values.put(Pharmacy.FAX, fax.getText().toString().trim());
	    values.put(Pharmacy.EMAIL, pharmacy_email);
	    values.put(Pharmacy.WEBSITE, pharmacy_website);
	    values.put(Pharmacy.ADDRESS, address.getText().toString().trim());
	    values.put(Pharmacy.NOTE, note.getText().toString().trim());
	    
	    if(is_update) {
	    	
	    	// Update addresses one row by appending Id to the data URI; Id 12 gives the URI
	    	// followed by "/12".
	    	Uri uri = ContentUris.withAppendedId(getIntent().getData(), Id);
	    	getContentResolver().update(uri, values, null, null);
	    	Toast.makeText(getBaseContext(), res.getString(R.string.pharmacy_updated), Toast.LENGTH_SHORT).show();

	    } else {

	    	getContentResolver().insert(getIntent().getData(), values);
	    	Toast.makeText(getBaseContext(), res.getString(R.string.pharmacy_added), Toast.LENGTH_SHORT).show();
	    }
	    // Reached only after a save, since both validation failures return earlier with the form
	    // still open.
	    finish();
	}
}
