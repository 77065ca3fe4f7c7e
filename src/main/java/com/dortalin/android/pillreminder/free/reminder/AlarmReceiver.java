/*
 * Handles each alarm broadcast. It finds medicine reminders whose next time has passed and
 * appointments whose reminder fell since the last run, logs a dose for each active medicine, posts
 * one summary notification and moves every due reminder to its next time. onReceive stores the
 * context and resolver in fields, calls runReminder and then hands the context to Utils.setAlarm.
 * runReminder inserts MedLog rows and collects their ids and the appointment ids into comma-led
 * strings that reach Main through the notification. It refreshes the widget, plays the sound or
 * vibration chosen by the reminder profile, and on every path ends with updateReminders, which
 * rewrites NEXT_REMINDER for the same due rows.
 */
package com.dortalin.android.pillreminder.free.reminder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.dortalin.android.pillreminder.free.Main;
import com.dortalin.android.pillreminder.free.Preferences;
import com.dortalin.android.pillreminder.free.R;
import com.dortalin.android.pillreminder.free.Utils;
import com.dortalin.android.pillreminder.free.WidgetProvider;
import com.dortalin.android.pillreminder.free.db.Appointments;
import com.dortalin.android.pillreminder.free.db.DateSerializer;
import com.dortalin.android.pillreminder.free.db.MedLog;
import com.dortalin.android.pillreminder.free.db.Prescription;
import com.dortalin.android.pillreminder.free.db.PrescriptionReminder;

public class AlarmReceiver extends BroadcastReceiver {
    // Constants

    public static final String ALARM_INTENT_EXTRA = "intent.extra.alarm";
    public static final String ALARM_ALERT_ACTION = "com.android.alarmclock.ALARM_ALERT";
    /**
     * Key in the default shared preferences holding the serialized time of the previous run, which
     * becomes the exclusive lower bound of the next appointment query.
     */
    static final String LAST_RUN_KEY = "last_alarm_run";
    /**
     * Set by onReceive before anything else runs; runReminder, updateReminders and the sound,
     * vibration and widget helpers all read these two fields, so they depend on onReceive having
     * run first.
     */
    ContentResolver contentResolver = null;
    Context context = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The fields must be filled before runReminder, which reaches the resolver and context
        // only through them.
        contentResolver = context.getContentResolver();
        this.context = context;
        runReminder();

