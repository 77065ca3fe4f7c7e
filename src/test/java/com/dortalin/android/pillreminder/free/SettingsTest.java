/*
 * Drives Preferences, HtmlViewer and AddPassword under Robolectric and checks what each action
 * leads to: a started intent, a toast, a dialog or a changed stored setting. The pref and click
 * helpers find a preference by its string-resource key inside the settings fragment and return the
 * activity a click starts. The password test is one sequence because each step depends on the
 * password the previous step stored or removed.
 */
package com.dortalin.android.pillreminder.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.dortalin.android.pillreminder.free.add.AddPassword;
import com.dortalin.android.pillreminder.free.db.DBExportImport;
import com.dortalin.android.pillreminder.free.db.Patient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Settings (Preferences), help and FAQ, the database backup and the password screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * The fragment is looked up in settings_container. findPreference returns null when no
	 * preference has that key.
	 */
	private static Preference pref(Preferences activity, int key) {
		PreferenceFragmentCompat f = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
				.findFragmentById(R.id.settings_container);
		return f.findPreference(activity.getString(key));
	}

	private Intent click(Preferences activity, int key) {
		pref(activity, key).performClick();
		// Runs posted work so a launched intent or toast exists before it is read. The result is
		// null when the click starts nothing.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void dateFormatChoiceFormatsDatesAndSummary() {
		Preferences activity = Robolectric.setupActivity(Preferences.class);
		ListPreference date = (ListPreference) pref(activity, R.string.preference_date_format);
		assertEquals("Thu, 7 Mar 2024", date.getSummary());
		// getFormattedDate takes a 1-based month (3 is March), unlike DateSerializer and
		// DatePicker, where March is 2.
		assertEquals("Thu, 7 Mar 2024", Preferences.getFormattedDate(ctx, 2024, 3, 7));

		date.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("7 - 3 - 2024", Preferences.getFormattedDate(ctx, 2024, 3, 7));
		// The summary follows the new choice without reopening the screen.
		assertEquals("7 - 3 - 2024", date.getSummary());
	}

	@Test
	public void preferenceClicks() {
		Preferences activity = Robolectric.setupActivity(Preferences.class);
		// The password and restore preferences start no activity. They show a toast instead.
		assertNull(click(activity, R.string.preference_password));
		assertEquals(ctx.getString(R.string.password_message), ShadowToast.getTextOfLatestToast());
		assertNull(click(activity, R.string.preference_restore));
		assertEquals(ctx.getString(R.string.restore_message), ShadowToast.getTextOfLatestToast());

		Intent help = click(activity, R.string.preference_help);
		// The help intent is actually launched, to check that HtmlViewer renders non-empty text
		// from it.
		HtmlViewer viewer = Robolectric.buildActivity(HtmlViewer.class, help).setup().get();
		assertTrue(((TextView) viewer.findViewById(R.id.description)).getText().length() > 0);
		Intent faq = click(activity, R.string.preference_faq);
		assertTrue(faq.hasExtra(HtmlViewer.HTML_FAQ));
		assertEquals(HtmlViewer.class.getName(), faq.getComponent().getClassName());

		Intent share = click(activity, R.string.preference_tell_a_friend);
		// Share and feedback start a chooser. The intent being chosen for travels in EXTRA_INTENT,
		// so its MIME type is checked there.
		assertEquals("text/plain", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		Intent mail = click(activity, R.string.preference_feedback);
		assertEquals("message/rfc822", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		// Rate opens the store page built from the app's own package name.
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + ctx.getPackageName()),
				click(activity, R.string.preference_rate).getData());
		assertEquals(Uri.parse(Preferences.PRO_APP_PLAY_URL), click(activity, R.string.preference_download_pro).getData());
		assertFalse(pref(activity, R.string.preference_about).isEnabled());
	}

	@Test
	public void backupCopiesDatabaseToPickedFile() throws Exception {
		ContentValues values = new ContentValues();
		values.put(Patient.NAME, "Ann");
		// A stored patient ensures the database holds content before it is copied.
		ctx.getContentResolver().insert(Patient.CONTENT_URI, values);
		Preferences activity = Robolectric.setupActivity(Preferences.class);

		Intent picker = click(activity, R.string.preference_backup);
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
		File picked = File.createTempFile("backup", ".db");
		// Hands the picker a file Uri as its result, which triggers the copy.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		// The picked file must match the database file byte for byte.
		assertArrayEquals(Files.readAllBytes(DBExportImport.DATA_DIRECTORY_DATABASE.toPath()), Files.readAllBytes(picked.toPath()));
		assertEquals(ctx.getString(R.string.backup_success), ShadowToast.getTextOfLatestToast());
	}

	private AddPassword password(String old, String pass, String again, String hint) {
		AddPassword a = Robolectric.setupActivity(AddPassword.class);
		((EditText) a.findViewById(R.id.old_password)).setText(old);
		((EditText) a.findViewById(R.id.new_password)).setText(pass);
		((EditText) a.findViewById(R.id.new_password_again)).setText(again);
		((EditText) a.findViewById(R.id.hint)).setText(hint);
		return a;
	}

	@Test
	public void setChangeAndRemovePassword() {
		// The two entries differ only in letter case, so this checks that the match is
		// case-sensitive.
		AddPassword a = password("", "secret", "secreT", "pet");
		a.findViewById(R.id.save).performClick();
		assertEquals(ctx.getString(R.string.newpassword_match), ShadowToast.getTextOfLatestToast());
		// A mismatch stores nothing.
		assertNull(Preferences.getPassword(ctx));
		a = password("", "secret", "secret", "pet");
		a.findViewById(R.id.save).performClick();
		assertEquals(ctx.getString(R.string.newpassword_updated), ShadowToast.getTextOfLatestToast());
		assertEquals("secret", Preferences.getPassword(ctx));
		assertEquals("pet", Preferences.getPasswordHint(ctx));
		// A successful save closes the screen.
		assertTrue(a.isFinishing());

		// Main now asks for it
		Robolectric.setupActivity(Main.class);
		// The latest dialog is the password gate Main shows at start.
		Dialog gate = ShadowDialog.getLatestDialog();
		assertTrue(gate.isShowing());
		assertEquals(ctx.getString(R.string.enter_password),
				((TextView) gate.findViewById(R.id.tvmessagedialogtext)).getText().toString());

		a = password("wrong", "other1", "other1", "");
		// Once a password exists, the cancel button is relabelled to remove it.
		assertEquals(ctx.getString(R.string.remove_password), ((TextView) a.findViewById(R.id.cancel)).getText());
		a.findViewById(R.id.save).performClick();
		assertEquals(ctx.getString(R.string.incorrect_oldpassword), ShadowToast.getTextOfLatestToast());
		// A wrong old password leaves the stored one unchanged.
		assertEquals("secret", Preferences.getPassword(ctx));

		a = password("secret", "", "", "");
		// With the correct old password, the cancel button removes the password and the hint
		// together.
		a.findViewById(R.id.cancel).performClick();
		assertEquals(ctx.getString(R.string.password_removed), ShadowToast.getTextOfLatestToast());
		assertNull(Preferences.getPassword(ctx));
		assertNull(Preferences.getPasswordHint(ctx));
	}
}
