/*
 * Lists the stored vital readings from a content provider and lets the user add, open, edit or
 * delete them. onCreate sets up the edge-to-edge window before calling super.onCreate, then
 * inflates the layout and loads a banner ad that stays hidden until one arrives. It also fills in
 * the intent's data URI if none was given and binds a cursor over that URI to the list. Row taps
 * and the "edit" context item open AddVital with the row id as a string extra "_id". "Delete"
 * removes the row through the content resolver. Both context-menu handlers build the row URI from
 * getIntent().getData(), so they depend on onCreate having set it.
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
import com.dortalin.android.pillreminder.free.adapter.SimpleCursorAdapterVitalList;
import com.dortalin.android.pillreminder.free.add.AddVital;
import com.dortalin.android.pillreminder.free.db.Vital;

public class VitalsList extends AppCompatActivity {
	
	/**
	 * Cursor adapters need the "_id" column; of the rest, only DATE and PART_OF_DAY are bound to
	 * views below.
	 */
	private static final String[] PROJECTION = new String[] {
		"_id",
		Vital.DATE,
		Vital.PART_OF_DAY,
		Vital.PATIENT_NAME,
		Vital.CREATED_DATE
	};
	
	Button addButton;
	private ListView listView;
	private SimpleCursorAdapter adapter;
	Context context;
	AdView mAdView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// If enabling edge-to-edge throws, the exception is ignored and the screen still opens.
		try {
			EdgeToEdge.enable(this);
		} catch(Exception e){}
		// Passing false asks for light-coloured status and navigation bar icons, suited to a dark
		// background behind the bars.
		WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
		WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			getWindow().setNavigationBarContrastEnforced(false);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// Short-edges mode lets content draw into the cutout area; applyDisplayCutouts then
			// pads the views back out of it.
			getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.list);
		// The initialization callback is empty, so the ad request below does not wait for it.
		MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {}
		});
		// A missing ad view or a failing load only prints a stack trace; the rest of onCreate
		// still runs.
		try {
			mAdView = findViewById(R.id.adView);
			// The ad starts hidden, and only onAdLoaded makes it visible, so a failed load never
			// leaves an empty gap.
			mAdView.setVisibility(View.GONE);
			mAdView.setAdListener(new AdListener(){
				@Override
				public void onAdLoaded(){
					mAdView.setVisibility(View.VISIBLE);
				}
				public void onAdFailedToLoad(int errorCode){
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
		title.setText(R.string.vitals);
		context = getBaseContext();
		final Intent intent = getIntent();
		// A launch without a data URI falls back to the vitals table; the query and the
		// context-menu row URIs all derive from this value.
		if (intent.getData() == null) {
			intent.setData(Vital.CONTENT_URI);
		}
		Button back = findViewById(R.id.back);
		back.setBackgroundResource(R.drawable.back_bg);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Button icon1 = findViewById(R.id.icon1);
		icon1.setVisibility(View.GONE);
		
		addButton = findViewById(R.id.icon2);
		addButton.setBackgroundResource(R.drawable.add_bg);
		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(context, AddVital.class);
				startActivity(i);
			}
		});
		
		listView = findViewById(android.R.id.list);
		listView.setOnCreateContextMenuListener(this);
		final Uri data = getIntent().getData();
		// managedQuery hands the cursor's lifecycle to the activity, which is why it is never
		// closed here.
		final Cursor cursor = managedQuery(data, PROJECTION, null, null, Vital.DEFAULT_SORT_ORDER);
		String[] bindString = new String[] {Vital.DATE, Vital.PART_OF_DAY};
		// Paired by index with bindString: DATE fills text1 and PART_OF_DAY fills text2.
		int[] bindId = new int[] {android.R.id.text1, android.R.id.text2};
		adapter = new SimpleCursorAdapterVitalList(this, R.layout.list, cursor, bindString, bindId);
		// A transparent divider 8 dp high leaves an empty gap between rows rather than a drawn
		// line.
		ColorDrawable transparentColorDrawable = new ColorDrawable(getResources().getColor(android.R.color.transparent));
		listView.setDivider(transparentColorDrawable);
		listView.setDividerHeight(Utils.getPixelsFromDips(8, context));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				Intent i = new Intent(getBaseContext(), AddVital.class);
				// The row id is passed as a decimal string, e.g. id 12 becomes "12".
				i.putExtra("_id", "" +id);
				startActivity(i);
			}
			
		});
		applyDisplayCutouts();
	}
	
	/**
	 * Applies the system-bar and cutout insets: the top goes to the header, left and right go to
	 * the title bar and content, and the bottom goes to the list layout. The insets are returned
	 * unchanged, so they stay available to other views.
	 */
	private void applyDisplayCutouts() {
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.header), (v, insets) -> {
			Insets innerPadding = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
			v.setPadding(0, innerPadding.top, 0, 0);
			findViewById(R.id.header_title_bar).setPadding(innerPadding.left, 0 , innerPadding.right, 0);findViewById(R.id.content).setPadding(innerPadding.left, 0, innerPadding.right, 0);
			findViewById(R.id.list_layout).setPadding(0,0, 0, innerPadding.bottom);
			return insets;
		});
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;

		try {
			// Only adapter-view menus carry a row position; any other menu info gets no context
			// menu.
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}
		// A null item means there is no cursor row at that position, so no menu is shown.
		Cursor cursor = (Cursor) listView.getAdapter().getItem(info.position);
		if (cursor == null) {
			return;
		}
		getMenuInflater().inflate(R.menu.list_context_menu, menu);
		// Appends the row id to the list URI, e.g. id 12 gives "<data URI>/12".
		Uri uri = Uri.withAppendedPath(getIntent().getData(), Integer.toString((int) info.id));
		Intent intent = new Intent(null, uri);
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		// Adds an entry for each activity that offers CATEGORY_ALTERNATIVE actions on this row
		// URI, next to the inflated items.
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this, VitalsList.class), null,
			intent, 0, null);

	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;

		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}
		Uri vitalUri = ContentUris.withAppendedId(getIntent().getData(), info.id);
		switch (item.getItemId()) {
			case R.id.context_edit:
				Intent i = new Intent(getBaseContext(), AddVital.class);
				// Uses the same "_id" string extra as a row tap, so AddVital opens the same row
				// either way.
				i.putExtra("_id", "" +info.id);
				startActivity(i);
				return true;
			case R.id.context_delete:
				getContentResolver().delete(vitalUri, null, null);
				return true;
		}
		// Items not handled here, including the alternative intents, fall through to the default
		// handling.
		return super.onContextItemSelected(item);
	}
	
}
