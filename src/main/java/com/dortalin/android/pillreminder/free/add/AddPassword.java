/*
 * Sets, changes or removes the app password kept in Preferences. onCreate reads the stored
 * password once. A non-null value puts the screen in protected mode: the old-password row is
 * shown, and the save and cancel buttons become change and remove. Otherwise the row is hidden,
 * save sets a password and cancel closes the screen. Changing and removing both check the typed
 * old password against the stored one first, and changing then reuses savePassword's checks on the
 * new one.
 */
package com.dortalin.android.pillreminder.free.add;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.dortalin.android.pillreminder.free.Preferences;
import com.dortalin.android.pillreminder.free.R;
import com.dortalin.android.pillreminder.free.Utils;

public class AddPassword extends AppCompatActivity {
	LinearLayout oldPasswordRow;
	EditText oldPassword,newPassword,newPasswordAgain,hint;
	Button save,cancel;
	AdView mAdView;
	/**
	 * Fixed in onCreate from whether Preferences holds a password; both button handlers branch on
	 * it.
	 */
	boolean isPasswordProtected = false;
	private Resources r ;
	
	@Override
	protected void onCreate(Bundle data)
	{
		// A failing edge-to-edge call is ignored and the default window layout is kept.
		try
		{
			EdgeToEdge.enable(this);
		}
		catch (Exception ignored) {}

		WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
		WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		{
			getWindow().setNavigationBarContrastEnforced(false);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
		{
			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}

		super.onCreate(data);
		setContentView(R.layout.add_password);

		MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		try
		{
			// The banner stays hidden until an ad loads; setup errors are only logged.
			mAdView = findViewById(R.id.adView);
			mAdView.setVisibility(View.GONE);
			mAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					mAdView.setVisibility(View.VISIBLE);
				}

				public void onAdFailedToLoad(int errorCode) {
					mAdView.setVisibility(View.GONE);
				}
			});
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

		r = getResources();

		TextView title = findViewById(R.id.title);
		Utils.setTitleFont(title,this);
		title.setText(R.string.password);

