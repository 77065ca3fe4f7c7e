/*
 * Shared constants and static helpers. They turn month and weekday indexes into names, write text
 * to a file on external storage, and set the fixed header title. They also compute a reminder's
 * next firing time from a schedule pattern and convert dp to pixels. setAlarm queries the
 * prescription-reminder and appointment providers for entries later than now, picks the earlier of
 * the first row from each, and hands only its hour and minute to AlarmScheduler.
 */
package com.dortalin.android.pillreminder.free;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Environment;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.dortalin.android.pillreminder.free.add.AddPrescription;
import com.dortalin.android.pillreminder.free.db.Appointments;
import com.dortalin.android.pillreminder.free.db.DateSerializer;
import com.dortalin.android.pillreminder.free.db.PrescriptionReminder;
import com.dortalin.android.pillreminder.free.reminder.AlarmScheduler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Date;

public class Utils {
	// DATE
	public static final int CALENDAR_PREVIOUS_MONTH_DAY = 1;
	/**
	 * These day-cell kinds take values 1 to 4 and, like the other groups below, are compared as
	 * plain ints, so values must stay distinct within a group.
	 */
	public static final int CALENDAR_PRESENT_MONTH_DAY = 2;
	public static final int CALENDAR_TODAY = 3;
	public static final int CALENDAR_NEXT_MONTH_DAY = 4;	
	
	public static final String CONTACT_TYPE = "contact";
	public static final String CONTACT_TYPE_DOCTOR = "doctor";
	public static final String CONTACT_TYPE_PHARMACY = "pharmacy";
	
	public static final String DATE = "date";
	
	public static final String APPOINTMENT_IDS = "appoint_ids";
	public static final String MEDLOG_IDS = "medlog_ids";
	
	// DAY
	public static final int DAY_MON = 2;
	/**
	 * These values follow java.util.Calendar weekday numbering, where Sunday is 1 and Saturday is
	 * 7.
	 */
	public static final int DAY_TUE = 3;
	public static final int DAY_WED = 4;
	public static final int DAY_THU = 5;
	public static final int DAY_FRI = 6;
	public static final int DAY_SAT = 7;
	public static final int DAY_SUN = 1;
	
	// SCHEDULE_PATTERN
	public static final int SCHEDULE_PATTERN_DAYS = 1;
	public static final int SCHEDULE_PATTERN_MONTH = 2;
	public static final int SCHEDULE_PATTERN_DAY_OF_WEEK = 3;
	
	// ALARM
	public static final int ALARM_OFF = 1;
	public static final int ALARM_ON = 2;
	
	// MEDICATION_LOG STATUS
	public static final int MEDLOG_STATUS_TAKEN = 1;
	public static final int MEDLOG_STATUS_MISSED = 2;
	public static final int MEDLOG_STATUS_SKIPPED = 3;
	
	/**
	 * monthIndex runs from 0 for January to 11 for December, as in Calendar.MONTH. The name is the
	 * first three characters of the localised month string, and any index outside 0 to 11 returns
	 * an empty string.
	 */
	public static String getMonthShortName(int monthIndex,Context context) {
		String monthName="";
		Resources res = context.getResources();
		if(monthIndex ==  0)
			monthName = res.getString(R.string.month_jan).substring(0, 3);
		else if( monthIndex == 1)
			monthName = res.getString(R.string.month_feb).substring(0, 3);
		else if( monthIndex== 2)
			monthName = res.getString(R.string.month_mar).substring(0, 3);
		else if( monthIndex== 3)
			monthName = res.getString(R.string.month_apr).substring(0, 3);
		else if( monthIndex== 4)
			monthName = res.getString(R.string.month_may).substring(0, 3);
		else if( monthIndex == 5)
			monthName = res.getString(R.string.month_jun).substring(0, 3);
		else if( monthIndex == 6)
			monthName = res.getString(R.string.month_jul).substring(0, 3);
		else if( monthIndex == 7)
			monthName = res.getString(R.string.month_aug).substring(0, 3);
		else if( monthIndex == 8)
			monthName = res.getString(R.string.month_sep).substring(0, 3);
		else if( monthIndex == 9) 
			monthName = res.getString(R.string.month_oct).substring(0, 3);
		else if( monthIndex == 10)
			monthName = res.getString(R.string.month_nov).substring(0, 3);
		else if( monthIndex == 11)
			monthName = res.getString(R.string.month_dec).substring(0, 3);		
		return monthName;
	}
	