        // Runs after the due reminders have been handled and advanced, whether or not anything was
        // due.
        Utils.setAlarm(context);

    }

    /**
     * Reads every reminder whose next time is at or before now. Medicines are counted toward the
     * notification only when their alarm flag equals 2, while appointments count when their
     * reminder time came due since the previous run.
     */
    protected void runReminder() {
        boolean isReminderOn;

        isReminderOn = Preferences.getIsReminderOn(context);
        String[] projection = {
                PrescriptionReminder._ID,
                PrescriptionReminder.PRESCRIPTION_ID,
                PrescriptionReminder.REMINDER_HOURS,
                PrescriptionReminder.REMINDER_MINUTES,
                PrescriptionReminder.DAY,
                PrescriptionReminder.DOSAGE,
                PrescriptionReminder.IS_ALARM_ON,
                PrescriptionReminder.NEXT_REMINDER
        };

        String[] prescriptionProjection = {
                Prescription._ID,
                Prescription.PRESCRIPTION_NAME,
                Prescription.PATIENT_ID,
                Prescription.PATIENT_NAME,
                Prescription.END_DATE,
                Prescription.MEDICINE_TYPE
        };
        String[] appointmentProjection = {
                Appointments._ID,
                Appointments.REMINDER
        };
        DateSerializer dateSerializer = new DateSerializer();
        String selectClause = PrescriptionReminder.NEXT_REMINDER + " <= " + dateSerializer.getSerializedDate();
        // Appointments whose reminder came due since the previous run, so a late broadcast still
        // selects them. The first run takes only this minute.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // With no stored value the default is now minus one, so the first run's range is (N-1, N]
        // for a current value N and selects only appointments whose REMINDER equals N.
        long lastRun = prefs.getLong(LAST_RUN_KEY, dateSerializer.getSerializedDate() - 1);
        // Written before the queries with commit, which writes synchronously, so the next
        // broadcast starts its range from this run's time even if the rest of this run fails.
        prefs.edit().putLong(LAST_RUN_KEY, dateSerializer.getSerializedDate()).commit();
        // The lower bound is exclusive and the upper inclusive, so an appointment due exactly at
        // the previous run's time is not taken a second time.
        String appointmentSelection = Appointments.REMINDER + " > ? AND " + Appointments.REMINDER + " <= ?";
        // Every reminder at or before now matches, including ones overdue from missed broadcasts,
        // because updateReminders only moves a row forward after this run.
        Cursor prescriptionReminderCursor = this.contentResolver.query(
                PrescriptionReminder.CONTENT_URI,
                projection,
                selectClause, // the WHERE clause
                null, // no selection arguments
                PrescriptionReminder.DEFAULT_SORT_ORDER
        );

        Cursor appointmentsCursor = this.contentResolver.query(Appointments.CONTENT_URI,
                appointmentProjection,
                appointmentSelection,
                new String[] { "" + lastRun, "" + dateSerializer.getSerializedDate() },
                Appointments.DEFAULT_SORT_ORDER
        );
        int appointmentCount = appointmentsCursor.getCount();
        int count = prescriptionReminderCursor.getCount();
        // Counts only active medicines with the alarm flag set whose MedLog id was parsed; with
        // appointmentCount it decides whether a notification is shown.
        int reminderCount = 0;
        long medLogId = -1;
        // Comma-led id lists, e.g. MedLog ids 5 and 9 give ",5,9"; both go to Main as string
        // extras.
        String medlogIds = "";
        String appointmentIds = "";
        long prescriptionId = -1;
        int alarmIsOn = -1;
        long reminderId = -1;
        String patientName = "";
        String prescriptionName = "";
        String medicineType = "";
        long patientId = -1;
        int dosage = -1;

        // Entered when either cursor has rows; each loop then runs exactly as many times as its
        // cursor has rows, so an empty cursor simply skips its loop.
        if (count > 0 || appointmentCount > 0) {
            Cursor prescCursor = null;
            // Positions the cursor on the first row; each pass reads it and steps on with
            // moveToNext at the end of the body.
            prescriptionReminderCursor.moveToFirst();
            for (int i = 0; i < count; i++) {

                reminderId = prescriptionReminderCursor
                        .getLong(prescriptionReminderCursor.getColumnIndex(PrescriptionReminder._ID));
                prescriptionId = prescriptionReminderCursor.getLong(prescriptionReminderCursor
                        .getColumnIndex(PrescriptionReminder.PRESCRIPTION_ID));
                alarmIsOn = prescriptionReminderCursor.getInt(prescriptionReminderCursor
                        .getColumnIndex(PrescriptionReminder.IS_ALARM_ON));
                dosage = prescriptionReminderCursor.getInt(prescriptionReminderCursor
                        .getColumnIndex(PrescriptionReminder.DOSAGE));

                // get relevant prescription information..
                selectClause = Prescription._ID + " = " + prescriptionId;
                // One prescription query per due reminder, matched on the reminder's
                // PRESCRIPTION_ID.
                prescCursor = this.contentResolver.query(
                        Prescription.CONTENT_URI,
                        prescriptionProjection,
                        selectClause, // the WHERE clause
                        null, // no selection arguments
                        Prescription.DEFAULT_SORT_ORDER
                );

                // A reminder whose prescription row is missing is passed over: nothing is logged
                // or counted for it.
                if (prescCursor.getCount() > 0) {
                    prescCursor.moveToFirst();
                    long endDate = prescCursor.getLong(prescCursor.getColumnIndex(Prescription.END_DATE));
                    patientName = prescCursor.getString(prescCursor
                            .getColumnIndex(Prescription.PATIENT_NAME));
                    patientId = prescCursor.getLong(prescCursor
                            .getColumnIndex(Prescription.PATIENT_ID));

                    prescriptionName = prescCursor.getString(prescCursor
                            .getColumnIndex(Prescription.PRESCRIPTION_NAME));

                    medicineType = prescCursor.getString(prescCursor
                            .getColumnIndex(Prescription.MEDICINE_TYPE));

                    // Only a prescription whose END_DATE is after now gets a MedLog row; an
                    // expired one is neither logged nor counted, though updateReminders still
                    // advances its reminder.
                    if (endDate > dateSerializer.getSerializedDate()) {
                        //Record in medlog
                        ContentValues values = new ContentValues();
                        values.put(MedLog.PATIENT_ID, patientId);
                        values.put(MedLog.PATIENT_NAME, patientName);
                        values.put(MedLog.PRESCRIPTION_ID, prescriptionId);
                        values.put(MedLog.PRESCRIPTION_REMINDER_ID, reminderId);
                        values.put(MedLog.PRESCRIPTION_NAME, prescriptionName);
                        values.put(MedLog.MEDICINE_TYPE, medicineType);
                        // The scheduled date is the time of this run, not the reminder's
                        // NEXT_REMINDER, so a late broadcast logs the later time.
                        values.put(MedLog.SCHEDULED_DATE, dateSerializer.getSerializedDate());
                        values.put(MedLog.TAKEN_DOSAGE, dosage);
                        Uri medLogUri = this.contentResolver.insert(
                                MedLog.CONTENT_URI, values);
                        Log.i("Tag", (reminderId + " - reminer id "));
                        long presentReminder = prescriptionReminderCursor.getLong(prescriptionReminderCursor.getColumnIndex(PrescriptionReminder.NEXT_REMINDER));
                        Log.i("Tag", "Present Reminder " + presentReminder);

                        try {
                            // The new row id is the second path segment of the Uri from insert,
                            // e.g. a two-segment path ending in 17 gives 17.
                            medLogId = Long
                                    .parseLong((medLogUri.getPathSegments().get(1).trim()));
                            // The MedLog row is written for every active prescription, but only
                            // reminders with the alarm flag set add to the count and the id list;
                            // a null Uri or unparsable id falls into the empty catch and leaves
                            // the row uncounted.
                            if (alarmIsOn == Utils.ALARM_ON) {
                                medlogIds += "," + medLogId;
                                reminderCount++;

                            }
                        } catch (Exception e) {
                        }
                    }
                }

                // Closed inside the loop so that only one prescription cursor is open at a time.
                try {
                    if (prescCursor != null)
                        prescCursor.close();
                } catch (Exception e) {
                }
                prescriptionReminderCursor.moveToNext();
            }
            appointmentsCursor.moveToFirst();
            long appointmentId = -1;

            for (int i = 0; i < appointmentCount; i++) {
                appointmentId = appointmentsCursor.getLong(appointmentsCursor.getColumnIndex(Appointments._ID));
                // Built the same comma-led way as medlogIds, e.g. ids 3 and 4 give ",3,4".
                appointmentIds += "," + appointmentId;
                appointmentsCursor.moveToNext();
            }

            //Update the widget
            updateWidget();


        }// end of reminder counts check
        try {
            if (prescriptionReminderCursor != null)
                prescriptionReminderCursor.close();
        } catch (Exception e) {
        }
        try {
            if (appointmentsCursor != null)
                appointmentsCursor.close();
        } catch (Exception e) {
        }

        // With nothing due there is no widget refresh, sound or notification, but the due rows are
        // still advanced.
        if (count == 0 && appointmentCount == 0) {
            updateReminders();
            return;
        }
        // Read only once something is due; it picks the sound and vibration after the notification
        // is posted.
        int profile = Preferences.getReminderProfile(context);

        // show reminder and update reminders
        if ((reminderCount > 0 || appointmentCount > 0) && isReminderOn) {
            // Built piece by piece: 2 medicines and 1 appointment give "2 medicines , 1
            // Appointment", while a single medicine alone gives " 1 medicine".
            String message = "";
            if (reminderCount > 0) {
                if (reminderCount == 1) {
                    message += " 1 medicine";
                } else {
                    message += reminderCount + " medicines ";
                }
            }
            if (appointmentCount > 0) {
                if (appointmentCount == 1) {
                    if (reminderCount > 0)
                        message += ", ";
                    message += "1 Appointment";
                } else {
                    if (reminderCount > 0)
                        message += ", ";

                    message += appointmentCount + " Appointments ";
                }
            }
            String title = context.getString(R.string.app_name);


            int icon = R.drawable.icon;

            // SINGLE_TOP with CLEAR_TOP brings an existing Main to the front, clearing any
            // activities above it, instead of stacking a new one.
            Intent intent = new Intent(context, Main.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            //pass medlogids and appointment ids
            intent.putExtra(Utils.MEDLOG_IDS, medlogIds);
            intent.putExtra(Utils.APPOINTMENT_IDS, appointmentIds);

            // With request code 0 and FLAG_UPDATE_CURRENT the same PendingIntent is reused and its
            // extras replaced, so a tap opens Main with this run's ids.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Log.i("Tag", "Greater or equal to 14 : " + Build.VERSION.SDK_INT);

            Notification.Builder builder;

            String    CHANNEL_ONE_ID = "Channel One";
            NotificationChannel notificationChannel;
            String    CHANNEL_ONE_NAME ="Notification Channel One";
            int importance = NotificationManager.IMPORTANCE_HIGH;

            // From Android O a notification needs a channel; the builder is bound to the channel's
            // id, and older versions use the builder without one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationChannel = new
                        NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, importance);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                // Durations in milliseconds alternating off and on, starting with a 100 ms wait
                // before the first 200 ms vibration.
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mNotificationManager.createNotificationChannel(notificationChannel);
                builder = new Notification.Builder(context, CHANNEL_ONE_ID);
            } else {
                builder = new Notification.Builder(context);
            }

            // Auto-cancel removes the notification once it is tapped.
            builder.setSmallIcon(icon).setAutoCancel(true).setContentIntent(contentIntent)
                    .setContentTitle(title).setContentText(message);

            Notification notification = builder.build();
            notification.visibility = 0;
            notification.largeIcon = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.icon);

            // A fixed id, so each run replaces the previous summary rather than adding another.
            mNotificationManager.notify(1328, notification);

            // Profile 1 plays the sound and vibrates, 2 only plays the sound, and 3 only vibrates;
            // any other value leaves just the notification.
            if (profile == 1) {
                playSoundAndVibrate();
            } else if (profile == 2) {
                playOnlySound();

            } else if (profile == 3) {
                onlyVibrate();

            }
        }
        // Moves the rows just handled past now; otherwise they would still match NEXT_REMINDER <=
        // now on the next broadcast and be logged again.
        updateReminders();
    }

    /**
     * Re-reads the reminders due at or before now and steps each forward with
     * Utils.calculateNextReminderTime until it lies after now, writing the result back row by row.
     * A reminder whose prescription row is missing keeps its old time.
     */
    void updateReminders() {

        String[] projection = {
                PrescriptionReminder._ID,
                PrescriptionReminder.PRESCRIPTION_ID,
                PrescriptionReminder.DAY,
                PrescriptionReminder.REMINDER_HOURS,
                PrescriptionReminder.REMINDER_MINUTES,
                PrescriptionReminder.NEXT_REMINDER
        };

        String[] prescriptionProjection = {
                Prescription._ID,
                Prescription.SCHEDULE_PATTERN,
                Prescription.INTERVAL,
                Prescription.END_DATE
        };

        DateSerializer dateSerializer = new DateSerializer();
        // Same selection as in runReminder, evaluated with a fresh clock value.
        String selectClause = PrescriptionReminder.NEXT_REMINDER + " <= " + dateSerializer.getSerializedDate();
        Cursor prescriptionReminderCursor = this.contentResolver.query(
                PrescriptionReminder.CONTENT_URI,
                projection,
                selectClause, // the WHERE clause
                null, // no selection arguments
                PrescriptionReminder.DEFAULT_SORT_ORDER
        );

        int count = prescriptionReminderCursor.getCount();

        if (count > 0) {
            // One ContentValues instance serves every row; it is cleared before each update so
            // only NEXT_REMINDER is written.
            ContentValues values = new ContentValues();

            Cursor prescCursor = null;
            prescriptionReminderCursor.moveToFirst();
            for (int i = 0; i < count; i++) {

                long reminderId = -1;
                long prescriptionId = -1;
                reminderId = prescriptionReminderCursor
                        .getLong(prescriptionReminderCursor.getColumnIndex(PrescriptionReminder._ID));
                prescriptionId = prescriptionReminderCursor.getLong(prescriptionReminderCursor
                        .getColumnIndex(PrescriptionReminder.PRESCRIPTION_ID));
                long nextReminder = prescriptionReminderCursor.getLong(prescriptionReminderCursor
                        .getColumnIndex(PrescriptionReminder.NEXT_REMINDER));
                int day = prescriptionReminderCursor.getInt(prescriptionReminderCursor
                        .getColumnIndex(PrescriptionReminder.DAY));
                int reminderHours = prescriptionReminderCursor.getInt(prescriptionReminderCursor
                        .getColumnIndex(PrescriptionReminder.REMINDER_HOURS));
                int reminderMinutes = prescriptionReminderCursor.getInt(prescriptionReminderCursor
                        .getColumnIndex(PrescriptionReminder.REMINDER_MINUTES));

                // get relevant prescription information..
                selectClause = Prescription._ID + " = " + prescriptionId;
                prescCursor = this.contentResolver.query(
                        Prescription.CONTENT_URI,
                        prescriptionProjection,
                        selectClause, // the WHERE clause
                        null, // no selection arguments
                        Prescription.DEFAULT_SORT_ORDER
                );

                if (prescCursor.getCount() > 0) {
                    prescCursor.moveToFirst();
                    int schedulePattern = prescCursor.getInt(prescCursor
                            .getColumnIndex(Prescription.SCHEDULE_PATTERN));
                    int interval = prescCursor.getInt(prescCursor.getColumnIndex(Prescription.INTERVAL));

                    // Starting at 0 makes the loop run at least once; each pass feeds its own
                    // result back in, so a reminder three steps behind takes three passes to pass
                    // now.
                    long nextRem = 0;


                    // Each pass steps on from the previous result until the time is after now.
                    while ((dateSerializer.getSerializedDate() >= nextRem)) {
                        //updating next reminder
                        nextRem = Utils.calculateNextReminderTime(nextReminder, schedulePattern, interval, day, reminderHours, reminderMinutes);
                        nextReminder = nextRem;
                    }

                    values.clear();
                    // Stored as the decimal string of the long value.
                    values.put(PrescriptionReminder.NEXT_REMINDER, "" + nextReminder);
                    Log.i("Tag", "Inserted New reminder for " + reminderId + " :  " + nextReminder);

                    // Updates a single row through its id Uri, so no selection is needed.
                    Uri uri = ContentUris.withAppendedId(PrescriptionReminder.CONTENT_URI,
                            reminderId);
                    this.contentResolver.update(uri, values, null, null);

                }

                try {
                    if (prescCursor != null)
                        prescCursor.close();
                } catch (Exception e) {
                }
                prescriptionReminderCursor.moveToNext();
            }
        }

        try {
            if (prescriptionReminderCursor != null)
                prescriptionReminderCursor.close();
        } catch (Exception e) {
        }
    }

    /**
     * Plays the reminder sound once on the alarm stream, then vibrates for 300 ms. The sound is
     * the user's choice, or the default alarm sound, or the default notification sound.
     */
    void playSoundAndVibrate() {

        Uri alarmUri = Preferences.getReminderSound(context);

        if (alarmUri == null) {
            alarmUri = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_ALARM);

            if (alarmUri == null) {
                alarmUri = RingtoneManager
                        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
        }

        final MediaPlayer media = new MediaPlayer();
        try {
            media.setDataSource(context, alarmUri);
            AudioManager audio = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);

            // The sound is skipped when the alarm stream volume is zero; the player is released at
            // once, yet the vibration below still runs.
            if (audio.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                media.setAudioStreamType(AudioManager.STREAM_ALARM);
                media.setLooping(false);
                // prepare blocks until the player is ready, so start can follow directly.
                media.prepare();
                media.start();
                media.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

                    @Override
                    public void onSeekComplete(MediaPlayer player) {
                        media.stop();
                    }
                });
                media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer player) {
                        // A player that plays is released when playback completes; one that
                        // doesn't is released below.
                        media.release();
                    }

                });
            } else {
                media.release();
            }

            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // A single 300 ms vibration, whether or not the sound was played.
            vibrator.vibrate(300);
        } catch (Exception e) {
            // A sound that can't be played still leaves the vibration.
            media.release();
            onlyVibrate();
        }
    }

    /**
     * Same sound lookup and playback as playSoundAndVibrate but without vibration; any failure
     * releases the player and plays nothing.
     */
    void playOnlySound() {
        Uri alarmUri = Preferences.getReminderSound(context);

        if (alarmUri == null) {
            alarmUri = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_ALARM);

            if (alarmUri == null) {
                alarmUri = RingtoneManager
                        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
        }

        final MediaPlayer media = new MediaPlayer();
        try {
            media.setDataSource(context, alarmUri);
            AudioManager audio = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);

            if (audio.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                media.setAudioStreamType(AudioManager.STREAM_ALARM);
                media.setLooping(false);
                media.prepare();
                media.start();
                media.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

                    @Override
                    public void onSeekComplete(MediaPlayer player) {
                        media.stop();
                    }
                });
                media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer player) {
                        media.release();
                    }

                });
            } else {
                media.release();
            }
        } catch (Exception e) {
            media.release();
        }
    }

    /**
     * Vibrates once for 300 ms; a null or failing vibrator service is ignored.
     */
    void onlyVibrate() {
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(300);
        } catch (Exception e) {
        }
    }

    /**
     * Sends an update broadcast addressed explicitly to WidgetProvider.
     */
    void updateWidget() {
        Intent intent = new Intent(context, WidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
// Get all ids
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // Ids of every placed widget of this provider, so the update reaches each one; with none
        // placed the array is empty.
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));

        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }


}
