/*
 * Builds a read-only help page. It sets up an edge-to-edge window, starts a banner ad, and picks
 * the FAQ or help asset depending on whether the HTML_FAQ extra is present; its value is never
 * read. It then renders that file's HTML into the description text. Inset padding is attached
 * last, after the views it pads have been inflated.
 */
package com.dortalin.android.pillreminder.free;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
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

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the help, or the FAQ when started with the HTML_FAQ extra, from the HTML files in assets.
 */
public class HtmlViewer extends AppCompatActivity {
	/** Intent extra keys; Preferences sets one of them to "1". */
	public static final String HTML_HELP = "help";
	public static final String HTML_FAQ = "faq";
	AdView mAdView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any failure here is swallowed so the rest of setup still runs.
		try {
			EdgeToEdge.enable(this);
		} catch (Exception e) {
		}
		// Passing false asks for light icons on both the status bar and the navigation bar.
		WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
		WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(false);
		// Contrast enforcement exists only from API 29; turning it off keeps the navigation bar
		// transparent over the content.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
			getWindow().setNavigationBarContrastEnforced(false);
		}
		// Short-edges mode lets content extend into a notch, and applyDisplayCutouts then pads the
		// views clear of it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
			getWindow().getAttributes().layoutInDisplayCutoutMode = android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}

		super.onCreate(savedInstanceState);

		setContentView(R.layout.html_viewer);

		// The callback is empty, so nothing waits for initialization and the ad request below goes
		// out at once.
		MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		// A missing adView or any ad error is caught and logged, so the page still shows.
		try {
			mAdView = findViewById(R.id.adView);
			// The ad stays hidden until it loads.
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
		} catch (Exception e) {
			e.printStackTrace();
		}

		boolean faq = getIntent().hasExtra(HTML_FAQ);
		TextView title = findViewById(R.id.title);
		Utils.setTitleFont(title, getBaseContext());
		title.setText(faq ? R.string.faq_title : R.string.help_title);

		Button back = findViewById(R.id.back);
		back.setBackgroundResource(R.drawable.back_bg);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Neither header icon button has a use on this page.
		findViewById(R.id.icon1).setVisibility(View.GONE);
		findViewById(R.id.icon2).setVisibility(View.GONE);

		TextView description = findViewById(R.id.description);
		try {
			// The whole asset is read into one buffer sized by available() and decoded as UTF-8,
			// and Html.fromHtml turns the markup into styled text.
			InputStream in = getAssets().open(faq ? "faq.html" : "help.html");
			byte[] html = new byte[in.available()];
			in.read(html);
			in.close();
			description.setText(Html.fromHtml(new String(html, "UTF-8")));
		} catch (IOException e) {
			e.printStackTrace();
		}

		applyDisplayCutouts();
	}

	private void applyDisplayCutouts() {
		// The system-bar and cutout insets are combined, so a 24 px status bar and a 48 px
		// navigation bar pad the header top by 24 and main_layout's bottom by 48.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.header), (v, windowInsets) -> {
			Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
			v.setPadding(0, insets.top, 0, 0);
			findViewById(R.id.header_title_bar).setPadding(insets.left, 0, insets.right, 0);
			findViewById(R.id.content_scrollbar).setPadding(insets.left, 0, insets.right, 0);
			findViewById(R.id.main_layout).setPadding(0, 0, 0, insets.bottom);
			// The insets are returned unconsumed, so child views still receive them.
			return windowInsets;
		});
	}
}
