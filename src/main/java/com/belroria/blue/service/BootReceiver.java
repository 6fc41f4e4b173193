package com.belroria.blue.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belroria.blue.Blue;
import com.belroria.blue.provider.utils.inbound.InboundAlarm;

import unnamed.ConnectivityMonitor;

/**
 * After a reboot, sets the alarms again (scheduled sends, the inbound contact flush) and
 * restarts polling if it was running. A connection change is told to the engine; when the
 * connection comes back while polling runs, checks for mail at once.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            ScheduleSendAlarmReceiver.rearm(context);
            InboundAlarm.schedule(context, InboundAlarm.Mode.REGULAR);
            if (Blue.isPseudoPushRunning()) {
                MailService.actionStart(context, null);
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // The engine hears of the change as the app's monitor sees it.
            ConnectivityMonitor.getInstance().refreshState(context);
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info != null && info.isConnected() && Blue.isPseudoPushRunning()) {
                context.startService(MailService.createIntent(context, MailService.ACTION_CHECK, null));
            }
        }
    }
}
