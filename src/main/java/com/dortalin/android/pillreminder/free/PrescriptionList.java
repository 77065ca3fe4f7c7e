/*
 * Shows the stored prescriptions in a scrolling list and lets the user open, add, edit or delete
 * them. onCreate sets the window up for edge-to-edge drawing, starts an optional banner ad, wires
 * the header buttons and binds a cursor over the intent's data URI to the list. That URI is shared
 * state: the list query, the context-menu intent and the delete all build on it, and it falls back
 * to Prescription.CONTENT_URI when the launching intent carries none. Tapping a row or choosing
 * edit opens AddPrescription with the row id as a String extra, while the add button opens it
 * without one.
 */
package com.dortalin.android.pillreminder.free;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import com.dortalin.android.pillreminder.free.adapter.SimpleCursorAdapterPrescriptionList;
import com.dortalin.android.pillreminder.free.add.AddPrescription;
import com.dortalin.android.pillreminder.free.db.Prescription;

public class PrescriptionList extends AppCompatActivity {
	/**
	 * "_id" is included because Android's CursorAdapter needs a column with that name for row ids;
	 * PATIENT_NAME is projected but is not among the columns bound to row views below.
	 */
	private static final String[] PROJECTION = new String[] {
			"_id",
			Prescription.PRESCRIPTION_NAME, 
			Prescription.MEDICINE_TYPE,
			Prescription.PATIENT_NAME
	};
	
