/*
 * Activity that only runs the base onCreate and sets no content view.
 */
package com.dortalin.android.pillreminder.free;

import android.app.Activity;
import android.os.Bundle;

public class VitalView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
