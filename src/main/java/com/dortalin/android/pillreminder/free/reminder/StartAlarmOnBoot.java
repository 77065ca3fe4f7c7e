/*
 * Passes the context of any broadcast it receives to Utils.setAlarm, without checking the intent's
 * action.
 */
package com.dortalin.android.pillreminder.free.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dortalin.android.pillreminder.free.Utils;

public class StartAlarmOnBoot extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.setAlarm(context);
    }
}
