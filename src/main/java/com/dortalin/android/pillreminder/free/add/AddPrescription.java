/*
 * Collects a prescription (name, patient, date range, medicine type, food timing, schedule pattern
 * and interval) plus a list of per-dose reminder rows, then writes them through the content
 * resolver. onCreate builds the screen. When the intent carries an "_id" extra it loads that
 * prescription and its reminders for editing; otherwise today's date and the first patient are the
 * defaults. Each reminder row is an inflated view whose generated id maps in reminderLayoutIds to
 * its database id, and removed saved rows wait in deletedRemindersId until save. Saving validates
 * the input, inserts or updates the prescription, lets addReminders write each row with a computed
 * next reminder time, then refreshes the widget; onPause asks Utils to set alarms.
 */
package com.dortalin.android.pillreminder.free.add;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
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
import com.dortalin.android.pillreminder.free.WidgetProvider;
import com.dortalin.android.pillreminder.free.adapter.SimpleCursorAdapterPatientList;
import com.dortalin.android.pillreminder.free.db.DateSerializer;
import com.dortalin.android.pillreminder.free.db.Patient;
import com.dortalin.android.pillreminder.free.db.Prescription;
import com.dortalin.android.pillreminder.free.db.PrescriptionReminder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;

public class AddPrescription extends AppCompatActivity {
	/**
	 * Prescription name and the dose interval the user types; an empty interval is saved and used
	 * as 1.
	 */
	EditText name,interval;
	/**
	 * Tap targets that open pickers; patient and medicine are saved from their shown text, while
	 * dates and schedule are saved from the fields below.
	 */
	TextView patient,startDateView,endDateView,medicine,schedule;
	
	/**
	 * Set to this activity in onCreate before any listener can run; dialogs and the formatting
	 * helpers take it.
	 */
	Context context;
	
	/**
	 * Chosen start and end dates; months are zero-based as DatePickerDialog reports them, hence
	 * the +1 when formatting.
	 */
	int startDay,startMonth,startYear,endMonth,endDay,endYear;
	
	/**
	 * Id stays 0 for a new prescription and holds the loaded row id when editing; patientId 0
	 * means no patient picked yet, which makes onCreate fall back to the first patient.
	 */
	long Id=0,patientId=0;
	
	/**
	 * True only when the "_id" lookup found a row; save then updates instead of inserting.
	 */
	boolean is_update=false;
	/**
	 * Stored schedule kind; the schedule dialog sets 1, 2 or 3 by list position, and it decides
	 * whether reminder rows show their day field.
	 */
	int schedulePattern=1;
	
	/**
	 * Maps each reminder row's generated view id to its database id, 0 for a row not yet saved;
	 * addReminders walks it to decide between update and insert.
	 */
	HashMap<Integer,Long> reminderLayoutIds=new HashMap<Integer, Long>();
	/**
	 * Database ids of saved reminders the user removed; they are deleted only when the
	 * prescription is saved, so cancelling leaves them stored.
	 */
	ArrayList<Long> deletedRemindersId=new ArrayList<Long>();


	/**
	 * Kept as a field so the ad listener can show or hide the banner after the load finishes.
	 */
	AdView mAdView;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Edge-to-edge is enabled before super.onCreate so it applies to the window from the
		// start; a failure just leaves the default layout.
		try {
			EdgeToEdge.enable(this);
		} catch (Exception ignored) {

		}

		// Passing false draws the status and navigation bar icons light, for the app's dark bars.
		WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
		WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(false);

