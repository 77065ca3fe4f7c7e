/*
 * Schedules or cancels a broadcast to AlarmReceiver that repeats every minute from a given time of
 * day. An activity here only hands its context to Utils.setAlarm and finishes. Both branches of
 * setAlarm build the same PendingIntent identity, so a cancel removes what an add registered.
 */
package com.dortalin.android.pillreminder.free.reminder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dortalin.android.pillreminder.free.Utils;

import java.util.Calendar;

public class AlarmScheduler extends  Activity {
    public static final String AUTOMATIC_SCHEDULE_KEY = "scheduler" ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //setting the Alarm Handler
        Utils.setAlarm(getBaseContext());

        // Finishes inside onCreate without setting any content, so the activity shows no screen.
        finish();
    }

    public static void setAlarm(Context context, boolean isAdd, int Hour, int Min)
    {
        AlarmManager alarmMgr;
        PendingIntent alarmIntent;
        Context applicationContext = context.getApplicationContext();

        if(isAdd) {
            Intent intent = new Intent(applicationContext, AlarmReceiver.class);

            alarmMgr = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
            alarmIntent = PendingIntent.getBroadcast(applicationContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            Calendar currentCal = Calendar.getInstance();
            Calendar firstAlarmCal = Calendar.getInstance();
            currentCal.set(Calendar.SECOND, 0);
            currentCal.set(Calendar.MILLISECOND, 0);

            firstAlarmCal.set(Calendar.SECOND, 0);
            firstAlarmCal.set(Calendar.MILLISECOND, 0);

            firstAlarmCal.set(Calendar.HOUR_OF_DAY, Hour);
            firstAlarmCal.set(Calendar.MINUTE, Min);

            // A time at or before now moves to the next day: at 14:30 with Hour 9 and Min 0 the
            // first alarm is 09:00 tomorrow, while Hour 15 gives 15:00 today.
            if(firstAlarmCal.getTimeInMillis()<= currentCal.getTimeInMillis())
                firstAlarmCal.add(Calendar.HOUR, 24);

            // RTC_WAKEUP fires on wall-clock time and wakes the device; after the first trigger it
            // repeats every 60 000 ms.
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, firstAlarmCal.getTimeInMillis(), 60*1000, alarmIntent);

        }
        else {
            Intent intent = new Intent(applicationContext, AlarmReceiver.class);

            alarmMgr = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
            // Same request code 0 and the same receiver intent, so it matches the PendingIntent
            // registered above; flags take no part in that match.
            alarmIntent = PendingIntent.getBroadcast(applicationContext, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            alarmMgr.cancel(alarmIntent);
            alarmIntent.cancel();
        }
    }
}
