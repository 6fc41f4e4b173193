package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Amazon Device Messaging's ADMMessageReceiver (the ADM jar ships with Amazon's SDK,
 * not through a registry). Without a messaging server it only forwards each broadcast it gets to
 * its handler service, as ADM's receiver does.
 */
public class ADMMessageReceiver extends BroadcastReceiver {
    public final Class<? extends ADMMessageHandlerBase> handlerClass;

    public ADMMessageReceiver(Class<? extends ADMMessageHandlerBase> handlerClass) {
        this.handlerClass = handlerClass;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent work = new Intent(intent);
        work.setClass(context, handlerClass);
        context.startService(work);
    }
}
