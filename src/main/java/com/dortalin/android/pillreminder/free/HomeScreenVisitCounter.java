/*
 * Keeps a running visit count in private shared preferences; increaseVisit raises and returns it,
 * and resetVisits sets it back to zero.
 */
package com.dortalin.android.pillreminder.free;

import android.content.Context;
import android.content.SharedPreferences;

public class HomeScreenVisitCounter {
    private static final String PREF_NAME = "visit_pref";
    private static final String KEY_COUNT = "visit_count";

    public static int increaseVisit(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // A missing key reads as 0, so the first call returns 1; apply writes in the background.
        int count = prefs.getInt(KEY_COUNT, 0) + 1;
        prefs.edit().putInt(KEY_COUNT, count).apply();
        return count;
    }

    public static void resetVisits(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        prefs.edit().putInt(KEY_COUNT, 0).apply();
    }
}
