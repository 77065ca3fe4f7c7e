/*
 * Fills the home-screen widget with the medicine and appointment reminders still due today.
 * onUpdate first reads the reminders falling between now and 23:59. For each one it looks up the
 * prescription and counts it only if the prescription's end date still covers today. The first
 * match supplies the name and time shown, and the rest become a "more" line. It then counts
 * today's remaining appointments, shows a separator when either extra line is visible, and makes a
 * tap open WidgetActivity. onReceive reruns onUpdate after the base handling for every broadcast
 * it receives.
 */
package com.dortalin.android.pillreminder.free;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.RemoteViews;

import com.dortalin.android.pillreminder.free.db.Appointments;
import com.dortalin.android.pillreminder.free.db.DateSerializer;
import com.dortalin.android.pillreminder.free.db.Prescription;
import com.dortalin.android.pillreminder.free.db.PrescriptionReminder;

public class WidgetProvider extends AppWidgetProvider {
		
		@Override
		public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
			
			// One RemoteViews is built per call and applied to the provider's ComponentName, so
			// every widget instance shows the same content.
			final RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget);
			final ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
			
			final ContentResolver contentResolver = context.getContentResolver();
			
			final String[] PROJECTION_REMINDER = new String[] {
					"_id",
					PrescriptionReminder.PRESCRIPTION_ID,
					PrescriptionReminder.NEXT_REMINDER,
					PrescriptionReminder.DOSAGE
			};

			final String[] PROJECTION = new String[] {
					"_id",
					Prescription.PRESCRIPTION_NAME,
					Prescription.PATIENT_ID,
					Prescription.PATIENT_NAME,
					Prescription.MEDICINE_TYPE,
					Prescription.END_DATE,
			};
			
			
			final DateSerializer now = new DateSerializer();
			// startOfToday is today at 00:00 and endOfToday today at 23:59; the queries span from now
			// to endOfToday, so reminders already past today are left out.
			final DateSerializer startOfToday = new DateSerializer(now.getYear(), now.getMonth(), now.getDay(), 0, 0);
		
			final DateSerializer endOfToday = new DateSerializer(now.getYear(), now.getMonth(), now.getDay(), 23, 59);
			
			// Both bounds are inclusive, and the serialized dates are written straight into the
			// SQL text as numbers.
			final String reminderSelection = PrescriptionReminder.NEXT_REMINDER + " >= " + now.getSerializedDate()+" AND "+PrescriptionReminder.NEXT_REMINDER + " <= " + endOfToday.getSerializedDate();
			Cursor reminderCursor = contentResolver.query(PrescriptionReminder.CONTENT_URI, PROJECTION_REMINDER, reminderSelection, null, PrescriptionReminder.DEFAULT_SORT_ORDER);
			
			// The loop runs getCount() times and advances with moveToNext once per pass, so it
			// visits each reminder row exactly once.
			reminderCursor.moveToFirst();
			
			int noOfAlerts = reminderCursor.getCount();
			int count = 0;
			String prescriptionName = "";
			String time = "";
			for (int i = 0; i < noOfAlerts; i++) {
 			final long dateOfReminder = reminderCursor.getLong(reminderCursor.getColumnIndex(PrescriptionReminder.NEXT_REMINDER));
 			final DateSerializer nextReminderDate = new DateSerializer(dateOfReminder);
 			
				String prescSelection = "_id = "+reminderCursor.getLong(reminderCursor.getColumnIndex(PrescriptionReminder.PRESCRIPTION_ID));
				
				// One prescription query runs per reminder, matched on the reminder's
				// PRESCRIPTION_ID.
				Cursor prescCursor = contentResolver.query(Prescription.CONTENT_URI, PROJECTION, prescSelection, null, Prescription.DEFAULT_SORT_ORDER);
				prescCursor.moveToFirst();
				
				final long prescriptionEndDate = prescCursor.getLong(prescCursor.getColumnIndex(Prescription.END_DATE));
	    		final DateSerializer endDate = new DateSerializer(prescriptionEndDate);
	    	
				// Gives the end date the reminder's time of day before comparing it with 00:00
				// today. An end date of yesterday falls before today's start and is skipped; an
				// end date of today passes at any hour.
				final DateSerializer endDateWithTod = new DateSerializer(endDate.getYear(), endDate.getMonth(), endDate.getDay(), nextReminderDate.getHours(), nextReminderDate.getMinutes());
				
	    		if (startOfToday.getSerializedDate() <= endDateWithTod.getSerializedDate()) {
	    			// Name and time come from the first match, the earliest reminder in sort order.
	    			if (count == 0) prescriptionName = prescCursor.getString(prescCursor.getColumnIndex(Prescription.PRESCRIPTION_NAME));
	    			if (count == 0) time = Preferences.getFormattedTime(context, nextReminderDate.getHours(), nextReminderDate.getMinutes());
	    			count = count + 1;
	    		}
	    		if(prescCursor !=null) {
	    			prescCursor.close();
	    		}
	    		reminderCursor.moveToNext();
			}
			// With no match, the empty text replaces the alert row.
			if(count>0){
				rv.setTextViewText(R.id.time, time);
				rv.setTextViewText(R.id.prescription, prescriptionName);
				rv.setViewVisibility(R.id.tv_empty,View.GONE);
				rv.setViewVisibility(R.id.rl_alert_one,View.VISIBLE);
			}else {
				rv.setViewVisibility(R.id.tv_empty,View.VISIBLE);
				rv.setViewVisibility(R.id.rl_alert_one,View.GONE);
				rv.setViewVisibility(R.id.patient,View.GONE);
			}
			boolean showSeparator = false;
			// The patient view holds the "more" line and counts the matches after the one shown,
			// e.g. 3 matches give "2 more medicines today".
			if (count > 1) {
				count = count -1;
				if(count == 1){
					rv.setTextViewText(R.id.patient, count+" more medicine today");
				}else {
					rv.setTextViewText(R.id.patient, count+" more medicines today");
				}
				
				rv.setViewVisibility(R.id.patient,View.VISIBLE);
				showSeparator = true;
			}else{
				rv.setTextViewText(R.id.patient, "");
				rv.setViewVisibility(R.id.patient,View.GONE);
			}
			if (reminderCursor!=null){
				try {
					reminderCursor.close();
				}catch (Exception e){}
			}
			
			
			// Uses the same window as the reminders: from now until 23:59 today.
			final String appointmentSelection = Appointments.REMINDER + " >= " + now.getSerializedDate() + " AND " + Appointments.REMINDER + " <= " + endOfToday.getSerializedDate();
			
			final String[] APPOINTMENT_FROM = new String[] { "_id", Appointments.TITLE, Appointments.DATE_AND_TIME };
			
			Cursor appointmentCursor = contentResolver.query(Appointments.CONTENT_URI, APPOINTMENT_FROM, appointmentSelection, null, Appointments.DEFAULT_SORT_ORDER);
			final int noOfAppointments = appointmentCursor.getCount();
			if (noOfAppointments > 0) {
				if (noOfAppointments == 1) {
					rv.setTextViewText(R.id.appointment, " 1 Appointment");
				} else {
					rv.setTextViewText(R.id.appointment, noOfAppointments +" Appointments");
				}
				showSeparator = true;
				rv.setViewVisibility(R.id.appointment,View.VISIBLE);
				
			}else{
				rv.setViewVisibility(R.id.appointment,View.GONE);
			}
			if (appointmentCursor!=null){
				try {
					appointmentCursor.close();
				}catch (Exception e){}
			}
			// The separator appears only when the "more" line or the appointment line is visible.
			if(showSeparator){
				rv.setViewVisibility(R.id.line,View.VISIBLE);
			}else{
				rv.setViewVisibility(R.id.line,View.GONE);
			}
			// The tap intent is immutable and uses request code 0; it covers the whole widget
			// layout.
			final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, WidgetActivity.class), PendingIntent.FLAG_IMMUTABLE);
			rv.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);
			appWidgetManager.updateAppWidget(thisWidget, rv);
		
		}
		
		@Override
		public void onReceive(final Context context,final Intent intent) {
			// The base class already dispatches widget broadcasts, such as an update calling
			// onUpdate. Calling onUpdate again here means any broadcast delivered to this receiver
			// refreshes every instance.
			super.onReceive(context, intent);

			final AppWidgetManager mgr = AppWidgetManager.getInstance(context);
			final ComponentName cn = new ComponentName(context, getClass());
			this.onUpdate(context, mgr, mgr.getAppWidgetIds(cn));
		}
		
}
