/*
 * Forwards each received push intent to GcmIntentService as queued work under job id 1012, then
 * reports RESULT_OK as the broadcast result.
 */
package com.belroria.blue.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName svcName = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        GcmIntentService.enqueue(context, intent, 1012);
        setResultCode(Activity.RESULT_OK);
    }
}
