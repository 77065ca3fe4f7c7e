/*
 * Home screen activity that either forwards reminder-notification extras to NotificationScreen or
 * shows today's medication reminders and a grid of navigation buttons. When Preferences holds a
 * password, init first shows a blocking password dialog, and loadContent runs only after the right
 * password is entered. The flags isPasswordDialogVisible and isIncorrectPassword are shared by
 * init, the dialog callbacks and onResume so that dialogs are not stacked and content waits for
 * unlocking. Ad consent, banner and interstitial setup, and the notification permission prompt
 * start from loadContent, and per-instance flags keep the one-time steps from repeating on later
 * resumes.
 */
package com.dortalin.android.pillreminder.free;

import static android.Manifest.permission.POST_NOTIFICATIONS;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.dortalin.android.pillreminder.free.add.AddPrescription;
import com.dortalin.android.pillreminder.free.db.Appointments;
import com.dortalin.android.pillreminder.free.db.DateSerializer;
import com.dortalin.android.pillreminder.free.db.Prescription;
import com.dortalin.android.pillreminder.free.db.PrescriptionReminder;

import java.util.concurrent.atomic.AtomicBoolean;

/****
 * 
 * Main/Home Screen with icons to go any page
 * List todays medical alerts here
 *
 ****/
public class Main extends AppCompatActivity {
	
	/**
	 * Assigned in loadContent, so they stay null while the password dialog is up.
	 */
	Button prescription,medlog,patients,pharmacies,doctors,appointments,settings,vitals, notes,export;
		
	TextView day, monthYear, weekDay;
	
	ListView todayDueListView;
	
	LinearLayout noDueLayout;
	
	Context context;
	
	AlertDialog.Builder builder;
	
	/**
	 * Set after a failed attempt so the next init shows the incorrect-password message and the
	 * hint toast; cleared on success and in the onResume fallback.
	 */
	boolean isIncorrectPassword = false;
	
	/**
	 * Built in init and referenced by its key listener and OK handler, so only one dialog should
	 * exist at a time.
	 */
	Dialog passwordDialog;
	EditText passwordText;
	
	/**
	 * True from show until OK is pressed; onResume skips loadContent while it is set, and init
	 * will not build a second dialog.
	 */
	boolean isPasswordDialogVisible = false;

	/**
	 * getAndSet lets initializeMobileAdsSdk run its body at most once per instance, although both
	 * the consent callback and the direct check in requestConsentForm can reach it.
	 */
	private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

	private ConsentInformation consentInformation;

	/**
	 * Request code passed when opening the app's system settings page.
	 */
	private static final int REQUEST_PERMISSION_SETTING_1 = 101;
	/**
	 * Request code matched in onRequestPermissionsResult.
	 */
	private static final int NOTIFICATION_PERMISSION_CONSTANT = 100;
	/**
	 * Limits the permission check to once per instance, even though loadContent runs on every
	 * resume.
	 */
	boolean isNotificationPermissionCheck = false;


	/**
	 * Home visits counted by HomeScreenVisitCounter before an interstitial is shown or loaded and
	 * the count reset.
	 */
	private static final int VISIT_LIMIT_FOR_FULL_SCREEN_ADS = 8;
	/**
	 * Makes requestConsentForm send the consent update request only on its first call in this
	 * instance.
	 */
	boolean isConsentFormShown = false;
	
	@Override

