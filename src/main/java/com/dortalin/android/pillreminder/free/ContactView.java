/*
 * Shows one doctor or pharmacy record from the app's content provider and lets the user edit it,
 * delete it, dial it, email it or open its website. The intent must carry a contact type extra for
 * doctor or pharmacy, and it may carry a row id as a string. loadContent checks the type, hides
 * the doctor-only rows for pharmacies, queries the matching table for that id and fills the text
 * views. It keeps the fetched id in a field for editContact and deleteContact. onResume rebuilds
 * the screen through loadContent, so returning from the edit screen shows the stored values again.
 */
package com.dortalin.android.pillreminder.free;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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
import com.dortalin.android.pillreminder.free.add.AddDoctor;
import com.dortalin.android.pillreminder.free.add.AddPharmacy;
import com.dortalin.android.pillreminder.free.db.Doctor;
import com.dortalin.android.pillreminder.free.db.Pharmacy;

public class ContactView extends AppCompatActivity {
	/**
	 * Office hours shown for a doctor, defaulting to 9:00 to 18:00 when the stored timing is
	 * missing or fails to parse. These are fields, not locals, so a reload through loadContent
	 * starts from whatever the last parse left.
	 */
	int startHours = 9, startMins = 0, endHours = 18, endMins = 0;
	boolean isDoctor = false, isPharmacy = false;
	/**
	 * Row id read back from the query result and used by editContact and deleteContact; it stays 0
	 * until a matching row is found.
	 */
	long Id;
	TextView name, speciality, phone, fax, email, website, address, note, startTime, endTime;
	Context context;
	AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// If edge-to-edge setup fails, the error is ignored and the screen still opens; the inset
		// listener later pads the views for system bars and cutouts.
		try {
			EdgeToEdge.enable(ContactView.this);
		} catch (Exception e) { }
		WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false); // Light status bar icons.
		WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(false); // Light navigation bar icons.

		// Both window tweaks are gated by version because their APIs only exist from Android 10
		// and Android 9 onward.
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.Q)
			getWindow().setNavigationBarContrastEnforced(false);
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.P)
			getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

		super.onCreate(savedInstanceState);

		loadContent();
	}

	/**
	 * Builds the screen from scratch: it sets the layout, starts the ad, validates the type, binds
	 * the views, loads the record and sets up every click. Because it calls setContentView each
	 * time, every view field and listener is replaced on each call.
	 */
	void loadContent(){
		setContentView(R.layout.view_contact);
		
		// The ad view starts hidden and only becomes visible once an ad loads. Any exception
		// during ad setup is printed and the rest of the screen still loads.
		MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		try {
			mAdView = findViewById(R.id.adView);
			mAdView.setVisibility(View.GONE);
			mAdView.setAdListener(new AdListener(){
				@Override
				public void onAdLoaded(){
					mAdView.setVisibility(View.VISIBLE);
				}
				public void onAdFailedToLoad(int i) {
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
		// If the contact type extra is missing, or names neither doctor nor pharmacy, the screen
		// shows an invalid-contact message and closes before any view is bound.
		if(intent.hasExtra(Utils.CONTACT_TYPE)){
			String contactType = getIntent().getStringExtra(Utils.CONTACT_TYPE);
			contactType=contactType.trim();
			Log.i("Tag", "Val: "+contactType);
			if(contactType.equals(Utils.CONTACT_TYPE_DOCTOR))
				isDoctor = true;
			else if(contactType.equals(Utils.CONTACT_TYPE_PHARMACY))
				isPharmacy = true;
			else{
				Toast.makeText(context, R.string.invalid_contact, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			
			if(intent.getData()==null){
				if(isDoctor)
					intent.setData(Doctor.CONTENT_URI);
				else if(isPharmacy)
					intent.setData(Pharmacy.CONTENT_URI);
			}

			TextView title = findViewById(R.id.title);
			Utils.setTitleFont(title, context);
			if(isDoctor)
		   		title.setText(R.string.doctors);
		   	else if(isPharmacy){
		   		title.setText(R.string.pharmacies);

		   		// Pharmacy records have no speciality or timing columns, so those rows are hidden.
		   		LinearLayout speciality_row = findViewById(R.id.speciality_row);
		   		LinearLayout timing_row = findViewById(R.id.timing_row);

		   		speciality_row.setVisibility(View.GONE);
		   		timing_row.setVisibility(View.GONE);
		   	}
			else{
				Toast.makeText(context, R.string.invalid_contact, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			
		   	Button back = findViewById(R.id.back);
		   	back.setBackgroundResource(R.drawable.back_bg);
		   	
		   	back.setOnClickListener(new View.OnClickListener() {
		   		public void onClick(View v) {
		   			finish();
				}
			});
		   	
		   	// The two header buttons serve as edit and delete; their click handlers are set
		   	// further down.
		   	Button icon1 = findViewById(R.id.icon1);
		   	icon1.setBackgroundResource(R.drawable.edit_bg);
		   	Button icon2 = findViewById(R.id.icon2);
		   	icon2.setBackgroundResource(R.drawable.delete_bg);
		   	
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
		   	
    		// The id arrives as a string extra, in the form the list screens and editContact send.
    		// It is bound as the only argument of the "_ID = ?" selection. With no match, the text
    		// views keep their layout text and Id is left unchanged.
    		if(intent.hasExtra(BaseColumns._ID)){
    			String id = getIntent().getStringExtra(BaseColumns._ID);
    			String[] projection;
    			String selection;
    			String sortOrder;
    			Cursor cursor;
    			if(isDoctor){
	    			projection = new String[] {
	    					BaseColumns._ID,	
	    					Doctor.NAME,
	    					Doctor.SPECIALITY,
	    					Doctor.PHONE,
	    					Doctor.FAX,
	    					Doctor.EMAIL,
	    					Doctor.WEBSITE,
	    					Doctor.ADDRESS,
	    					Doctor.NOTE,
	    					Doctor.TIMING,
	    			};
	    			selection = BaseColumns._ID + " = ?";
	    			sortOrder = Doctor.DEFAULT_SORT_ORDER;
	    			cursor = managedQuery(Doctor.CONTENT_URI, projection, selection, new String[] { String.valueOf(id) }, sortOrder);
	    			if(cursor.getCount()>0){
	    				cursor.moveToFirst();
	    				// Only the first row is read, and Id comes from the cursor rather than
	    				// from the extra.
	    				Id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
	    				name.setText(cursor.getString(cursor.getColumnIndex(Doctor.NAME)));
	    				speciality.setText(cursor.getString(cursor.getColumnIndex(Doctor.SPECIALITY)));
	    				phone.setText(cursor.getString(cursor.getColumnIndex(Doctor.PHONE)));
	    				fax.setText(cursor.getString(cursor.getColumnIndex(Doctor.FAX)));
	    				email.setText(cursor.getString(cursor.getColumnIndex(Doctor.EMAIL)));
	    				website.setText(cursor.getString(cursor.getColumnIndex(Doctor.WEBSITE)));
	    				address.setText(cursor.getString(cursor.getColumnIndex(Doctor.ADDRESS)));
	    				note.setText(cursor.getString(cursor.getColumnIndex(Doctor.NOTE)));
	    				// Timing is expected as "H:M-H:M", e.g. "9:30-17:00" gives 9,30 and 17,0.
	    				// A part that is missing or won't parse keeps the remaining defaults.
	    				String timing = cursor.getString(cursor.getColumnIndex(Doctor.TIMING));
		    			// Fields are assigned in order, so a parse that fails partway keeps the
		    			// values already set. For example, "8:15-17" sets 8, 15 and 17, then fails
		    			// on the missing end minutes and leaves endMins as it was. A null timing
		    			// fails at once and keeps all four values.
		    			try{
			    			String[] times = timing.split("-");
			    			String startT = times[0];
			    			String endT = times[1];
			    			String[] startTimes = startT.split(":");
			    			String[] endTimes = endT.split(":");
		    				startHours = Integer.parseInt(startTimes[0]);
		    				startMins = Integer.parseInt(startTimes[1]);
		    				endHours = Integer.parseInt(endTimes[0]);
		    				endMins = Integer.parseInt(endTimes[1]);
		    			}catch(Exception e){
		    				
		    			}
		    			// Both times are written after the try block, so defaults or partly parsed
		    			// values are shown when parsing fails.
		    			startTime.setText(Preferences.getFormattedTime(context, startHours, startMins));
		    			endTime.setText(Preferences.getFormattedTime(context, endHours, endMins));
	    			}
    			}else{
    				projection = new String[] {
	    					BaseColumns._ID,	
	    					Pharmacy.NAME,
	    					Pharmacy.PHONE,
	    					Pharmacy.FAX,
	    					Pharmacy.EMAIL,
	    					Pharmacy.WEBSITE,
	    					Pharmacy.ADDRESS,
	    					Pharmacy.NOTE,
	    			};
	    			selection = BaseColumns._ID + " = ?";
	    			sortOrder = Pharmacy.DEFAULT_SORT_ORDER;
	    			cursor = managedQuery(Pharmacy.CONTENT_URI, projection, selection, new String[] { String.valueOf(id) }, sortOrder);
	    			if(cursor.getCount()>0){
	    				cursor.moveToFirst();
	    				Id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
	    				name.setText(cursor.getString(cursor.getColumnIndex(Pharmacy.NAME)));
	    				phone.setText(cursor.getString(cursor.getColumnIndex(Pharmacy.PHONE)));
	    				fax.setText(cursor.getString(cursor.getColumnIndex(Pharmacy.FAX)));
	    				email.setText(cursor.getString(cursor.getColumnIndex(Pharmacy.EMAIL)));
	    				website.setText(cursor.getString(cursor.getColumnIndex(Pharmacy.WEBSITE)));
	    				address.setText(cursor.getString(cursor.getColumnIndex(Pharmacy.ADDRESS)));
	    				note.setText(cursor.getString(cursor.getColumnIndex(Pharmacy.NOTE)));
	    			}
    			}
    		}

			// Phone, email and website are drawn blue and underlined because tapping them opens
			// the dialer, a mail chooser or a browser.
			phone.setTextColor(Color.BLUE);
			email.setTextColor(Color.BLUE);
			website.setTextColor(Color.BLUE);
			
			phone.setPaintFlags(phone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			email.setPaintFlags(phone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			website.setPaintFlags(phone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			
			icon1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					editContact();
				}
			});
			
			icon2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					deleteContact();
				}
			});
			
			phone.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A blank number is ignored; ACTION_DIAL opens the dialer with the number
					// filled in and does not place the call.
					if(phone.getText().toString().trim().length()>0){
						Intent intent = new Intent(Intent.ACTION_DIAL);
					    intent.setData(Uri.parse("tel:"+phone.getText().toString().trim()));
					    startActivity(intent);
					}
				}
			});
			
			fax.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
			
			email.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The address goes into EXTRA_EMAIL as a one-element array, and the
					// message/rfc822 type limits the chooser to mail apps. If no app can handle
					// it, a toast is shown instead.
					if(email.getText().toString().trim().length()>0){
						Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {email.getText().toString().trim()});
						emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);						
						emailIntent.setType("message/rfc822");
						try {
						    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
						} catch (android.content.ActivityNotFoundException ex) {
						    Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			
			website.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The trimmed text is parsed as a URI and passed to ACTION_VIEW; any exception
					// while starting it becomes a toast.
					if(website.getText().toString().trim().length()>0){
						try{
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(website.getText().toString().trim()));
							startActivity(browserIntent);
						}catch(Exception e){
							Toast.makeText(context, "Couldn't open webpage", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			
			applyDisplayCutouts();
		}else{
			Toast.makeText(context, R.string.invalid_contact, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Pads views so content clears the system bars and cutouts. The header takes the top inset,
	 * the title bar and scroll content take the sides, and the main layout takes the bottom. The
	 * listener is tied to the current header view, so it is attached again after each
	 * setContentView.
	 */
	private void applyDisplayCutouts(){
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.header), (v, windowInsets) -> {
			Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

			v.setPadding(0, insets.top, 0, 0);

			findViewById(R.id.header_title_bar).setPadding(insets.left, 0 , insets.right, 0);
			findViewById(R.id.content_scrollbar).setPadding(insets.left, 0 , insets.right, 0);
			findViewById(R.id.main_layout).setPadding(0, 0, 0, insets.bottom);

			// Return CONSUMED if you don't want the window insets to keep passing
			// down to descendant views.
			return windowInsets;
		});
	}

	/**
	 * Opens the matching add screen and passes Id as a string under _ID, the same form the list
	 * screens use.
	 */
	protected void editContact(){
		if(isDoctor){
			Intent intent = new Intent(getBaseContext(), AddDoctor.class);
			intent.putExtra(BaseColumns._ID, ""+Id);
			startActivity(intent);			
		}else if(isPharmacy){
			Intent intent = new Intent(getBaseContext(), AddPharmacy.class);
			intent.putExtra(BaseColumns._ID, ""+Id);
			startActivity(intent);			
		}
	}
	
	/**
	 * Appends Id to the table URI, deletes that item through the content resolver and closes the
	 * screen, with no confirmation step.
	 */
	protected void deleteContact(){
			if(isDoctor){
				Uri uri = ContentUris.withAppendedId(Doctor.CONTENT_URI, Id);
				getContentResolver().delete(uri, null, null);
				finish();
			}else if(isPharmacy){
				Uri uri = ContentUris.withAppendedId(Pharmacy.CONTENT_URI, Id);
				getContentResolver().delete(uri, null, null);
				finish();
			}
	}

	/**
	 * Rebuilds the screen on every resume, so changes saved in the edit screen appear on return.
	 * The freshly inflated header then needs a new inset pass, so insets are requested after
	 * loadContent has attached its listener.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		loadContent();

		ViewCompat.requestApplyInsets(findViewById(R.id.header));
	}
}