		// Disable the system's contrasting scrim behind the navigation bar
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			getWindow().setNavigationBarContrastEnforced(false);
		}

		// Allow content to extend into cutout zones
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}


		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.add_prescription);

		// The ads SDK starts with an empty callback; the banner request below does not wait for
		// it.
		MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
			}
		});

		// Get the AdView by its ID.
		try {
		    // The banner stays hidden until it loads, so a failed load leaves no empty space; any
		    // error in this block is only printed and the screen still builds.
		    mAdView = findViewById(R.id.adView);
		    //setting ad to hidden before ad is fully loaded
		    mAdView.setVisibility(View.GONE);

		    //ad loading callback instance
		    mAdView.setAdListener(new AdListener() {
		        //ad loaded successfully callback
		        public void onAdLoaded() {
		            mAdView.setVisibility(View.VISIBLE);
		        }

		        //ad failed to load successfully callback
		        public void onAdFailedToLoad(int errorCode) {
		            mAdView.setVisibility(View.GONE);
		        }
		    });

			AdRequest adRequest = new AdRequest.Builder().build();

			mAdView.loadAd(adRequest);
		} catch(Exception error) {
			error.printStackTrace();
		}

		context=AddPrescription.this;
		
		// The intent's data URI is the table this screen reads and writes; save later inserts into
		// or updates against getIntent().getData(), so it must never be left null.
		Intent intent=getIntent();
		
		//if no data in intent then take our prescription database uri
		if(intent.getData()==null){
			intent.setData(Prescription.CONTENT_URI);
		}
		
		TextView textView=findViewById(R.id.title);
		Utils.setTitleFont(textView, context);
		textView.setText(R.string.prescription);
		
		Button back=findViewById(R.id.back);
		back.setBackgroundResource(R.drawable.back_bg);
		back.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		// The header's two generic buttons are relabelled here as Cancel and Save.
		Button cancel=findViewById(R.id.icon1);
		cancel.setBackgroundResource(R.drawable.btn_main2);
		cancel.setText("Cancel");

		Button save=findViewById(R.id.icon2);
		save.setBackgroundResource(R.drawable.btn_main2);
		save.setText("Save");
		
		name=findViewById(R.id.label);
		patient=findViewById(R.id.patient);
		startDateView=findViewById(R.id.start_date_time);
		endDateView=findViewById(R.id.end_date_time);
		
		medicine=findViewById(R.id.medicine);
		before_after_food=findViewById(R.id.before_after_food);
		interval=findViewById(R.id.interval);
		schedule=findViewById(R.id.schedule);
		
		addReminderTextView=findViewById(R.id.add_reminders_view);
		addReminderIcon=findViewById(R.id.add_reminders_icon);
		addRemindersLayout=findViewById(R.id.add_reminders_layout);
		remindersLinearLayout=findViewById(R.id.reminders);
		// Cleared so the only rows are those added through addReminderView, each of which is
		// tracked in reminderLayoutIds.
		remindersLinearLayout.removeAllViews();
		
		
		
		// A no-argument DateSerializer supplies today's date, so a new prescription starts and
		// ends today until the user picks dates.
		DateSerializer dateSerializer=new DateSerializer();

		startDay=dateSerializer.getDay();
		startMonth=dateSerializer.getMonth();
		startYear=dateSerializer.getYear();
		endDay=startDay;
		endMonth=startMonth;
		endYear=startYear;
		
		// Defaults for a new prescription: the first medicine type, the "Days" schedule and
		// "AnyTime" food timing; editing overwrites them below.
		medicine.setText(medicineTypes[0]);
		schedule.setText(scheduleTypes[0]);
		before_after_food.setText(beforeAfterFoodTypes[2]);
		
		//if there is a prescription id available in the intent then process for update
		if(intent.hasExtra("_id")){

			String idExtra=getIntent().getStringExtra("_id");

			String[] projection={
					"_id",
					Prescription.PRESCRIPTION_NAME,
					Prescription.PATIENT_ID,
					Prescription.PATIENT_NAME,
					Prescription.START_DATE,
					Prescription.END_DATE,
					Prescription.SCHEDULE_PATTERN,
					Prescription.MEDICINE_TYPE,
					Prescription.INTERVAL,
					Prescription.BEFORE_AFTER_FOOD
				};
			
			String selection="_id = "+idExtra;

			String[] selectionArgs=null;

			// Only the first matching row is used; if none matches, the screen stays in add mode
			// with its defaults.
			Cursor cursor = managedQuery(getIntent().getData(), projection, selection, selectionArgs,Prescription.DEFAULT_SORT_ORDER);

			if(cursor.getCount()>0){

				cursor.moveToFirst();

				is_update=true;
				
				this.Id=cursor.getLong(cursor.getColumnIndex("_id"));
				
				name.setText(cursor.getString(cursor.getColumnIndex(Prescription.PRESCRIPTION_NAME)));
				
				patient.setText(cursor.getString(cursor.getColumnIndex(Prescription.PATIENT_NAME)));
				
				patientId=cursor.getLong(cursor.getColumnIndex(Prescription.PATIENT_ID));

				medicine.setText(cursor.getString(cursor.getColumnIndex(Prescription.MEDICINE_TYPE)));
			
				before_after_food.setText(cursor.getString(cursor.getColumnIndex(Prescription.BEFORE_AFTER_FOOD)));
				
				// The label is chosen from the stored pattern; a value matching none of the three
				// constants keeps the "Days" label while schedulePattern keeps the stored value.
				schedulePattern=cursor.getInt(cursor.getColumnIndex(Prescription.SCHEDULE_PATTERN));

				interval.setText(cursor.getInt(cursor.getColumnIndex(Prescription.INTERVAL))+"");

				if(schedulePattern==Utils.SCHEDULE_PATTERN_DAYS){
					schedule.setText(scheduleTypes[0]);
				}else if(schedulePattern==Utils.SCHEDULE_PATTERN_MONTH){
					schedule.setText(scheduleTypes[1]);
				}else if(schedulePattern==Utils.SCHEDULE_PATTERN_DAY_OF_WEEK){
					schedule.setText(scheduleTypes[2]);
				}
				
				// Start and end are stored as serialized dates and are split back into day, month
				// and year for the pickers.
				long startDate=cursor.getLong(cursor.getColumnIndex(Prescription.START_DATE));
				
				long endDate=cursor.getLong(cursor.getColumnIndex(Prescription.END_DATE));

				DateSerializer startDateSerializer=new DateSerializer(startDate);
				DateSerializer endDateSerializer=new DateSerializer(endDate);

				startDay=startDateSerializer.getDay();
				startMonth=startDateSerializer.getMonth();
				startYear=startDateSerializer.getYear();

				endDay=endDateSerializer.getDay();
				endMonth=endDateSerializer.getMonth();
				endYear=endDateSerializer.getYear();

				
				//get the reminders for this prescription
				
				//projection fields
				projection=new String[]{
						"_id",
						PrescriptionReminder.PRESCRIPTION_ID,
						PrescriptionReminder.REMINDER_HOURS,
						PrescriptionReminder.REMINDER_MINUTES,
						PrescriptionReminder.DAY,PrescriptionReminder.DOSAGE,
						PrescriptionReminder.IS_ALARM_ON
				};
				
				//selection criteria
				selection=PrescriptionReminder.PRESCRIPTION_ID+" = "+this.Id;
				
				//selection values
				selectionArgs=null;

				// Each saved reminder becomes a row view carrying its database id, so save updates
				// it instead of inserting a copy.
				cursor = managedQuery(PrescriptionReminder.CONTENT_URI, projection, selection, selectionArgs,PrescriptionReminder.DEFAULT_SORT_ORDER);
				
				cursor.moveToFirst();
				
				int size=cursor.getCount();
				
				// The loop runs by the count, not by moveToNext's result; an empty cursor adds no
				// rows.
				for(int i=0;i<size;i++){
					addReminderView(
						cursor.getLong(cursor.getColumnIndex("_id")),
						cursor.getString(cursor.getColumnIndex(PrescriptionReminder.DOSAGE)),
						cursor.getInt(cursor.getColumnIndex(PrescriptionReminder.DAY)),
						cursor.getInt(cursor.getColumnIndex(PrescriptionReminder.IS_ALARM_ON)),
						cursor.getInt(cursor.getColumnIndex(PrescriptionReminder.REMINDER_HOURS)),
						cursor.getInt(cursor.getColumnIndex(PrescriptionReminder.REMINDER_MINUTES))
					);
					
					cursor.moveToNext();
				}

				// Runs after all rows exist so their day fields match the loaded schedule pattern.
				updateReminderView();

			}			
		}
		
		//get the First Patient Id from list and populate the above fields
		
		//query patient tables and get first patient
		//projection
		String[] projection=new String[]{"_id",Patient.NAME};
		//selection criteria
		String selection=null;

		// With a known patient the query narrows to that row, and its current name replaces the
		// stored one; otherwise the first patient in default order is chosen. With no patients at
		// all, the field and id stay as they were.
		if(patientId>0){
			selection="_id = "+patientId;
		}
		//selection values
		String[] selectionArgs=null;
		
		Cursor cursor = managedQuery(Patient.CONTENT_URI, projection, selection, selectionArgs,Patient.DEFAULT_SORT_ORDER);	
		
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			
			patientId=cursor.getLong(cursor.getColumnIndex("_id"));
			
			patient.setText(cursor.getString(cursor.getColumnIndex(Patient.NAME)));
			
		}
		
		
		//set all the view listeners

		patient.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showPatientsList();
			}
		});

		schedule.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				showSchedulePatterns();
			}
		});
		
		medicine.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				showMedicineTypeList();
			}
		});

		before_after_food.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View view) {
				showTimingTypeList();
			}
		});
		
		startDateView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				// The picker opens at the current start date, and its result goes through
				// startDateSetListener.
				new DatePickerDialog(context,startDateSetListener,startYear,startMonth,startDay).show();
			}
		});

		endDateView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				new DatePickerDialog(context,endDateSetListener,endYear,endMonth,endDay).show();
			}
		});

		// All three add controls add a blank row: dosage "1", day 0 (turned into Sunday) and,
		// because the database id is 0, the current time.
		addRemindersLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				addReminderView(0,"1",0,0,0,0);
			}
		});

		addReminderTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				addReminderView(0,"1",0,0,0,0);
			}
		});
		
		addReminderIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				addReminderView(0,"1",0,0,0,0);
			}
		});
		
		save.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				savePrescriptionDetails();
			}
		});
		
		cancel.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		// Called once, after the defaults or loaded dates are in place, so the date fields show
		// them.
		updateStartTime();
		updateEndTime();

		applyDisplayCutouts();

	}

	/**
	 * Pads the header for the top inset, and pads the title bar and scroll content sideways, so
	 * they clear the status bar and cutouts. The main layout's bottom padding is the larger of the
	 * navigation bar and keyboard insets: a 48 px bar with a 700 px keyboard open gives 700 px,
	 * keeping fields above the keyboard. The insets are returned unconsumed.
	 */
	private void applyDisplayCutouts() {
		View header = findViewById(R.id.header);
		View headerTitleBar = findViewById(R.id.header_title_bar);
		View contentScrollbar = findViewById(R.id.content_scrollbar);
		ViewCompat.setOnApplyWindowInsetsListener(header, (v, insets) -> {
			Insets cutouts = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
			v.setPadding(0, cutouts.top, 0, 0);
			headerTitleBar.setPadding(cutouts.left, 0, cutouts.right, 0);
			contentScrollbar.setPadding(cutouts.left, 0, cutouts.right, 0);
			Insets systemBarsInsetsForKeyboard = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			Insets imeInset = insets.getInsets(WindowInsetsCompat.Type.ime());
			int bottomPadding = Math.max(systemBarsInsetsForKeyboard.bottom, imeInset.bottom);
			View listLayout = findViewById(R.id.main_layout);
			listLayout.setPadding(0, 0, 0, bottomPadding);
			return insets;
		});
	}

	/**
	 * Tap targets that each add a blank reminder row; see the listeners in onCreate.
	 */
	TextView addReminderTextView,addReminderIcon;
	RelativeLayout addRemindersLayout;
	

	/**
	 * Shows the food timing choice, which is saved as its text.
	 */
	TextView before_after_food;

	
	//on start date set listener
	private OnDateSetListener startDateSetListener=new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
			startYear=year;
			startMonth=monthOfYear;
			startDay=dayOfMonth;
			
			// Only the display is refreshed; the order of start and end is checked at save.
			updateStartTime();
		}
	};
	
	//on end date set listener
	private OnDateSetListener endDateSetListener=new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
			endYear=year;
			endMonth=monthOfYear;
			endDay=dayOfMonth;
			
			updateEndTime();
		}
	};

	//update start date
	void updateStartTime(){
		// month+1 passes the zero-based field one-based; March, stored as 2, is passed as 3.
		startDateView.setText(Preferences.getFormattedDate(context,startYear,startMonth+1,startDay));
	}
	
	//update end date
	void updateEndTime(){
		endDateView.setText(Preferences.getFormattedDate(context,endYear,endMonth+1,endDay));
	}

	/**
	 * Container for reminder rows; the rows' view ids are the keys of reminderLayoutIds.
	 */
	LinearLayout remindersLinearLayout;
	
	/**
	 * Counter for row view ids; it only grows, so a removed row's id is not reused while this
	 * screen lives.
	 */
	int nextReminderLayoutId=0;
	
	//add reminder view
	void addReminderView(final long reminderDBId,String dosage,int day,int isAlarmOn,int hour,int minute){

		//custom unique id by incrementing by 1 to previous
		final int newLayoutId=nextReminderLayoutId++;
		
		//a new reminder (no db id) takes the current time as reminder time
		if(reminderDBId<=0){
			// A new row gets the current hour and minute, and the hour and minute arguments are
			// ignored for it.
			Calendar calendar=Calendar.getInstance();
			minute=calendar.get(Calendar.MINUTE);
			hour=calendar.get(Calendar.HOUR_OF_DAY);
		}
		
		//if there is no day passed take default day as sunday
		if(day==0){
			day=1;
		}
		
		//inflate the layout
		final LinearLayout newReminderLayout=(LinearLayout) LinearLayout.inflate(getBaseContext(), R.layout.add_reminder_view,null);
		// This id is how updateReminderView and addReminders find this row among its siblings.
		newReminderLayout.setId(newLayoutId);
		remindersLinearLayout.addView(newReminderLayout);
		
		//update the mapping of new layout id to reminder db id
		reminderLayoutIds.put(newLayoutId, reminderDBId);
	
		EditText editText=newReminderLayout.findViewById(R.id.dosage);
		// Focus moves to the new row's dosage so typing can start there.
		editText.requestFocus();
		editText.setText(""+dosage);

		TextView reminderDay=newReminderLayout.findViewById(R.id.reminder_day);
		// day runs from 1 to 7, with 1 as Sunday; see getDayNameByDayValue.
		reminderDay.setText(getDayNameByDayValue(day));
		reminderDay.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				showDaysList((TextView) view);
			}
		});

		TextView reminderTime=newReminderLayout.findViewById(R.id.reminder_time);
		reminderTime.setText(Preferences.getFormattedTime(context, hour, minute));
		reminderTime.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				final TextView clickedTime=(TextView) view;
				OnTimeSetListener timeSetListener=new OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker timePicker, int hour, int minute) {
						// The picker writes back only the text; the time is parsed again from that
						// text at save.
						clickedTime.setText(Preferences.getFormattedTime(context, hour, minute));
					}
				};

				// Re-reads the time from the field's text, so the picker opens at what is shown,
				// even after an earlier change. "7:05 PM" becomes 19 and 5, "12:30 AM" becomes 0
				// and 30, and text without AM or PM is taken as a 24-hour time.
				String[] time=clickedTime.getText().toString().trim().split(":");
				
				int hour=Integer.parseInt(time[0]);

				if(time[1].contains("AM")){
					time[1]=time[1].replace("AM", "").trim();
					if(hour==12) hour=0;
				}else if(time[1].contains("PM")){
					time[1]=time[1].replace("PM", "").trim();
					if(hour !=12){
						hour+=12;
					}
				}

				int minute=Integer.parseInt(time[1]);

				// false requests the 12-hour picker.
				new TimePickerDialog(context, timeSetListener, hour, minute, false).show();
			}
		});
		
		// ALARM_OFF shows unchecked and anything else shows checked, as the save side writes
		// ALARM_ON for checked and ALARM_OFF for unchecked.
		if(isAlarmOn==Utils.ALARM_OFF){
			((CheckBox)newReminderLayout.findViewById(R.id.alarm)).setChecked(false);
		}else{
			((CheckBox)newReminderLayout.findViewById(R.id.alarm)).setChecked(true);			
		}

		// Delete drops the row from the map and from the container; a saved row's id is queued for
		// deletion at save.
		TextView deleteIcon=newReminderLayout.findViewById(R.id.remove_reminders_icon);
		
		deleteIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				reminderLayoutIds.remove(newLayoutId);

				if(reminderDBId>0){
					deletedRemindersId.add(reminderDBId);
				}

				remindersLinearLayout.removeView(newReminderLayout);		
				updateReminderView();
			}
		});
		
		// The day field shows only for the day-of-week pattern; a hidden field still holds its day
		// text.
		if(schedulePattern==Utils.SCHEDULE_PATTERN_DAY_OF_WEEK){
			((TextView) newReminderLayout.findViewById(R.id.reminder_day)).setVisibility(View.VISIBLE);
		}else{
			((TextView) newReminderLayout.findViewById(R.id.reminder_day)).setVisibility(View.GONE);
		}
	}

	//function to update  the reminder view
	void updateReminderView(){
		// Walks the tracked rows and shows or hides each day field to match schedulePattern; it
		// runs after loading, after a schedule change and after a delete.
		Set<Entry<Integer, Long>> entries=reminderLayoutIds.entrySet();
		for(Entry<Integer, Long> entry : entries){
			int layoutId=entry.getKey();
			
			// Every key still names a row in the container, because delete removes the map entry
			// and the view together.
			LinearLayout reminderView=remindersLinearLayout.findViewById(layoutId);
			
			if(schedulePattern==Utils.SCHEDULE_PATTERN_DAY_OF_WEEK){
				TextView reminderDay=reminderView.findViewById(R.id.reminder_day);
				reminderDay.setVisibility(View.VISIBLE);
			}else{
				TextView reminderDay=reminderView.findViewById(R.id.reminder_day);
				reminderDay.setVisibility(View.GONE);
			}
		}
	}

	//method to show days list
	void showDaysList(final TextView dayView){
		// The chosen name is written into the tapped field; at save getDayValueByDayName turns it
		// back into 1 to 7.
		final CharSequence days[] = new CharSequence[] {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday","Friday","Saturday"};
		AlertDialog.Builder builder = new AlertDialog.Builder(AddPrescription.this);
		builder.setItems(days, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	dayView.setText(days[which]);
		    }
		});
		builder.create().show();
	}
	
	//get day name from day value
	public static String getDayNameByDayValue(int day){
		// 1 is Sunday through 7 Saturday, the numbering Calendar.DAY_OF_WEEK uses, which
		// addReminders compares against; any other value gives an empty string.
		if(day==1){
			return "Sunday";
		}else if(day==2){
			return "Monday";
		}else if(day==3){
			return "Tuesday";
		}else if(day==4){
			return "Wednesday";
		}else if(day==5){
			return "Thursday";
		}else if(day==6){
			return "Friday";
		}else if(day==7){
			return "Saturday";
		}
		
		return "";
	}

	//get day value from day name
	public static int getDayValueByDayName(String day){
		// Reverses getDayNameByDayValue, ignoring case; an unrecognised name, including an empty
		// one, yields 1 (Sunday).
		if(day.equalsIgnoreCase("Sunday")){
			return 1;
		}else if(day.equalsIgnoreCase("Monday")){
			return 2;
		}else if(day.equalsIgnoreCase("Tuesday")){
			return 3;
		}else if(day.equalsIgnoreCase("Wednesday")){
			return 4;
		}else if(day.equalsIgnoreCase("Thursday")){
			return 5;
		}else if(day.equalsIgnoreCase("Friday")){
			return 6;
		}else if(day.equalsIgnoreCase("Saturday")){
			return 7;
		}
		
		return 1;
	}

	//show patients list for selecting
	protected void showPatientsList(){
		// Builds a dialog listing every patient by name and age from a fresh query.
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View layout = layoutInflater.inflate(R.layout.list_popup,(ViewGroup) findViewById(R.id.list_layout));
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		final Dialog dialog = builder.create();
		
		ListView listView=layout.findViewById(R.id.list);
		
		String[] projection=new String[]{"_id",Patient.NAME,Patient.AGE};
		String selection=null;
		String[] selectionArgs=null;
		
		final Cursor cursor = managedQuery(Patient.CONTENT_URI, projection, selection, selectionArgs, Patient.DEFAULT_SORT_ORDER);
		String[] from=new String[]{Patient.NAME,Patient.AGE};
		int[] to=new int[]{android.R.id.text1,android.R.id.text2};
		
		final SimpleCursorAdapter adapter =new SimpleCursorAdapterPatientList(this,R.layout.list,cursor,from,to);
		listView.setDivider( new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		listView.setDividerHeight(Utils.getPixelsFromDips(8, context));
		
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The id argument is the adapter's row id; the cursor is scanned from the start
				// for the row with that id, and its name is read. If none matches, the patient
				// stays unchanged and the dialog still closes.
				cursor.moveToFirst();
				
				int maxCount=cursor.getCount();
				for(int i=0;i<maxCount;i++){
					long rowId=cursor.getLong(cursor.getColumnIndex("_id"));
					if(id == rowId){
						patient.setText(cursor.getString(cursor.getColumnIndex(Patient.NAME)));
						patientId=rowId;
						break;
					}
					
					cursor.moveToNext();
				}
				
				dialog.dismiss();
			}
		});

		TextView textView=layout.findViewById(R.id.title);
		Utils.setTitleFont(textView, getBaseContext());
		textView.setText(R.string.patients);
		
		Button back=layout.findViewById(R.id.back);
		back.setVisibility(View.GONE);

		Button cancel=layout.findViewById(R.id.icon1);
		cancel.setVisibility(View.GONE);
		
		Button add=layout.findViewById(R.id.icon2);
		add.setBackgroundResource(R.drawable.add_bg);
		// Add opens AddPatient without closing this dialog.
		add.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				startActivity(new Intent(context,AddPatient.class));
			}
		});

		adapter.notifyDataSetChanged();
		dialog.show();	
	}

	/**
	 * These lists feed the pickers; medicine and food timing are saved as the chosen text, while a
	 * schedule position maps to pattern 1, 2 or 3.
	 */
	final CharSequence[] medicineTypes = {"Tablets","Capsules","Injection","Liquids/Syrups","Lozenges","Inhalants","Creams/Ointments ","Suppositories","Aerosol","Pessary"};
	final CharSequence[] scheduleTypes = {"Days","Months","By Day of Week"};

	final CharSequence[] beforeAfterFoodTypes = {"Before Food", "After Food","AnyTime"};



	//method to show schedule patterns
	protected void showSchedulePatterns(){
		AlertDialog.Builder builder = new AlertDialog.Builder(AddPrescription.this);

		builder.setItems(scheduleTypes, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int pattern) {
		    	// Positions 0, 1 and 2 become patterns 1, 2 and 3; the else branch falls back to
		    	// 1.
		    	if(pattern==0){
		    		schedulePattern=1;
		    	}else if(pattern==1){
		    		schedulePattern=2;
		    	}else if(pattern==2){
		    		schedulePattern=3;
		    	}else{
		    		schedulePattern=1;
		    	}

		    	schedule.setText(scheduleTypes[pattern]);
				// Day fields on existing rows are shown or hidden at once to match the new
				// pattern.
				updateReminderView();
		    }
		});
		builder.create().show();
	}
	
	//method to show medicine types
	protected void showMedicineTypeList(){
		AlertDialog.Builder builder = new AlertDialog.Builder(AddPrescription.this);
		builder.setItems(medicineTypes, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	medicine.setText(medicineTypes[which]);	
		    }
		});
		builder.create().show();
	}

	//method to show timing types
	protected void showTimingTypeList(){
		AlertDialog.Builder builder = new AlertDialog.Builder(AddPrescription.this);
		builder.setItems(beforeAfterFoodTypes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				before_after_food.setText(beforeAfterFoodTypes[which]);
			}
		});
		builder.create().show();
	}
	

	//save prescription details to db
	void savePrescriptionDetails(){

		// Each check returns early with a toast, before anything is written.
		Resources resources=getResources();
		
		String prescriptionName=this.name.getText().toString().trim();
		
		if(prescriptionName.length()==0){
			Toast.makeText(getBaseContext(),resources.getString(R.string.prescription_name_empty), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Start is taken at 00:00 and end at 23:59, so a one-day prescription with equal dates
		// passes the order check.
		DateSerializer start=new DateSerializer(startYear, startMonth, startDay, 0, 0);
		DateSerializer end=new DateSerializer(endYear, endMonth, endDay, 23, 59);

		if(end.getSerializedDate() < start.getSerializedDate()){
			Toast.makeText(getBaseContext(),resources.getString(R.string.end_date_less_than_start_date), Toast.LENGTH_SHORT).show();
			return;
		}
		
		DateSerializer created=new DateSerializer();
		
		ContentValues values=new ContentValues();
		values.put(Prescription.PRESCRIPTION_NAME, this.name.getText().toString().trim());

		values.put(Prescription.PATIENT_NAME, patient.getText().toString().trim());
		// Patient id and schedule are put as strings, like the other numbers written here.
		values.put(Prescription.PATIENT_ID, patientId+"");

		// An empty interval is stored as the 1 that addReminders uses; text that is no int is
		// refused before anything is written.
		String intervalText=interval.getText().toString().trim();
		try{
			if(intervalText.length()>0) Integer.parseInt(intervalText);
		}catch(NumberFormatException e){
			Toast.makeText(getBaseContext(),resources.getString(R.string.invalid_number), Toast.LENGTH_SHORT).show();
			return;
		}
		values.put(Prescription.INTERVAL, intervalText.length()>0 ? intervalText : "1");
		values.put(Prescription.MEDICINE_TYPE, medicine.getText().toString().trim());
		values.put(Prescription.BEFORE_AFTER_FOOD, before_after_food.getText().toString().trim());
		values.put(Prescription.SCHEDULE_PATTERN, schedulePattern+"");

		values.put(Prescription.START_DATE, start.getSerializedDate());
		values.put(Prescription.END_DATE, end.getSerializedDate());
		values.put(Prescription.CREATED_DATE, created.getSerializedDate());

		ContentResolver contentResolver=getContentResolver();

		// On update, reminders are written before the prescription row, and both use the loaded
		// Id.
		if(is_update){
			addReminders(contentResolver,Id);
			//update
			contentResolver.update(ContentUris.withAppendedId(getIntent().getData(), Id), values, null,null);
			Toast.makeText(getBaseContext(),resources.getString(R.string.prescription_updated), Toast.LENGTH_SHORT).show();
		}else{

			//Inserting in db
			Uri uri=contentResolver.insert(getIntent().getData(), values);
			
			//add reminders for this prescription
			try{
				// The returned URI's second path segment is taken as the new prescription id for
				// the reminders. A null URI or a non-numeric segment is caught and only logged,
				// and reminders from that point on are not written.
				String pathSegment=uri.getPathSegments().get(1).trim();
				addReminders(contentResolver,Long.parseLong(pathSegment));
			}catch(Exception e){
				Log.i("Tag", "Insertion Problem");
			}
			
			Toast.makeText(getBaseContext(),resources.getString(R.string.prescription_added), Toast.LENGTH_SHORT).show();
		}
		
		// Both paths refresh the widget and finish; finishing leads to onPause, which sets the
		// alarms again.
		updateWidget();
		finish();
	}
	
	//function to add or update the reminders of a prescription in reminders table
	private void addReminders(ContentResolver contentResolver,long prescriptionId){
		
		Log.i("tag", "Running add reminder");
		// The end date and the present time are each fixed once, for every reminder in the loop.
		DateSerializer endDateTime=new DateSerializer(endYear,endMonth,endDay,23,59);
		DateSerializer presentDateSerializer=new DateSerializer();

		// savePrescriptionDetails has already checked that a non-empty interval parses; an empty
		// one means 1.
		int intervalCount=1;
		if(this.interval.getText().toString().trim().length()>0)			
			intervalCount=Integer.parseInt(this.interval.getText().toString().trim());
		
		//delete the reminders removed by the user from database
		for (Long reminderId : deletedRemindersId) {
			// Removed reminders are deleted first, with one call per id.
			contentResolver.delete(ContentUris.withAppendedId(PrescriptionReminder.CONTENT_URI, reminderId), null, null);
		}
		
		//taking all reminders layouts 
		Set<Entry<Integer,Long>> reminderSet=reminderLayoutIds.entrySet();
		
		//inserting the reminders one by one in reminders table
		for(Entry<Integer,Long> layoutEntry:reminderSet){
			
			int layoutId=layoutEntry.getKey();
			// 0 means the row was added on this screen and is inserted; a positive value updates
			// that reminder.
			long prescriptionReminderId=layoutEntry.getValue();
			
			LinearLayout reminderLayout=remindersLinearLayout.findViewById(layoutId);
			
			//getting values
			String time=((TextView)reminderLayout.findViewById(R.id.reminder_time)).getText().toString().trim();
			// The day text is read even when hidden, so it is converted and stored for every
			// pattern.
			String day=((TextView)reminderLayout.findViewById(R.id.reminder_day)).getText().toString().trim();
			String dosage=((EditText)reminderLayout.findViewById(R.id.dosage)).getText().toString().trim();
			boolean isAlarmOn=((CheckBox)reminderLayout.findViewById(R.id.alarm)).isChecked();

			//removing am and pm and splitting hours and minutes
			String[] timeTokens=time.split(":");
			// Same 12-hour to 24-hour conversion as the time picker: "12:15 AM" gives 0:15 and
			// "1:40 PM" gives 13:40.
			int reminderHours=Integer.parseInt(timeTokens[0]);
			
			if(timeTokens[1].contains("AM")){
				timeTokens[1]=timeTokens[1].replace("AM", "").trim();
				if(reminderHours==12) reminderHours=0;
			}else if(timeTokens[1].contains("PM")){
				timeTokens[1]=timeTokens[1].replace("PM", "").trim();
				if(reminderHours !=12){
					reminderHours+=12;
				}
			}
			
			int reminderMinutes=Integer.parseInt(timeTokens[1]);
			
			//inserting in reminders table
			ContentValues values=new ContentValues();
			
			values.put(PrescriptionReminder.PRESCRIPTION_ID, prescriptionId);
			// Numbers are put as strings, matching the other columns written here.
			values.put(PrescriptionReminder.DAY, getDayValueByDayName(day)+"");
			values.put(PrescriptionReminder.DOSAGE, dosage);
			
			if(isAlarmOn){
				values.put(PrescriptionReminder.IS_ALARM_ON, Utils.ALARM_ON+"");
			}else{
				values.put(PrescriptionReminder.IS_ALARM_ON, Utils.ALARM_OFF+"");
			}
			
			values.put(PrescriptionReminder.REMINDER_HOURS, reminderHours+"");
			values.put(PrescriptionReminder.REMINDER_MINUTES, reminderMinutes+"");

			// The first candidate run is the start date at the reminder's hour and minute, moved on
			// to the reminder's own weekday for a weekly schedule; later runs come from
			// Utils.calculateNextReminderTime using the schedule pattern, interval and day value.
			long nextReminderTime=new DateSerializer(startYear,startMonth,startDay,reminderHours,reminderMinutes).getSerializedDate();
			Calendar firstRun=Calendar.getInstance();
			firstRun.setTimeInMillis(nextReminderTime);
			// Calendar.DAY_OF_WEEK counts 1 for Sunday, the same as the stored day, so a start
			// date already on that weekday is kept.
			if(schedulePattern==Utils.SCHEDULE_PATTERN_DAY_OF_WEEK && firstRun.get(Calendar.DAY_OF_WEEK)!=getDayValueByDayName(day))
				nextReminderTime=Utils.calculateNextReminderTime(nextReminderTime, schedulePattern, intervalCount, getDayValueByDayName(day), reminderHours, reminderMinutes);

			// The cutoff is the end date at this reminder's own time, not at 23:59.
			DateSerializer lastReminder=new DateSerializer(endDateTime.getYear(),endDateTime.getMonth(),endDateTime.getDay(),reminderHours,reminderMinutes);

			Log.i("Tag", "Inital  : "+presentDateSerializer.getSerializedDate()+" - "+nextReminderTime);
			
			// Rolls the first reminder forward from the start date until it is no longer in the
			// past, but stops once it passes the end date at the reminder's own time. A reminder
			// whose first run is already in the future keeps it.
			while( ( presentDateSerializer.getSerializedDate() > nextReminderTime )){
				// When the loop breaks here, the stored time can lie after the end date's reminder
				// time and can still be in the past.
				if( ( nextReminderTime <= lastReminder.getSerializedDate() ) )
							nextReminderTime=Utils.calculateNextReminderTime(nextReminderTime, schedulePattern, intervalCount, getDayValueByDayName(day), reminderHours, reminderMinutes);
				else
					break;
			}

			Log.i("Tag", "Inserted : "+nextReminderTime);

			// Stored as the string form of the serialized time.
			values.put(PrescriptionReminder.NEXT_REMINDER, nextReminderTime+"");

			if(prescriptionReminderId>0){
				contentResolver.update(ContentUris.withAppendedId(PrescriptionReminder.CONTENT_URI, prescriptionReminderId), values, null, null);
			}else{
				contentResolver.insert(PrescriptionReminder.CONTENT_URI, values);
			}	
		}
	}


	void updateWidget() {
		// Sends the standard widget update broadcast straight to WidgetProvider with the ids of
		// all its placed widgets, asking it to update each one.
		Intent i = new Intent(context, WidgetProvider.class);
		i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		
		int[] ids=AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class));
		
		i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,ids);
		
		sendBroadcast(i);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Runs on every pause, including after save or cancel, so alarms are set from whatever
		// reminders are stored at that moment.
		Utils.setAlarm(context);
	}
}