	public void onCreate(Bundle savedInstanceState) {
	    // Any failure here is swallowed so startup goes on with the default window layout.
	    try {
            EdgeToEdge.enable(this);
        }catch (Exception e){}
	
        
		// Passing false asks for light bar icons, which suit dark bar backgrounds.
		WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
		WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(false);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
			getWindow().setNavigationBarContrastEnforced(false);
		}
		// Lets the window draw into a display cutout on the short edges; applyDisplayCutouts pads
		// the views to match.
		if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.P){
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}
	    
	    super.onCreate(savedInstanceState);
	    	    
		Intent intent = getIntent();

		// A launch from a reminder notification carries these extras: they are copied to
		// NotificationScreen and removed from this intent so a later getIntent in this instance
		// does not forward them again. finish does not return, so the layout and init below still
		// run.
		if(intent.hasExtra(Utils.MEDLOG_IDS) || intent.hasExtra(Utils.APPOINTMENT_IDS)) {
			Intent notification = new Intent(this, NotificationScreen.class);
			if(intent.hasExtra(Utils.MEDLOG_IDS)) {
				notification.putExtra(Utils.MEDLOG_IDS, intent.getStringExtra(Utils.MEDLOG_IDS));
			}
			if(intent.hasExtra(Utils.APPOINTMENT_IDS)) {
				notification.putExtra(Utils.APPOINTMENT_IDS, intent.getStringExtra(Utils.APPOINTMENT_IDS));
			}
			intent.removeExtra(Utils.MEDLOG_IDS);
			intent.removeExtra(Utils.APPOINTMENT_IDS);
			startActivity(notification);
			finish();
		}
		
		setContentView(R.layout.activity_home);
	
		
		init();
	}
	
	
	/***
	 * 
	 * Home Page Init 
	 * Show Screen with password if enabled else Load HOme Page Content directly
	 */
	void init(){
		// Saved for the dialogs, the toast and the row inflation in updateListViewAlerts.
		context = this;
		
		String password = Preferences.getPassword(getBaseContext());
		
		// No stored password means no lock, so content and alarms are set up at once.
		if(password == null){
			loadContent();
			setAlarm();
		}else{
			if(! isPasswordDialogVisible){
				passwordDialog = new Dialog(context, R.style.FullHeightDialog);
				passwordDialog.setContentView(R.layout.password_dialog);
				// Not cancelable, so back is handled only by the key listener below, which closes
				// the whole activity.
				passwordDialog.setCancelable(false);
							
				TextView title = passwordDialog.findViewById(R.id.title);
				title.setText(R.string.security);
				
				TextView message = passwordDialog.findViewById(R.id.tvmessagedialogtext);				
				passwordText = passwordDialog.findViewById(R.id.passwordtext);
				Button ok = passwordDialog.findViewById(R.id.bmessageDialogYes);
				
				if(isIncorrectPassword){
					message.setText(R.string.incorrect_password);
				}else{
					message.setText(R.string.enter_password);
				}
				
		        passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		        
		        passwordDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){

					@Override
					public boolean onKey(DialogInterface dialog, int key, KeyEvent event) {
						if(key == KeyEvent.KEYCODE_BACK){
							if(isPasswordDialogVisible){
								passwordDialog.dismiss();
							}
							finish();
						}
						return false;
					}
		        	
		        });
		        
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The stored password is read again on each press. On a mismatch the
						// dialog is dismissed, the visible flag cleared and init called again,
						// which builds a fresh dialog showing the incorrect message and hint.
						if(passwordText.getText().toString().equals(Preferences.getPassword(getBaseContext()))){
							passwordDialog.dismiss();
							loadContent();
							isIncorrectPassword = false;
							isPasswordDialogVisible = false;
							
							setAlarm();
						}else{
							passwordDialog.dismiss();
							isIncorrectPassword = true;
							isPasswordDialogVisible = false;
							init();
						}
					}
				});
				passwordDialog.show();
				// Set only after show; onResume, which follows onCreate, then sees it and leaves
				// the content unloaded.
				isPasswordDialogVisible = true;
				
				// The hint toast appears only after a failed attempt and only for a non-empty
				// hint.
				if(isIncorrectPassword){
					String hint = Preferences.getPasswordHint(context);
					
					if(hint != null && hint.length() > 0){
						Toast.makeText(context, getResources().getString(R.string.hint)+" : "+hint, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	protected void setAlarm() {
		// Called only after the content has loaded, from either branch of init.
		Utils.setAlarm(context);	
	}

	
	/*****
	 * My application content
	 * Showing todays reminders and other options 
	 */
	void loadContent(){

		// Runs first; it also hides the banner until an ad arrives.
		requestConsentForm();

		Utils.setTitleFont((TextView)findViewById(R.id.title), getBaseContext());
		day = findViewById(R.id.date);
		monthYear = findViewById(R.id.month_year);
		weekDay = findViewById(R.id.week_day);

		noDueLayout = findViewById(R.id.ll_empty);
		noDueLayout.setSelected(true);
		
		// The no-argument DateSerializer is used here as the current moment for the date header.
		DateSerializer current = new DateSerializer();
		
		day.setText(""+current.getDay());
		monthYear.setText(Utils.getMonthShortName(current.getMonth(), getBaseContext())+" "+current.getYear());
		weekDay.setText(""+current.getDayOfWeek());
				
		// Given the pro background and then hidden further down.
		Button upgrade = findViewById(R.id.icon1);
		upgrade.setBackgroundResource(R.drawable.pro_button);
		
		settings = findViewById(R.id.icon2);
		prescription = findViewById(R.id.btn_prescription);
		medlog = findViewById(R.id.btn_medlog);
		patients = findViewById(R.id.btn_patients);
		pharmacies = findViewById(R.id.btn_pharmacies);
		doctors = findViewById(R.id.btn_doctors);
		appointments = findViewById(R.id.btn_appointments);
		vitals = findViewById(R.id.btn_vital);
		notes = findViewById(R.id.btn_notes);
		export = findViewById(R.id.btn_export);
		
		// Runs on every loadContent, so the list is rebuilt on each resume.
		updateListViewAlerts();
		
		settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getBaseContext() , Preferences.class));	
			}
		});
		
		prescription.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getBaseContext() , PrescriptionList.class));
			}
		});
		
		medlog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getBaseContext() , MedLogTab.class));
			}
		});
		patients.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getBaseContext() , PatientsList.class));
			}
		});
		pharmacies.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getBaseContext() , PharmaciesList.class));
			}
		});
		doctors.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getBaseContext() , DoctorsList.class));
			}
		});
		appointments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getBaseContext() , AppointmentsList.class));
			}
		});
		vitals.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getBaseContext() , VitalsList.class));
			}
		});
		notes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getBaseContext() , NotesList.class));
			}
		});
		export.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getBaseContext() , Export.class));
			}
		});

		// The upgrade button stays hidden in this screen.
		upgrade.setVisibility(View.GONE);
		
		checkNotificationPermissions();

		applyDisplayCutouts();
	}

	/**
	 * The insets listener combines system bars and the display cutout. The header gets the top
	 * inset, the title bar, top content and scroll area get the side insets, and the main layout
	 * gets the bottom one. With a 24 px status bar and a 48 px navigation bar, the header gets top
	 * padding 24 and main_layout bottom padding 48.
	 */
	private void applyDisplayCutouts() {
		View header = findViewById(R.id.header);

		ViewCompat.setOnApplyWindowInsetsListener(header, (v, insets) -> {
			Insets barInsets = insets.getInsets(
					WindowInsetsCompat.Type.systemBars() |
							WindowInsetsCompat.Type.displayCutout());

			// Pad the header and the content views so nothing sits under the system bars or cutout
			v.setPadding(0, barInsets.top, 0, 0);

			findViewById(R.id.header_title_bar).setPadding(barInsets.left, 0, barInsets.right, 0);

			findViewById(R.id.top_content).setPadding(barInsets.left, 0, barInsets.right, 0);

			findViewById(R.id.content_scrollbar).setPadding(barInsets.left, 0, barInsets.right, 0);

			findViewById(R.id.main_layout).setPadding(0, 0, 0, barInsets.bottom);

			// Insets are returned unconsumed, so child views still receive them.
			return insets;
		});
	}

	/****
	 * Update listview day items to UI
	 */
	void updateListViewAlerts(){
		// Projection for the reminder query; the loop reads the reminder time, prescription id and
		// dosage.
		String[] from = new String[]{"_id" ,PrescriptionReminder.PRESCRIPTION_ID, PrescriptionReminder.NEXT_REMINDER, PrescriptionReminder.DOSAGE};
    	     	
    	DateSerializer current = new DateSerializer();    	
    	// Bounds of today, from 00:00 to 23:59.
    	DateSerializer todayMin = new DateSerializer(current.getYear(),current.getMonth(),current.getDay(), 0,0);
    	DateSerializer todayMax = new DateSerializer(current.getYear(),current.getMonth(),current.getDay(), 23,59);

    	// The lower bound is now, not midnight, so only reminders still ahead today are listed: at
    	// 14:30 a 09:00 reminder is left out and a 20:00 one is shown.
    	String where = PrescriptionReminder.NEXT_REMINDER+" >= "+current.getSerializedDate()+ " AND " + PrescriptionReminder.NEXT_REMINDER+" <= "+todayMax.getSerializedDate();
    	// managedQuery ties the cursor to the activity lifecycle.
    	Cursor c = managedQuery(PrescriptionReminder.CONTENT_URI, from, where, null, PrescriptionReminder.DEFAULT_SORT_ORDER);
    	
    	boolean isDueEmpty = true;
		
    	final LinearLayout empty = findViewById(R.id.ll_empty);

    	// The empty placeholder opens AddPrescription when tapped.
    	empty.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(getBaseContext() , AddPrescription.class));
		}
	});

    	
        LinearLayout list = findViewById(R.id.lv_list_layout);
        
        // Clears rows from the previous call so repeated resumes do not duplicate entries.
        list.removeAllViews();
        
        String[] allFrom = new String[]{"_id", Prescription.PRESCRIPTION_NAME, Prescription.PATIENT_ID, Prescription.PATIENT_NAME, Prescription.MEDICINE_TYPE, Prescription.END_DATE};
    	
        // The cursor advances by hand, so every path through the loop body, the skip included,
        // must call moveToNext exactly once.
        c.moveToFirst();
		int count = c.getCount();
		for( int i=0;i< count ;i++)
		{
			long dueDate = c.getLong(c.getColumnIndex(PrescriptionReminder.NEXT_REMINDER));
			DateSerializer ds = new DateSerializer(dueDate);
			
			long prescriptionId = c.getLong(c.getColumnIndex(PrescriptionReminder.PRESCRIPTION_ID));
			int dosage = c.getInt(c.getColumnIndex(PrescriptionReminder.DOSAGE));
			
        	String prescriptionWhere = "_id = "+prescriptionId;
        	// One extra query per reminder to fetch its prescription row.
        	Cursor prescriptionCursor = managedQuery(Prescription.CONTENT_URI, allFrom, prescriptionWhere, null, Prescription.DEFAULT_SORT_ORDER);
        	
        	// A reminder whose prescription row is gone is skipped, as AlarmReceiver does.
        	if(!prescriptionCursor.moveToFirst()){
        		c.moveToNext();
        		continue;
        	}
        	long endDateMilis = prescriptionCursor.getLong(prescriptionCursor.getColumnIndex(Prescription.END_DATE));
        	DateSerializer endDate = new DateSerializer(endDateMilis);
        	// The prescription's end date is combined with the reminder's time of day so the
        	// comparison below is on the same clock time.
        	DateSerializer over = new DateSerializer(endDate.getYear(), endDate.getMonth(), endDate.getDay(), ds.getHours(), ds.getMinutes());
        	
        	// A reminder is listed only if its prescription ends today or later. With an end date
        	// of yesterday, over is yesterday at the dose time, which is below todayMin, so the
        	// row is skipped.
        	if(todayMin.getSerializedDate() <= over.getSerializedDate()){ 				 
				 String prescriptionName = prescriptionCursor.getString(prescriptionCursor.getColumnIndex(Prescription.PRESCRIPTION_NAME));				
				 String patient = prescriptionCursor.getString(prescriptionCursor.getColumnIndex(Prescription.PATIENT_NAME));
				 String med = prescriptionCursor.getString(prescriptionCursor.getColumnIndex(Prescription.MEDICINE_TYPE));
				 
				 // Any listed row hides the empty placeholder after the loop.
				 isDueEmpty = false;
					
					// One inflated row per listed reminder, added straight to the linear layout
					// rather than through an adapter.
					final RelativeLayout layout = (RelativeLayout) RelativeLayout.inflate(context, R.layout.reminder_list_item, null);
					list.addView(layout);
					
					TextView timeText = layout.findViewById(R.id.time);
					TextView prescriptionText = layout.findViewById(R.id.prescription);
					TextView patientText = layout.findViewById(R.id.patient);
					
					String time = Preferences.getFormattedTime(context, ds.getHours(), ds.getMinutes());
					
					timeText.setText(time);
					prescriptionText.setText(prescriptionName);
					patientText.setText("Patient : "+patient+", "+med+" - "+dosage);
        	}
        	 
			c.moveToNext(); 
		 }

		// bringToFront keeps the placeholder above sibling views when there is nothing to list.
		if(isDueEmpty){
    		empty.setVisibility(View.VISIBLE);
    		empty.bringToFront();
		}else{
    		empty.setVisibility(View.GONE);
		}

		String[] appointFrom = new String[]{"_id"};
		// Unlike the reminder query, appointments are counted over the whole day, from midnight to
		// 23:59.
		String whereClause = Appointments.REMINDER+" >= "+todayMin.getSerializedDate()+ " AND " + Appointments.REMINDER+" <= "+todayMax.getSerializedDate();

		final TextView tv = findViewById(R.id.appointment_count);
		Cursor cursor = managedQuery(Appointments.CONTENT_URI, appointFrom, whereClause, null, Appointments.DEFAULT_SORT_ORDER);
		int cnt = cursor.getCount();
    	// The badge is shown only for a positive count.
    	if(cnt > 0) {
			tv.setText("" + cnt);
			tv.setVisibility(View.VISIBLE);
		}else{
			tv.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		try{
			// Skipped while the password dialog is open, so locked content and ads stay hidden
			// until unlocking.
			if(! isPasswordDialogVisible) {
				loadContent();
				handleFullScreenAdLogic();
			}
				
		}catch(Exception e){
			// If loading fails, the flag is cleared and init runs again, which shows a fresh
			// password prompt or loads directly when no password exists.
			isIncorrectPassword = false;
			init();
		}
	}

	private void handleFullScreenAdLogic() {
		// increaseVisit returns the updated count. On reaching 8 the counter is reset, then a
		// ready interstitial is shown, or one is loaded for the next time the limit is reached.
		int visitCount = HomeScreenVisitCounter.increaseVisit(this);

		if(visitCount >= VISIT_LIMIT_FOR_FULL_SCREEN_ADS) {
			HomeScreenVisitCounter.resetVisits(this);

			if(InterstitialAdManager.isLoaded()) {
				InterstitialAdManager.showAd(this);
			}else{
				InterstitialAdManager.loadAd(this);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls see it.
		setIntent(intent);
		// A tap on the notification while Main is alive forwards its extras as onCreate does.
		if(intent.hasExtra(Utils.MEDLOG_IDS) || intent.hasExtra(Utils.APPOINTMENT_IDS)) {
			// All extras are copied to NotificationScreen; init below still runs before the
			// activity closes.
			startActivity(new Intent(this, NotificationScreen.class).putExtras(intent));
			finish();
		}
		init();
	}
	
	
	private void checkNotificationPermissions() {
		if (!isNotificationPermissionCheck) {
			isNotificationPermissionCheck = true;
			// Runtime notification permission exists only from API 33.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {

				// The prompt appears only if the user has not chosen never, no grant is recorded
				// in Preferences, and the system reports the permission as not granted.
				if(Preferences.getIsAskNotificationPermission(getBaseContext())
						&& !Preferences.getNotificationPermission(getBaseContext())
						&& ContextCompat.checkSelfPermission(this, POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {

					// When the system suggests a rationale, the dialog sends the user to the
					// settings page; otherwise it asks through the system dialog.
					if(ActivityCompat.shouldShowRequestPermissionRationale(this, POST_NOTIFICATIONS)){
						showNotificationPermissionDialog(false);
					}else{
						showNotificationPermissionDialog(true);
					}
				}


			}
		}

	}
	/**
	 * ask picks the Grant action: true shows the system permission request, false opens this app's
	 * settings page. Later only dismisses, so a new activity instance asks again; Never stores
	 * false in Preferences so checkNotificationPermissions stops asking.
	 */
	void showNotificationPermissionDialog(boolean ask){
		final Dialog alert = new Dialog(Main.this, R.style.FullHeightDialog);
		alert.setContentView(R.layout.dialog);
		alert.setCancelable(true);
		Resources resources = getBaseContext().getResources();

		TextView t = alert.findViewById(R.id.title);
		TextView tv = alert.findViewById(R.id.tvmessagedialogtext);

		Button yes = alert.findViewById(R.id.bmessageDialogYes);
		Button no = alert.findViewById(R.id.bmessageDialogNo);
		Button snooze = alert.findViewById(R.id.snooze);
		snooze.setVisibility(View.VISIBLE);

		t.setText(R.string.permission_notification_title);

		tv.setText(resources.getString(R.string.permission_alert_notification));

		yes.setText(resources.getString(R.string.grant));
		snooze.setText(resources.getString(R.string.later));
		no.setText(resources.getString(R.string.never));

		yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alert.dismiss();
				if (ask) {
					ActivityCompat.requestPermissions(Main.this, new String[]{POST_NOTIFICATIONS}, NOTIFICATION_PERMISSION_CONSTANT);
				} else {
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getPackageName(), null);
					intent.setData(uri);
					startActivityForResult(intent, REQUEST_PERMISSION_SETTING_1);
					Toast.makeText(getBaseContext(), "Go to Permissions to Grant Notifications", Toast.LENGTH_LONG).show();
				}
			}
		});
		snooze.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				alert.dismiss();
			}
		});
		no.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				alert.dismiss();
				Preferences.saveIsAskNotificationPermission(getBaseContext(), false);
			}
		});
		alert.show();
	}
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if(requestCode == NOTIFICATION_PERMISSION_CONSTANT) {
			// Only one permission is requested, so only the first result is checked; a denial
			// records nothing.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Preferences.saveNotificationPermission(getBaseContext(), true);
			}
		}
	}

	private void requestConsentForm(){
		try {

			// The banner starts hidden and is shown only by the AdListener when an ad loads.
			mAdView = findViewById(R.id.adView);
			mAdView.setVisibility(View.GONE);

		}catch (Exception e){}

		consentInformation = UserMessagingPlatform.getConsentInformation(this);
		if (!isConsentFormShown) {
			isConsentFormShown = true;
			ConsentRequestParameters params = new ConsentRequestParameters.Builder()
					.setTagForUnderAgeOfConsent(false)
					.build();

			// On success the consent form is shown if required; once it closes, or fails, the SDK
			// starts if consent now allows ad requests. A failure of the update itself is only
			// logged.
			consentInformation.requestConsentInfoUpdate(
					this,
					params,
					() -> {
						UserMessagingPlatform.loadAndShowConsentFormIfRequired(
								this,
								loadAndShowError -> {
									if (loadAndShowError != null) {
										// Consent gathering failed.
										Log.w("TAG", String.format("%s: %s",
												loadAndShowError.getErrorCode(),
												loadAndShowError.getMessage()));
									}

									// Consent has been gathered.
									if (consentInformation.canRequestAds()) {
										initializeMobileAdsSdk();
									}
								}
						);
					},
					requestConsentError -> {
						// Consent gathering failed.
						Log.w("TAG", String.format("%s: %s",
								requestConsentError.getErrorCode(),
								requestConsentError.getMessage()));
					});
		}
		// Checked at once as well, so consent from an earlier session starts ads without waiting
		// for the update; the AtomicBoolean guard stops a second start.
		if (consentInformation.canRequestAds()) {
			initializeMobileAdsSdk();
		}

	}

	/**
	 * Assigned in requestConsentForm and again in initializeMobileAdsSdk.
	 */
	AdView mAdView;

	private void initializeMobileAdsSdk() {
		// getAndSet returns the old value, so true means setup already ran.
		if (isMobileAdsInitializeCalled.getAndSet(true)) {
			return;
		}
		MobileAds.initialize(this);
		// Preloads the interstitial that handleFullScreenAdLogic shows once enough visits have
		// been counted.
		InterstitialAdManager.loadAd(this);

		try{

			mAdView = findViewById(R.id.adView);
			mAdView.setVisibility(View.GONE);
			// The banner is shown when an ad loads and hidden when loading fails.
			mAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					mAdView.setVisibility(View.VISIBLE);
				}

				public void onAdFailedToLoad(int errorCode) {
					// Code to be executed when an ad request fails.
					mAdView.setVisibility(View.GONE);
				}
			});
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);

		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
