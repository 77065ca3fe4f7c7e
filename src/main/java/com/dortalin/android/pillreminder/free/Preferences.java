/*
 * Runs the settings screen and also gives the rest of the app static getters and setters for
 * values kept in the default SharedPreferences. The nested fragment builds the screen from XML,
 * keeps list summaries in step with their values, and hands actions to the activity. The backup
 * action stores a pending operation, then goes through a storage-permission flow: on API 30+ it
 * goes straight to a system document picker, and below that it asks for WRITE_EXTERNAL_STORAGE,
 * possibly through a custom dialog or the app settings screen. Both onActivityResult and
 * onRequestPermissionsResult lead back to proceedAfterPermission. The static fields resources,
 * APP_PLAY_URL, operation and password are shared between the activity and the fragment, and the
 * first two are set only in onCreate.
 */
package com.dortalin.android.pillreminder.free;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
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
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.dortalin.android.pillreminder.free.db.DBExportImport;
import com.dortalin.android.pillreminder.free.db.DateSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * The preference getters take any Context and read a key from string resources, returning a fixed
 * default when nothing is stored, so they work without an instance of this activity.
 */
public class Preferences extends AppCompatActivity {
    /**
     * Request code for the system storage permission prompt, matched again in
     * onRequestPermissionsResult.
     */
    private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;
    /**
     * Request code for the app details settings screen; when it returns, storage permission is
     * checked again.
     */
    private static final int REQUEST_PERMISSION_SETTING = 101;
    private static final int REQUEST_PERMISSION_FILE_RESTORE_READ = 1244;
    /**
     * Request code for the create-document picker, whose chosen URI is handed to createBackup.
     */
    private static final int REQUEST_PERMISSION_FILE_BACKUP_CREATE = 1248;
    /**
     * Static store link for this app; it stays null until onCreate has run.
     */
    private static String APP_PLAY_URL;
    /**
     * Static Resources assigned in onCreate; the fragment, sendFeedback, tellAFriend and
     * showPermissionsDialog read keys and texts through it, so an instance must have been created
     * first.
     */
    private static Resources resources;
    /**
     * Protected constants
     */
    protected static final String PRO_APP_PLAY_URL = "https://play.google.com/store/apps/details?id=com.dortalin.android.pillreminder";
    /**
     * global variables
     */
    Uri tone;
    /**
     * Set to this activity in onCreate and used as the Context for preference access, toasts and
     * permission checks in the instance methods.
     */
    private Context context;
    /**
     * Pending action: the backup click sets it before the permission flow starts, and
     * proceedAfterPermission reads it once access is settled; values other than
     * OPERATION_BACKUP_SD do nothing there.
     */
    static int operation; // Holds Permission Required
    static final int OPERATION_BACKUP_SD = 1;

    /**
     * Static so the fragment and the activity share them; password is assigned in the fragment's
     * onViewCreated and refreshed in onResume, and reminderSound's summary is set after a sound is
     * picked in onActivityResult.
     */
    static Preference reminderSound, password;
    /**
     * Banner view that is kept hidden until an ad actually loads.
     */
    AdView mAdView;

