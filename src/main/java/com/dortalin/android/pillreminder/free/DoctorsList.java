/*
 * Lists every doctor from the content provider in the doctor table's default sort order, showing
 * name and speciality for each row. The intent's data URI, set to the doctor table when absent,
 * drives both the list query and the item URIs built for the context menu. A tap opens ContactView
 * with the doctor type and the row id as a string, and the add button opens AddDoctor. A long
 * press offers edit and delete. The cursor comes from managedQuery, so the activity owns its
 * lifecycle.
 */
package com.dortalin.android.pillreminder.free;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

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
import com.dortalin.android.pillreminder.free.adapter.SimpleCursorAdapterDoctorList;
import com.dortalin.android.pillreminder.free.add.AddDoctor;
import com.dortalin.android.pillreminder.free.db.Doctor;

public class DoctorsList extends AppCompatActivity{	
	/**
	 * _ID is included because cursor adapters require it, and it becomes the row id passed to the
	 * click and context-menu handlers.
	 */
	private static final String[] PROJECTION = new String[] {
		BaseColumns._ID,
		Doctor.NAME,
		Doctor.SPECIALITY,
	};
	private SimpleCursorAdapter adapter;
	private ListView listView;
	Button addButton;
	Context context;
	AdView mAdView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			EdgeToEdge.enable(DoctorsList.this);
		} catch (Exception e) { }
		WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false); // Light status bar icons.
		WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(false); // Light navigation bar icons.

		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.Q)
			getWindow().setNavigationBarContrastEnforced(false);
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.P)
			getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

		super.onCreate(savedInstanceState);

		setContentView(R.layout.list);

		MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		// The ad stays hidden until one loads; setup errors are printed and do not stop the list
		// from being built.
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

		TextView title = findViewById(R.id.title);
		Utils.setTitleFont(title, getBaseContext());
   		title.setText(R.string.doctors);
   		// The base context is kept for the add button's intent and for the dp-to-pixel conversion.
   		context = getBaseContext();

	   	Intent intent = getIntent();
		// The data URI defaults to the doctor table; the query and the context-menu URIs below
		// read it back from the intent.
		if(intent.getData()==null)
			intent.setData(Doctor.CONTENT_URI);
	   
	   	Button back = findViewById(R.id.back);
	   	back.setBackgroundResource(R.drawable.back_bg);
	   	
	   	back.setOnClickListener(new View.OnClickListener() {
	   		public void onClick(View v) {
	   			finish();
			}
		});
	   	
	   	// The shared list header is reused: the left icon is hidden and the right one becomes the
	   	// add button, which opens AddDoctor with the doctor contact type.
	   	Button icon1 = findViewById(R.id.icon1);
	   	icon1.setVisibility(View.GONE);
	   	addButton = findViewById(R.id.icon2);
	   	addButton.setBackgroundResource(R.drawable.add_bg);
	   	
	   	addButton.setOnClickListener(new View.OnClickListener() {
	   		public void onClick(View v) {
					Intent intent = new Intent(context,AddDoctor.class);
					intent.putExtra(Utils.CONTACT_TYPE, Utils.CONTACT_TYPE_DOCTOR);
					startActivity(intent);
				}
		});
	    
	   	listView = findViewById(android.R.id.list);
		// Registering the activity makes a long press on a row call onCreateContextMenu.
		listView.setOnCreateContextMenuListener(this);
	    
		Cursor cursor = managedQuery(getIntent().getData(), PROJECTION, null, null, Doctor.DEFAULT_SORT_ORDER);
		String[] dataColumns = { Doctor.NAME, Doctor.SPECIALITY } ;
		int[] viewIDs = { android.R.id.text1, android.R.id.text2 };		
		// The adapter maps NAME to text1 and SPECIALITY to text2.
		adapter = new SimpleCursorAdapterDoctorList(this, R.layout.list, cursor, dataColumns, viewIDs);
		ColorDrawable divider = new ColorDrawable(getResources().getColor(android.R.color.transparent));
		listView.setDivider(divider);
		// The transparent divider gives an 8 dp gap between rows, converted by
		// Utils.getPixelsFromDips.
		listView.setDividerHeight(Utils.getPixelsFromDips(8, context));
		
		listView.setAdapter(adapter);
		// With a cursor adapter, the id argument is the row's _ID, which is sent as a string in
		// the form ContactView reads it.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getBaseContext(), ContactView.class);
				intent.putExtra(Utils.CONTACT_TYPE, Utils.CONTACT_TYPE_DOCTOR);
				intent.putExtra(BaseColumns._ID, ""+id);
				startActivity(intent);
			}
		});

		applyDisplayCutouts();
	}

	/**
	 * Handles insets the same way as the contact screen: it pads the header top, the sides of the
	 * title bar and content, and the bottom of the list layout.
	 */
	private void applyDisplayCutouts(){
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.header), (v, windowInsets) -> {
			Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

			v.setPadding(0, insets.top, 0, 0);

			findViewById(R.id.header_title_bar).setPadding(insets.left, 0 , insets.right, 0);
			findViewById(R.id.content).setPadding(insets.left, 0 , insets.right, 0);
			findViewById(R.id.list_layout).setPadding(0, 0, 0, insets.bottom);

			// Return CONSUMED if you don't want the window insets to keep passing
			// down to descendant views.
			return windowInsets;
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// A menu opened from anything other than an adapter item gets no entries.
		AdapterView.AdapterContextMenuInfo info;
		try {
			 info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}
		
		// The adapter returns its cursor moved to the pressed row, so the doctor's name can be
		// read for the menu header.
		Cursor cursor = (Cursor) listView.getAdapter().getItem(info.position);
		if (cursor == null) {
			return;
		}
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_context_menu, menu);
		menu.setHeaderTitle(cursor.getString(cursor.getColumnIndex(Doctor.NAME)));
		    
		// Add alternative actions registered for this item's URI
		Intent contextMenuIntent = new Intent(null, Uri.withAppendedPath(getIntent().getData(), Integer.toString((int) info.id)));
		contextMenuIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this, DoctorsList.class), null, contextMenuIntent, 0, null);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			 info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}
		Uri uri = ContentUris.withAppendedId(getIntent().getData(), info.id);

		// Edit opens AddDoctor with the row id as a string. Delete removes the item URI through
		// the content resolver and stays on the list. Any other item goes to the superclass.
		switch (item.getItemId()) {
		case R.id.context_edit:
			Intent intent = new Intent(getBaseContext(), AddDoctor.class);
			intent.putExtra(BaseColumns._ID, ""+info.id);
			startActivity(intent);
			return true;
		case R.id.context_delete:
			getContentResolver().delete(uri, null, null);
			return true;
		}
		return super.onContextItemSelected(item);
	}
}
