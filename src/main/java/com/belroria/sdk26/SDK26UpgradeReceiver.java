package com.belroria.sdk26;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belroria.blue.BluePreferences;

import unnamed.AccountCacheManager;
import unnamed.MailAccount;
import unnamed.UiUtils;

/**
 * A {@link BroadcastReceiver} that registers every stored account with the
 * account cache when "channel_0" does not exist yet.
 */
public class SDK26UpgradeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing happens below API 26, as checked by UiUtils.isSdk26OrAbove().
        if(!UiUtils.isSdk26OrAbove())
            return;

        MailAccount[] accounts = BluePreferences.getPreferences(context).getAccountArray();
        if (accounts != null && accounts.length > 0) {
            // Only "channel_0" is checked. If it exists, no account gets a channel. A null or
            // empty account list skips the check.
            if (!AccountCacheManager.hasChannel("channel_0")) {
                // channel 0 does not exist. create it
                for (MailAccount account : accounts) {
                    AccountCacheManager.getInstance().createChannel(account);
                }
            }
        }
    }
}
