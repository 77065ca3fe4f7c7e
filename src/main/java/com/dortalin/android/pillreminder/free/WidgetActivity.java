/*
 * A launcher for the widget's tap target: it starts Main in a new task and finishes at once, so it
 * never remains on screen.
 */
package com.dortalin.android.pillreminder.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WidgetActivity extends Activity {

		/**
		 *  Called when the activity is first created.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    Intent mainIntent = new Intent(getBaseContext(), Main.class);
		        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        startActivity(mainIntent);
		        finish();
		}
		
}