		Button backBtn = findViewById(R.id.back);
		backBtn.setBackgroundResource(R.drawable.back_bg);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v )
			{
				finish();
			}
		});
		
		Button cancelBtn = findViewById(R.id.icon1);
		// The shared header's icon buttons are hidden; this screen acts through its own save and
		// cancel buttons.
		cancelBtn.setVisibility(View.GONE);
		Button saveBtn = findViewById(R.id.icon2);
		saveBtn.setVisibility(View.GONE);
		
		oldPasswordRow = findViewById(R.id.old_password_row);
		oldPassword = findViewById(R.id.old_password);
		newPassword = findViewById(R.id.new_password);
		newPasswordAgain = findViewById(R.id.new_password_again);
		hint = findViewById(R.id.hint);
		
		save = findViewById(R.id.save);
		cancel = findViewById(R.id.cancel);
		
		String pass = Preferences.getPassword(getBaseContext());
		// Null means no password is set; an empty string is non-null and would still count as
		// protected.
		isPasswordProtected = pass != null;

		if( isPasswordProtected )
        {
			save.setText(R.string.change_password);
			cancel.setText(R.string.remove_password);
		}
		else
		{
			oldPasswordRow.setVisibility(View.GONE);
			save.setText(R.string.set_password);
			cancel.setText(R.string.cancel);
		}
		
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick( View v )
			{
				if( isPasswordProtected )
                {
					updatePassword();
				}
				else
				{
					savePassword();
				}
				
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick( View v )
			{
				if( isPasswordProtected )
                {
					removePassword();
				}
				else
				{
					finish();
				}
			}
		});
		
		// Prefills the stored hint, so saving keeps it unless the user edits it.
		String password_hint = Preferences.getPasswordHint(getBaseContext());
		if( password_hint != null )
        {
			hint.setText(password_hint);
		}

		applyDisplayCutouts();
	}

	private void applyDisplayCutouts()
	{
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.header), (v, windowInsets) -> {
			Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

			v.setPadding(0, insets.top, 0, 0);

			View title_bar = findViewById(R.id.header_title_bar);
			title_bar.setPadding(insets.left, 0, insets.right, 0);

			View main = findViewById(R.id.content_scrollbar);
			main.setPadding(insets.left, 0, insets.right, 0);

			Insets sys_insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
			Insets ime_insets = windowInsets.getInsets(WindowInsetsCompat.Type.ime());
			// The larger of the system bar and keyboard bottom insets pads the layout, keeping the
			// form fields above an open keyboard.
			int bottomInset = Math.max(sys_insets.bottom, ime_insets.bottom);

			View linearLayout = findViewById(R.id.main_layout);
			linearLayout.setPadding(0, 0, 0, bottomInset);

			return windowInsets;
		});
	}

	protected void savePassword()
	{
		String password = newPassword.getText().toString();
		String passwordAgain = newPasswordAgain.getText().toString();
		
		// The checks run in order and stop at the first failure with a long toast: empty, shorter
		// than five characters, then a mismatch with the repeat. For example, "abcd" fails on
		// length even if both fields agree, while "abcde" typed twice passes.
		if( password.length() == 0 )
        {
			Toast.makeText(getBaseContext(), r.getString(R.string.empty_newpassword), Toast.LENGTH_LONG).show();
			return;
		}
		
		if( password.length() < 5 )
        {
			Toast.makeText(getBaseContext(), r.getString(R.string.newpassword_length), Toast.LENGTH_LONG).show();
			return;
		}
		
		if( !password.equals(passwordAgain) )
        {
			Toast.makeText(getBaseContext(), r.getString(R.string.newpassword_match), Toast.LENGTH_LONG).show();
			return;
		}
		
		// The hint is stored as typed, so an empty hint is saved as an empty string.
		String hintStr = hint.getText().toString();
		
		// Writes over any existing password; this is also how updatePassword applies a change.
		Preferences.savePassword(getBaseContext(), password);
		Preferences.savePasswordHint(getBaseContext(), hintStr);
		
		Toast.makeText(getBaseContext(), r.getString(R.string.newpassword_updated), Toast.LENGTH_LONG).show();
		finish();
	}
	
	protected void updatePassword()
	{
		String oldPass = oldPassword.getText().toString();
		if( oldPass.length() == 0 )
        {
			Toast.makeText(getBaseContext(), r.getString(R.string.empty_oldpassword), Toast.LENGTH_LONG).show();
			return;
		}
		
		// The stored value is read again here rather than relying on the check in onCreate; in
		// protected mode it was non-null there.
		String password = Preferences.getPassword(getBaseContext());
		if( !password.equals(oldPass) )
        {
			Toast.makeText(getBaseContext(), r.getString(R.string.incorrect_oldpassword), Toast.LENGTH_LONG).show();
			return;
		}
		
		// The new-password checks run only after the old password matches, so a wrong old password
		// is reported first.
		savePassword();
	}
	
	protected void removePassword()
	{
		String oldPass = oldPassword.getText().toString();
		if( oldPass.length() == 0 )
        {
			Toast.makeText(getBaseContext(), r.getString(R.string.empty_oldpassword), Toast.LENGTH_LONG).show();
			return;
		}
		
		// Same verification as updatePassword, so removal also requires the current password.
		String password = Preferences.getPassword(getBaseContext());
		if( !password.equals(oldPass) )
        {
			Toast.makeText(getBaseContext(), r.getString(R.string.incorrect_oldpassword), Toast.LENGTH_LONG).show();
			return;
		}
		
		// Writes null for both the password and its hint.
		Preferences.savePassword(getBaseContext(), null);
		Preferences.savePasswordHint(getBaseContext(), null);
		
		Toast.makeText(getBaseContext(), r.getString(R.string.password_removed), Toast.LENGTH_LONG).show();
		finish();
		
	}
}