	private ListView listView;
	Context context;
	private SimpleCursorAdapter adapter;
	Button addButton;
	AdView mAdView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window setup runs before super.onCreate and setContentView; an exception from EdgeToEdge
		// is ignored so the activity still opens without it.
		try { EdgeToEdge.enable(this); } catch (Exception ignored) {}
		// Passing false asks for light-coloured status and navigation bar icons, which suit a dark
		// bar background.
		WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
				.setAppearanceLightStatusBars(false);
		WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
				.setAppearanceLightNavigationBars(false);
		// Nav bar contrast enforcement is API 29+
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			getWindow().setNavigationBarContrastEnforced(false);
		}
		// Let the content extend into the display cutout on the short edges (API 28+)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode =
					WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		
		// The initialization callback does nothing, and the ad request below is issued without
		// waiting for it.
		MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
		    @Override
		    public void onInitializationComplete(InitializationStatus initializationStatus) {
		    }
		});
		
		try{
			mAdView = findViewById(R.id.adView);
			// The banner starts hidden and becomes visible only once an ad has loaded, so no empty
			// ad area shows. Any exception in this block only prints a stack trace, and the rest
			// of onCreate still runs.
			mAdView.setVisibility(View.GONE);
	        
	        // Set the adListener
	        mAdView.setAdListener(new AdListener() {
	            @Override
	            public void onAdLoaded() {
	            	mAdView.setVisibility(View.VISIBLE);
	            }

	            public void onAdFailedToLoad(int errorCode) {
	            	mAdView.setVisibility(View.GONE);
	            }
	        });
	        
	        // Create an ad request.
	        AdRequest adRequest = new AdRequest.Builder().build();

	        // Start loading the ad in the background.
	        mAdView.loadAd(adRequest);
	   }catch (Exception e) {
			e.printStackTrace();
	   }
		
		final TextView tv = findViewById(R.id.title);
		Utils.setTitleFont(tv, getBaseContext());
		tv.setText(R.string.prescription);
        
		// The base context is kept in a field because the add button's click handler and the
		// divider sizing both use it.
		context = getBaseContext();
		final Intent intent = getIntent();
		// Without a data URI the query and the context-menu URIs below would have no base, so
		// launches without data fall back to the prescription table.
		if (intent.getData() == null) {
            intent.setData(Prescription.CONTENT_URI);
        }

		final Button backButton = findViewById(R.id.back);
		backButton.setBackgroundResource(R.drawable.back_bg);
        backButton.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View arg0) {
        		PrescriptionList.this.finish();
        	}
        });

        // The header's first icon slot is not used on this screen; the second slot becomes the add
        // button.
        Button icon1 = findViewById(R.id.icon1);
        icon1.setVisibility(View.GONE);
        addButton = findViewById(R.id.icon2);
        addButton.setBackgroundResource(R.drawable.add_bg);
        addButton.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View arg0) {        		
        		final Intent intent = new Intent(context, AddPrescription.class);
        		// Unlike row taps and the edit action, no "_id" extra is set here; only the
        		// contact type, CONTACT_TYPE_DOCTOR, is passed.
        		intent.putExtra(Utils.CONTACT_TYPE, Utils.CONTACT_TYPE_DOCTOR);
        		startActivity(intent);
        	}
        });
        listView = findViewById(android.R.id.list);
        // Long-pressing a row calls this activity's onCreateContextMenu.
        listView.setOnCreateContextMenuListener(this);
        
        // Only the prescription name and medicine type are shown, in text1 and text2, in the
        // provider's default sort order.
        final Cursor cursor = managedQuery(getIntent().getData(), PROJECTION, null, null, Prescription.DEFAULT_SORT_ORDER);
        String[] dataColumns = { Prescription.PRESCRIPTION_NAME, Prescription.MEDICINE_TYPE};
        int[] viewIDs = { android.R.id.text1, android.R.id.text2 };
        adapter = new SimpleCursorAdapterPrescriptionList(this, R.layout.list, cursor, dataColumns, viewIDs);                
        // A transparent divider of 8 dp turns the divider into plain spacing between rows; at
        // density 2.0 it is (int)(8 * 2.0 + 0.5) = 16 px.
        ColorDrawable divider = new ColorDrawable(getResources().getColor(android.R.color.transparent));
        listView.setDivider(divider); 
        listView.setDividerHeight(Utils.getPixelsFromDips(8, context));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {            	
            	Intent intent = new Intent(getBaseContext(), AddPrescription.class);
            	intent.putExtra("_id", ""+id);
            	startActivity(intent);
            }
        });

        // This must run after setContentView, because the listener looks up header and layout
        // views by id.
        applyDisplayCutouts();
	}

	private void applyDisplayCutouts() {
		final View header = findViewById(R.id.header);
		// The top inset pads the header, the left and right insets pad the title bar and content,
		// and the bottom inset pads the list layout so the last rows clear the navigation bar. The
		// insets are returned unchanged.
		ViewCompat.setOnApplyWindowInsetsListener(header, (v, insets) -> {
			Insets sb = insets.getInsets(
					WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
			v.setPadding(0, sb.top, 0, 0);
			findViewById(R.id.header_title_bar).setPadding(sb.left, 0, sb.right, 0);
			findViewById(R.id.content).setPadding(sb.left, 0, sb.right, 0);
			findViewById(R.id.list_layout).setPadding(0, 0, 0, sb.bottom);
			return insets;
		});
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		final AdapterView.AdapterContextMenuInfo info;
		// Only adapter-backed menu info carries the row position and id; for any other kind the
		// method returns before inflating, so the menu stays empty.
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}
		// A cursor adapter's item is its cursor moved to that row, so the header title is read
		// from the long-pressed prescription.
		Cursor cursor = (Cursor)listView.getAdapter().getItem(info.position);
		if (cursor == null) return;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_context_menu, menu);
		menu.setHeaderTitle(cursor.getString(cursor.getColumnIndex(Prescription.PRESCRIPTION_NAME)));
		// The row URI is the list URI with the id appended. Registering it with
		// CATEGORY_ALTERNATIVE adds menu entries for activities that declare alternative actions
		// on that URI.
		final Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(), Integer.toString((int) info.id)));
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,new ComponentName(this, PrescriptionList.class), null, intent, 0, null);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}		
		// The same row URI shape is used here, e.g. the list URI with "/7" appended for id 7.
		Uri prescriptionUri = ContentUris.withAppendedId(getIntent().getData(), info.id);		
		switch (item.getItemId()) {
			case R.id.context_delete:
					// The row is removed through the content resolver; no confirmation is asked.
					getContentResolver().delete(prescriptionUri, null, null);
					return true;
			case R.id.context_edit:
				Intent intent = new Intent(getBaseContext(), AddPrescription.class);
            	intent.putExtra("_id", ""+info.id);
            	startActivity(intent);
            	return true;
		}
		// Items other than delete and edit get the default handling.
		return super.onContextItemSelected(item);
	}
}