    /**
     * Preference fragment for this screen; each item is found by a key read through the static
     * resources, and actions that need the activity cast getActivity() to Preferences.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // inflate the layout
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Inflates the preference hierarchy; every key looked up in onViewCreated must exist
            // in this XML.
            setPreferencesFromResource(R.xml.preferences, rootKey);

        }


        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Captured as final so the anonymous click listeners below can use it for toasts and
            // intents.
            final Context context = getContext();

            // The key comes through the static resources, which onCreate assigns before this view
            // is created.
            password = findPreference(resources.getString(R.string.preference_password));
            // Clicking the password item only shows a message; the summary below reflects whether
            // a password is stored, with null meaning none.
            password.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Toast.makeText(context, R.string.password_message, Toast.LENGTH_SHORT).show();
                    return true;
                }
            });

            // check password status to set content to proper message
            if (getPassword(context) == null)
                password.setSummary(R.string.password_set_false);
            else
                password.setSummary(R.string.password_set_true);



            ListPreference datePref = findPreference(resources.getString(R.string.preference_date_format));
            // Shows the readable entry label of the current value instead of the stored value; the
            // listener keeps it in sync on later changes.
            datePref.setSummary(datePref.getEntry());
            datePref.setOnPreferenceChangeListener(this);

            //Time Format
            ListPreference timePref = findPreference(resources.getString(R.string.preference_time_format));
            timePref.setSummary(timePref.getEntry());
            timePref.setOnPreferenceChangeListener(this);

            // backup
            Preference backupPref = findPreference(resources.getString(R.string.preference_backup));
            backupPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // operation must be set before CheckPermissions, because the permission flow
                    // ends in proceedAfterPermission, which switches on it.
                    operation = OPERATION_BACKUP_SD;
                    ((Preferences) getActivity()).CheckPermissions();
                    return true;
                }
            });

            //restore
            Preference restorePref = findPreference(resources.getString(R.string.preference_restore));
            restorePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Restore only shows a message here; no restore is started from this screen.
                    Toast.makeText(context, R.string.restore_message, Toast.LENGTH_LONG).show();
                    return true;
                }
            });
            //Download Pro version
            Preference downloadProPref = findPreference(resources.getString(R.string.preference_download_pro));
            downloadProPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preferences) {
                    // Opens the pro version's store page with a view intent.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PRO_APP_PLAY_URL)));
                    return true;
                }
            });


            //Help
            Preference helpPref = findPreference(resources.getString(R.string.preference_help));
            helpPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preferences) {
                    Intent helpviewer = new Intent(context, HtmlViewer.class);
                    // HtmlViewer picks the page from which extra key is present; the value is "1"
                    // for both help and FAQ.
                    helpviewer.putExtra(HtmlViewer.HTML_HELP, "1");
                    startActivity(helpviewer);
                    return true;
                }
            });

            // FAQ
            Preference faqPref = findPreference(resources.getString(R.string.preference_faq));
            faqPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preferences) {
                    Intent faqviewer = new Intent(context, HtmlViewer.class);
                    faqviewer.putExtra(HtmlViewer.HTML_FAQ, "1");
                    startActivity(faqviewer);
                    return true;
                }
            });


            // tell friend
            Preference tellFriendPref = findPreference(resources.getString(R.string.preference_tell_a_friend));
            // tellAFriend and sendFeedback live on the activity, reached by casting the host
            // activity.
            tellFriendPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preferences) {
                    ((Preferences) getActivity()).tellAFriend();
                    return true;
                }
            });

            // rate
            Preference ratePref = findPreference(resources.getString(R.string.preference_rate));
            ratePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preferences) {
                    // Uses APP_PLAY_URL, which onCreate built from this package name.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(APP_PLAY_URL)));
                    return true;
                }
            });

            //Send feedback
            Preference feedbackPref = findPreference(resources.getString(R.string.preference_feedback));
            feedbackPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preferences) {
                    ((Preferences) getActivity()).sendFeedback();
                    return true;
                }
            });

            //About
            Preference aboutPref = findPreference(resources.getString(R.string.preference_about));
            // About stays visible but is disabled, so it cannot be clicked.
            aboutPref.setEnabled(false);

        }

        /**
         * Listener for the date and time lists: it sets the summary to the entry label of the new
         * value and returns true so the value is saved.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (preference instanceof ListPreference) {
                ListPreference listPref = (ListPreference) preference;
                // newValue is a stored value string; findIndexOfValue maps it back to its position
                // so the matching label can be shown, which relies on the value being one of the
                // list's entry values.
                int listPrefIndex = listPref.findIndexOfValue(newValue.toString());
                preference.setSummary((String) listPref.getEntries()[listPrefIndex]);
            }
            return true;
        }

        /**
         * Re-reads the stored password each time the fragment resumes, so the summary follows the
         * current value rather than the one seen at view creation.
         */
        @Override
        public void onResume() {
            super.onResume();

            if (Preferences.getPassword(this.getContext()) == null)
                password.setSummary(R.string.password_set_false);
            else
                password.setSummary(R.string.password_set_true);
        }
    }

    /**
     * Sets up the window, ads, title bar and fragment. resources and APP_PLAY_URL are assigned
     * before the fragment transaction is committed, and the fragment's views are created after
     * that, so its key lookups find resources already set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Errors from EdgeToEdge are ignored so a failure here does not stop the screen from
        // opening.
        try {
            EdgeToEdge.enable(this);
        } catch (Exception ignored) {
        }

        // Passing false asks for light status and navigation bar icons, suited to a dark bar
        // background.
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(false);
        // On API 29+ this stops the system from drawing a contrast scrim behind the navigation
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().setNavigationBarContrastEnforced(false);
        }
        // On API 28+ the window may lay out into a display cutout on the short edges;
        // applyDisplayCutouts then pads the views clear of it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // The window settings above are made before super.onCreate and setContentView run.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferences_layout);
        //AdMob loading
        MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
            // The completion callback is empty, and the ad request below is built without waiting
            // for it.
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
//free app related

        try {
            mAdView = findViewById(R.id.adView);
            // The banner starts hidden; the listener shows it only after an ad loads and hides it
            // again on failure, so GONE leaves no empty space when no ad arrives.
            mAdView.setVisibility(View.GONE);
            mAdView.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                }
                public void onAdFailedToLoad(int reason) {
                    mAdView.setVisibility(View.GONE);
                }
            });
            // Request for Ads
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        } catch (Exception ae) {
            // Any error while setting up the banner is only printed, and the rest of onCreate
            // continues.
            ae.printStackTrace();
        }

//end of Ad related code

        context = this;



        // Custom title bar: the back button finishes the activity and the two extra icon buttons
        // are hidden on this screen.
        TextView title = this.findViewById(R.id.title);

        Utils.setTitleFont(title, this.context);
        title.setText(R.string.menu_preferences);

        Button icon1 = findViewById(R.id.icon1);
        Button icon2 = findViewById(R.id.icon2);
        Button back = findViewById(R.id.back);

        //back button code
        back.setBackgroundResource(R.drawable.back_bg);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
//Hiding the buttons that are not related to this layout
        icon1.setVisibility(View.GONE);
        icon2.setVisibility(View.GONE);
//end of hide buttons
        resources = getResources();

        // Builds the rate/share link from this package name, e.g.
        // "com.dortalin.android.pillreminder.free" gives
        // ".../details?id=com.dortalin.android.pillreminder.free". It is static and set only here, so
        // the rate and share actions rely on this activity having been created first.
        APP_PLAY_URL = "https://play.google.com/store/apps/details?id=" + getPackageName();
        // show the prefs fragment
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings_container, new SettingsFragment())
                .commit();

        // Must run after setContentView, because it looks up the header, container and main layout
        // views.
        applyDisplayCutouts();
    }

    /**
     * Pads the layout so content stays clear of system bars and cutouts: the header takes the
     * left, top and right insets, the settings container the left and right, and the root the
     * bottom. For example, insets of 0, 80, 0 and 48 give the header a top padding of 80 and the
     * root a bottom padding of 48.
     */
    private void applyDisplayCutouts() {
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.header), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(
                    WindowInsetsCompat.Type.systemBars()
                            | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(insets.left, insets.top, insets.right, 0);
            findViewById(R.id.settings_container).setPadding(insets.left, 0, insets.right, 0);
            findViewById(R.id.main_layout)
                    .setPadding(
                            /* left= */ 0, /* top= */ 0, /* right= */ 0,
                            /* bottom= */ insets.bottom);
            // The insets are returned unconsumed, so child views still receive them.
            return windowInsets;
        });
    }

    /**
     * Opens a chooser for an email to the address in the email_addr string, with the app name in
     * the subject.
     */
    public void sendFeedback() {
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                resources.getString(R.string.app_name) + " Feedback");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{resources.getString(R.string.email_addr)});
        // The message/rfc822 type narrows the chooser toward mail apps.
        emailIntent.setType("message/rfc822");
        startActivity(Intent.createChooser(emailIntent, "Sending Feedback..."));
    }

    /**
     * Shares a plain-text recommendation that ends with APP_PLAY_URL, so onCreate must have run
     * first.
     */
    public void tellAFriend() {
        String description = "Hey,\n  I've been using " + resources.getString(R.string.app_name) + " on my Android and I think you might like it." +
                " Check it out from your android phone : \n" + APP_PLAY_URL;
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name) + " App");
        intent.putExtra(Intent.EXTRA_TEXT, description);
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, "Tell A Friend..."));
    }

    /**
     * commit() writes synchronously, so the value is saved when the method returns; the other save
     * methods below do the same.
     */
    public static void savePassword(Context context, String password) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Resources resources = context.getResources();
        editor.putString(resources.getString(R.string.preference_password), password);
        editor.commit();
    }

    /**
     * Returns null when no password is stored; the fragment treats null as no password set.
     */
    public static String getPassword(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Resources resources = context.getResources();
        return prefs.getString(resources.getString(R.string.preference_password), null);
    }

    public static void savePasswordHint(Context context, String passwordHint) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Resources resources = context.getResources();
        editor.putString(resources.getString(R.string.preference_password_hint), passwordHint);
        editor.commit();
    }

    /**
     * Returns null when no hint has been stored.
     */
    public static String getPasswordHint(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Resources resources = context.getResources();
        return prefs.getString(resources.getString(R.string.preference_password_hint), null);
    }

    /**
     * Defaults to true, so reminders count as on until the user turns them off.
     */
    public static boolean getIsReminderOn(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Resources resources = context.getResources();
        return prefs.getBoolean(resources.getString(R.string.preference_remind), true);
    }

    /**
     * Hours and minutes are kept under two separate int keys and read back by getAlarmHours and
     * getAlarmMinutes.
     */
    public static void saveAlarmHours(Context context, int hours) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Resources resources = context.getResources();
        editor.putInt(resources.getString(R.string.preference_alarm_hours), hours);
        editor.commit();
    }

    public static void saveAlarmMinutes(Context context, int minutes) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Resources resources = context.getResources();
        editor.putInt(resources.getString(R.string.preference_alarm_minutes), minutes);
        editor.commit();
    }

    /**
     * With nothing saved, this default and the one in getAlarmMinutes give an alarm time of 21:38.
     */
    public static int getAlarmHours(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Resources resources = context.getResources();
        return prefs.getInt(resources.getString(R.string.preference_alarm_hours), 21);
    }

    public static int getAlarmMinutes(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Resources resources = context.getResources();
        return prefs.getInt(resources.getString(R.string.preference_alarm_minutes), 38);
    }

    /**
     * The list preference stores its value as a string, so it is parsed here; the stored string
     * must be numeric, and with nothing saved the result is 2.
     */
    public static int getTimeFormat(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Resources resources = context.getResources();
        String timeFormat = prefs.getString(resources.getString(R.string.preference_time_format), null);
        return timeFormat == null ?
                2 :
                Integer.valueOf(timeFormat);
    }

    /**
     * Builds display text from a 24-hour hour and a minute. Time format 1 gives 24-hour text, so 9
     * and 5 become "9:05"; any other format gives 12-hour text with AM or PM.
     */
    public static String getFormattedTime(Context context, int hours, int minutes) {
        String min;
        String hourPart;
        if (getTimeFormat(context) == 1) {
            hourPart = hours + ":";
            min = minutes < 10 ? "0" + minutes : Integer.toString(minutes);
            return hourPart + min;
        } else {
            String hr, meridian;
            // midnight is shown as 12 on a 12-hour clock
            hr = hours > 12 ? Integer.toString(hours - 12) : (hours == 0 ? "12" : Integer.toString(hours));
            min = Integer.toString(minutes);
            hourPart = hr + ":";
            min = minutes < 10 ? "0" + min : min;
            // Hours below 12 are AM, so 0:05 gives "12:05 AM", 12:30 gives "12:30 PM" and 13:30
            // gives "1:30 PM".
            meridian = hours < 12 ? " AM" : " PM";
            return hourPart + min + meridian;
        }
    }

    /**
     * Parsed the same way as getTimeFormat; with nothing saved the result is 4.
     */
    public static int getDateFormat(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Resources resources = context.getResources();
        String dateFormat = prefs.getString(resources.getString(R.string.preference_date_format), null);
        return dateFormat == null ?
                4 :
                Integer.valueOf(dateFormat);
    }

    /**
     * Expects month as 1 to 12, since every branch that names the month or builds a DateSerializer
     * passes month - 1. Format 1 gives day, month and year joined by " - ", so 5 and 3 start as "5
     * - 3 - ". Format 2 swaps day and month, 3 and 5 use the short month name, and 4, 6 and the
     * last branch add the day of the week in front.
     */
    public static String getFormattedDate(Context context, int year, int month, int dayOfMonth) {
        String delimiter;
        int dateFormat = getDateFormat(context);
        if (dateFormat == 1) {
            delimiter = " - ";
            return dayOfMonth + delimiter + month + delimiter + year;
        } else if (dateFormat == 2) {
            delimiter = " - ";
            return month + delimiter + dayOfMonth + delimiter + year;
        } else if (dateFormat == 3) {
            delimiter = " ";
            return dayOfMonth + delimiter + Utils.getMonthShortName(month - 1, context) + delimiter + year;
        } else if (dateFormat == 4) {
            delimiter = " ";
            // DateSerializer takes a zero-based month and a time of 0:00; only its day of week is
            // used here.
            DateSerializer date = new DateSerializer(year, month - 1, dayOfMonth, 0, 0);
            String monthName = Utils.getMonthShortName(month - 1, context);
            return date.getDayOfWeek() + ", " + dayOfMonth + delimiter + monthName + delimiter + year;
        } else if (dateFormat == 5) {
            delimiter = " ";
            return Utils.getMonthShortName(month - 1, context) + delimiter + dayOfMonth + delimiter + year;
        } else if (dateFormat == 6) {
            delimiter = " ";
            DateSerializer date = new DateSerializer(year, month - 1, dayOfMonth, 0, 0);
            String monthName = Utils.getMonthShortName(month - 1, context);
            return date.getDayOfWeek() + ", " + monthName + delimiter + dayOfMonth + delimiter + year;
        } else {
            // A format value outside 1 to 6 builds the same text as format 6.
            delimiter = " ";
            DateSerializer date = new DateSerializer(year, month - 1, dayOfMonth, 0, 0);
            String monthName = Utils.getMonthShortName(month - 1, context);
            return date.getDayOfWeek() + ", " + monthName + delimiter + dayOfMonth + delimiter + year;
        }
    }

    /**
     * Parsed like the other list preferences; with nothing saved the result is 1.
     */
    public static int getReminderDisplay(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Resources resources = context.getResources();
        String reminderDisplay = prefs.getString(resources.getString(R.string.preference_remind_display), null);
        return reminderDisplay == null ?
                1 :
                Integer.valueOf(reminderDisplay);
    }


    /**
     * Returns 1 for every context.
     */
    public static int getReminderProfile(Context context) {

        return 1;

    }

    /**
     * Returns the system default notification sound URI from RingtoneManager.
     */
    public static Uri getReminderSound(Context context) {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }



    /**
     * Defaults to true.
     */
    public static boolean getIsAskNotificationPermission(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Resources resources = context.getResources();
        return prefs.getBoolean(resources.getString(R.string.preference_is_ask_notification_perms), true);
    }

    public static void saveIsAskNotificationPermission(Context context, boolean isAskNotificationPermission) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Resources resources = context.getResources();
        editor.putBoolean(resources.getString(R.string.preference_is_ask_notification_perms), isAskNotificationPermission);
        editor.commit();
    }


    /**
     * Defaults to false.
     */
    public static boolean getNotificationPermission(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Resources resources = context.getResources();
        return prefs.getBoolean(resources.getString(R.string.preference_notification_perms), false);
    }

    public static void saveNotificationPermission(Context context, boolean isNotification) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Resources resources = context.getResources();
        editor.putBoolean(resources.getString(R.string.preference_notification_perms), isNotification);
        editor.commit();
    }

    /**
     * Handles three kinds of return: a sound picked under request code 5, a return from the app
     * settings screen, and the document chosen for a backup.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK
                && requestCode == 5) {
            // The picked sound comes from the picker's EXTRA_RINGTONE_PICKED_URI extra; when it is
            // null, nothing is stored.
            Uri uri = data
                    .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                Log.i("Tag", uri.toString());
                tone = uri;
                // Uses the context field that onCreate assigned.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                Resources resources = context.getResources();
                editor.putString(resources.getString(R.string.preference_remind_sound), tone.toString());
                editor.commit();
                // Reading the ringtone title may throw; the error is ignored, and the URI stored
                // above stays saved.
                try {
                    Ringtone ringtone = RingtoneManager.getRingtone(this, tone);
                    reminderSound.setSummary(ringtone.getTitle(this));
                } catch (Exception ignored) {
                }
            }
        } else if (requestCode == REQUEST_PERMISSION_SETTING) {
            // Checked on return whatever the result code, because the user can grant the
            // permission in settings and come back with the back button.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED) {
                proceedAfterPermission();
            }
        } else if(requestCode == REQUEST_PERMISSION_FILE_BACKUP_CREATE){
            // A backup runs only when the picker returned OK together with a document URI.
            if (resultCode == Activity.RESULT_OK) {
                if (data.getData() != null) {
                    createBackup(data.getData());
                }
            }
        }
    }

    /**
     * Records whether storage permission has been requested before; defaults to false.
     */
    public static boolean getWritePermission(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Resources resources = context.getResources();
        return prefs.getBoolean(resources.getString(R.string.preference_write_perms), false);
    }

    public static void saveWritePermission(Context context, boolean isWrite) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Resources resources = context.getResources();
        editor.putBoolean(resources.getString(R.string.preference_write_perms), isWrite);
        editor.commit();
    }

    /**
     * Entry point for the pending operation. On API 30+ no runtime permission is requested,
     * because the backup goes through the system document picker; below that,
     * WRITE_EXTERNAL_STORAGE must be granted first.
     */
    void CheckPermissions() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            proceedAfterPermission();
        } else {
            if (isPermissionGranted()){
                proceedAfterPermission();
            } else {
                requestPermission();
            }
        }
    }

    private boolean isPermissionGranted(){
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only delegates to CheckPermissionsForOldVersions.
     */
    private void requestPermission() {
        CheckPermissionsForOldVersions();
    }

    /**
     * Decides how to ask for storage permission. shouldShowRequestPermissionRationale returns
     * false both before the first request and after a permanent denial, so the saved flag tells
     * these apart: once the flag is set, only the app settings screen can grant the permission.
     */
    void CheckPermissionsForOldVersions() {
        try {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // first show custom message
                    showPermissionsDialog(true);
                } else if (getWritePermission(context)) {
                    // no, then just go to app settings
                    showPermissionsDialog(false);
                } else {
                    // First request: the system prompt is shown and its answer arrives in
                    // onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                }
                // Now Mark permission has been asked for @PREFERENCES
                saveWritePermission(context, true);
            } else {
                proceedAfterPermission();
            }

        } catch (Exception exp) {
            // Any exception here is shown to the user as a toast with its message.
            Toast.makeText(getBaseContext(), exp.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the app's own dialog explaining the storage permission. With askAgain true, Grant runs
     * the system request again; with false, it opens this app's details in system settings, and
     * the return is handled in onActivityResult under REQUEST_PERMISSION_SETTING. Cancel only
     * closes the dialog.
     */
    void showPermissionsDialog(boolean askAgain) {
        final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog);
        TextView title = dialog.findViewById(R.id.title);
        TextView content = dialog.findViewById(R.id.tvmessagedialogtext);
        Button grantButton = dialog.findViewById(R.id.bmessageDialogYes);
        Button cancelButton = dialog.findViewById(R.id.bmessageDialogNo);
        title.setText(R.string.perms_title);

        content.setText(resources.getString(R.string.perms_content));
        grantButton.setText(resources.getString(R.string.grant));
        cancelButton.setText(resources.getString(R.string.cancel));

        grantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                if (askAgain) {
                    // do it the standard way
                    ActivityCompat.requestPermissions(Preferences.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                } else {
                    // no, then just go to app settings
                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The package URI points the settings screen at this app.
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    i.setData(uri);
                    startActivityForResult(i, REQUEST_PERMISSION_SETTING);
                    Toast.makeText(getBaseContext(), "Go to Permissions to Grant Storage", Toast.LENGTH_LONG).show();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel button to avoid granting
                dialog.dismiss();
            }
        });
        //showing the dialog
        dialog.show();
    }

    /**
     * Runs the action held in operation once storage access is settled. For a backup, API 30+
     * opens the document picker and older versions call DBExportImport.exportDb directly.
     */
    private void proceedAfterPermission() {
       switch (operation) {
            case OPERATION_BACKUP_SD:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    backupFileRequest();
                } else {
                    DBExportImport.exportDb(context);
                }
                break;
        }
    }

    /**
     * Only the storage request code is handled. A grant proceeds; a denial that can still be
     * explained shows the custom dialog again, and otherwise only a toast is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == EXTERNAL_STORAGE_PERMISSION_CONSTANT) {
            // Check if the only required permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                proceedAfterPermission();
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showPermissionsDialog(true);
                } else {
                    Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Asks the system picker for a new document to hold the backup, typed as an SQLite database
     * with a suggested file name; the chosen URI comes back to onActivityResult.
     */
    private void backupFileRequest() {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/x-sqlite3");
        intent.putExtra(Intent.EXTRA_TITLE, "Pills Reminder Free.db");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26+ the picker also gets a starting location hint.
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse("/Documents"));
        }
        startActivityForResult(intent, REQUEST_PERMISSION_FILE_BACKUP_CREATE);
    }

    /**
     * Copies the database file byte for byte into the document at uri. Both channels are closed in
     * the finally block whether or not the copy throws, and any IOException, including a missing
     * database file, ends in an error toast and a close of the descriptor.
     */
    private void createBackup(Uri uri) {
        ParcelFileDescriptor pfd = null;
        try {
            // Mode "w" opens the document for writing; a null descriptor skips the backup without
            // any message.
            pfd = getContentResolver().openFileDescriptor(uri, "w");
            if (pfd != null) {
                File currentDB = DBExportImport.DATA_DIRECTORY_DATABASE;
                FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());

                FileChannel src;
                src = new FileInputStream(currentDB).getChannel();
                FileChannel dst;
                dst = fileOutputStream.getChannel();

                try {
                    // transferTo copies from position 0 for the full size of the source file.
                    src.transferTo(0, src.size(), dst);
                } catch (IOException e) {
                    throw e;
                } finally {
                    if (src != null) {
                        src.close();
                    }
                    if (dst != null) {
                        dst.close();
                    }
                }

                fileOutputStream.close();
                pfd.close();

                // The success toast appears only after every close above has returned without
                // error.
                Toast.makeText(context, R.string.backup_success, Toast.LENGTH_LONG).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.backup_error, Toast.LENGTH_LONG).show();
            try {
                if (pfd != null) pfd.close();
            } catch (IOException ignored) {
            }
        }
    }

}