	/**
	 * Index 0 is "Mon" and 6 is "Sun", which differs from the DAY_ constants where Sunday is 1. An
	 * index outside 0 to 6 throws ArrayIndexOutOfBoundsException.
	 */
	public static String getDayAsString(int dayIndex) {
	    String[] daysString = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"}; 
	    return daysString[dayIndex];
	}
	
	/**
	 * Fixed English names, with 0 as January, unlike the localised getMonthShortName.
	 */
	public static String getMonthAsString(int monthIndex) {
		String[] monthNames = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"}; 
	    return monthNames[monthIndex];
	}
	
	/**
	 * The file goes to <external storage>/<app_name>/<cleaned title>. FileOutputStream without
	 * append truncates an existing file of the same name. Any exception is shown as a toast rather
	 * than thrown.
	 */
	public static void SaveToFile(Context context, Resources resources, String attachmentTitle, String docContent){
		
		boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if(!isSDPresent){
			Toast.makeText(context, "No SD card found.", Toast.LENGTH_SHORT).show();
		}else{
		try {
			Toast.makeText(context, R.string.saving, 
					Toast.LENGTH_SHORT).show();
			
			String app = context.getResources().getString(R.string.app_name);
			String localPath = Environment.getExternalStorageDirectory()
					.getPath()
					+ File.separator
					+ app
					+ File.separator;
		
			File file = new File(localPath);
			// mkdir creates only the last directory level, under the external storage root.
			if (!file.exists())
				file.mkdir();
		
			// Line breaks are converted to CRLF, so "a\nb" is written as "a\r\nb".
			String docStr = docContent.replace("\n", "\r\n");
		
			// The title is trimmed, then spaces and the characters \ / : * ? " ' < > | each become
			// "_". For example, " My Report: 1/2 " becomes "My_Report__1_2".
			attachmentTitle = attachmentTitle.trim().replace(" ", "_").replace(
					"\\", "_").replace("/", "_").replace(":", "_").replace(
					"*", "_").replace("?", "_").replace("\"", "_").replace(
					"'", "_").replace("<", "_").replace(">", "_").replace(
					"|", "_");
			file = new File(localPath+attachmentTitle);
			if(!file.exists())
				file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			OutputStreamWriter writer = new OutputStreamWriter(fos);
			// OutputStreamWriter without a charset argument encodes with the platform default
			// charset.
			writer.append(docStr);
			writer.close();
			fos.close();
			Toast.makeText(context, resources.getString(R.string.saved_at) + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
			System.err.println(e.getStackTrace());
		}	
		}
	}
	
	/**
	 * The context argument is not used; the text is fixed HTML with two coloured font spans.
	 */
	public static void setTitleFont(TextView tv, Context context) {
		tv.setText(Html.fromHtml("<font color='#ff666666'>Pills </font><font color='#ffdb4e60'>Reminder</font>"));
	}
	
	/**
	 * Times are epoch milliseconds. For the days pattern the count is added in whole days, and for
	 * the month pattern the month moves forward count times with the day clamped to the target
	 * month. For the weekday pattern, if the current weekday equals day the count is added in
	 * weeks; otherwise the time jumps to the next occurrence of day and the count is ignored. Each
	 * path ends with hours and minutes replaced by the arguments.
	 */
	public static long calculateNextReminderTime(long curReminderTime, int schedulePattern, int schedulePatternCount, int day, int hours, int minutes) {
		//day should be 2=monday,3 tuesday, 4 wednesday, 5 thursday, 6 friday, 7 saturday, 1 sunday
		long nextReminderTime = curReminderTime; 
		if(schedulePattern == SCHEDULE_PATTERN_DAYS){ // Schedule after a few days
			// 86,400,000 ms is 24 hours, so a count of 3 adds 259,200,000 ms.
			int period = 86400000; // For one day
  			for(int loop=0; loop<schedulePatternCount; loop++) {
  				nextReminderTime = nextReminderTime + period;
  			}
		} else if(schedulePattern == SCHEDULE_PATTERN_MONTH){ // Schedule after a few months
			DateSerializer serialDate = new DateSerializer(curReminderTime);
		
			int month=serialDate.getMonth();
			int year=serialDate.getYear();  		  		
			int dayOfMonth = serialDate.getDay();			
			
			int i = 0;
	  		// December is month 11 and wraps to month 0 of the next year; month 11 with a count of
	  		// 2 gives month 1 of the following year.
	  		while(i<schedulePatternCount) {	  		
		  		if(month == 11){	  			
	  				year++;
	  				month = 0;
	  	  		} else {		  			
	  	  			month = month + 1;		  			
	  	  		}
	  			i++;
	  		}
		  		
		  	Calendar calendar = Calendar.getInstance();		  		
			// Setting day 1 first lets getActualMaximum measure the target month without the
			// stored day overflowing into the next month. For example, day 31 moved into a 30-day
			// month is clamped to 30.
			calendar.set(year, month, 1);
			int actualMaximum = calendar.getActualMaximum(Calendar.DATE);
			
			// Clamp the day to the length of the target month
			if (dayOfMonth > actualMaximum){
				dayOfMonth = actualMaximum;
			}
			
			serialDate = new DateSerializer(year, month, dayOfMonth, hours, minutes);
			nextReminderTime = serialDate.getSerializedDate();
	  		
  		} else if(schedulePattern == SCHEDULE_PATTERN_DAY_OF_WEEK){ // Schedule on a day of the week
	  		// The weekday name comes from DateFormat's "EEEE" full-name pattern and is mapped to a
	  		// number that is compared directly with day, so both must use the same numbering.
	  		String dayOfWeek = DateFormat.format("EEEE", new Date(curReminderTime)).toString();
			int currentDayOfWeek = AddPrescription.getDayValueByDayName(dayOfWeek);
			if(currentDayOfWeek == day){				
				// 604,800,000 ms is seven days.
				int period = 604800000; // For one week
				
				int i = 0;
		  		while(i<schedulePatternCount) {		  		
			  		nextReminderTime = nextReminderTime + period;
			  		i = i + 1;
		  		}
		  		
			} else {
				
				// A target on the same day or earlier in the week wraps to the following week.
				// Friday (6) to Monday (2) gives -4, which becomes 3 days, while Monday (2) to
				// Friday (6) gives 4.
				int diffDays = day-currentDayOfWeek;
				if(diffDays <= 0){
					diffDays = 7 + diffDays;
				}				
				// diffDays is at most 7, so the int product is at most 604,800,000 and stays
				// within int range.
				nextReminderTime = curReminderTime + (diffDays * 86400000);				
			}
		}
		// The hours and minutes arguments replace the computed time of day, so the days and
		// weekday paths also land at the reminder's set time.
		DateSerializer serialDate = new DateSerializer(nextReminderTime);
  		serialDate.setHours(hours);
  		serialDate.setMinutes(minutes);
  		nextReminderTime = serialDate.getSerializedDate();
		return nextReminderTime;
	}
	
	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel; 5 dp at density 1.5 gives
	 * (int)(7.5 + 0.5) = 8 px.
	 */
	public static int getPixelsFromDips(int dips, Context context) {
        // Get the screen's density scale
        final float scale = context.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dips * scale + 0.5f);
    }
	
	/**
	 * Only one alarm time is derived, from whichever future entry is earlier: the first
	 * prescription reminder under its default sort order, or the first appointment under its
	 * reminder sort order.
	 */
	public static void setAlarm(Context context) {
		Log.i("Alarm Set", "---------------Called Set Alarm---------------");
		
		String[] col_presc_reminder = new String[] { "_id", PrescriptionReminder.PRESCRIPTION_ID,
				PrescriptionReminder.REMINDER_HOURS, PrescriptionReminder.REMINDER_MINUTES, PrescriptionReminder.DAY, 
				PrescriptionReminder.DOSAGE, PrescriptionReminder.IS_ALARM_ON, PrescriptionReminder.NEXT_REMINDER };							

		String[] col_appointment = new String[] { "_id" , Appointments.REMINDER};
	    ContentResolver contentResolver = context.getContentResolver();		
		DateSerializer serialDate = new DateSerializer();
		// Both filters compare against the same "now" value, inlined into the SQL text as a
		// number.
		String where_presc_reminder = PrescriptionReminder.NEXT_REMINDER + " > " + serialDate.getSerializedDate();
		String where_appointment = Appointments.REMINDER + " > " + serialDate.getSerializedDate();
	    
		Cursor prescReminderCursor = contentResolver.query(PrescriptionReminder.CONTENT_URI, col_presc_reminder, where_presc_reminder, null, PrescriptionReminder.DEFAULT_SORT_ORDER);
		Cursor appointmentCursor = contentResolver.query(Appointments.CONTENT_URI, col_appointment, where_appointment, null, Appointments.REMINDER_SORT_ORDER);
		Log.i("Alarm Set", "reminder Count : "+prescReminderCursor.getCount());
		Log.i("Alarm Set", "Appoint Count : "+appointmentCursor.getCount());
		
		// Zero stands for "no future row" in both candidates and in reminderDate.
		long closestReminder = 0;
		if(prescReminderCursor.getCount()>0){
			prescReminderCursor.moveToFirst();
			closestReminder = prescReminderCursor.getLong(prescReminderCursor.getColumnIndex(PrescriptionReminder.NEXT_REMINDER));
		}
		long closestAppointment = 0;
		if(appointmentCursor.getCount()>0){
			appointmentCursor.moveToFirst();
			closestAppointment = appointmentCursor.getLong(appointmentCursor.getColumnIndex(Appointments.REMINDER));
		}
		try{
	        if(prescReminderCursor != null) prescReminderCursor.close();
		}catch (Exception e) {}
		try{
	        if(appointmentCursor != null) appointmentCursor.close();
		}catch (Exception e) {}
		long reminderDate = 0;
		// When both are positive the smaller wins; when only one is positive it is used. For
		// example, reminder 5000 and appointment 3000 give 3000, and reminder 0 and appointment
		// 3000 also give 3000.
		if(closestReminder>0 && closestAppointment>0){
			if(closestReminder>=closestAppointment){
				reminderDate = closestAppointment;
			}else{
				reminderDate = closestReminder;
			}
		}else if(closestReminder>0 || closestAppointment>0){
			if(closestReminder<=0){
				reminderDate = closestAppointment;
			}else{
				reminderDate = closestReminder;
			}
		}
		// This second comparison settles on the same earlier positive value as the branches above.
		if(closestReminder<closestAppointment && closestReminder>0){
			reminderDate = closestReminder;
		}else if(closestReminder>closestAppointment && closestAppointment>0){
			reminderDate = closestAppointment;
		}
    
        // Set the alarm here.
		Log.i("Alarm Set", "Date: "+serialDate.getSerializedDate());
		Log.i("Alarm Set", "Date: "+closestReminder+", "+closestAppointment);
        Log.i("Alarm Set", "reminder Date: "+reminderDate);
        
        // With no future reminder or appointment, no alarm is set.
        if(reminderDate==0){
        	return;
        }
        // Only the hour and minute of the chosen time reach AlarmScheduler; its date is not
        // passed.
        DateSerializer d = new DateSerializer(reminderDate);
        int hour = d.getHours();
        int minute = d.getMinutes();
        Log.i("Alarm Set", ""+hour+" : "+minute);
        
        // AlarmScheduler is called twice with the same hour and minute, once with false and once
        // with true.
        AlarmScheduler.setAlarm(context, false, hour, minute);
        AlarmScheduler.setAlarm(context, true, hour, minute);
	}
}
