/*
 * Forwards storage eject and unmount broadcasts to LocalStorageProviders, keyed by the mount path
 * from the intent's data URI. Intents with no URI or path are ignored.
 */
package com.belroria.blue.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belroria.blue.Blue;

import unnamed.LocalStorageProviders;

public class StorageGoneReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        String path = uri.getPath();
        if (path == null) {
            return;
        }
        if (Blue.DEBUG) {
            String message = "StorageGoneReceiver: " + intent.toString();
        }

        // Any other action falls through with no effect.
        if ("android.intent.action.MEDIA_EJECT".equals(action)) {
            LocalStorageProviders.getInstance(context).onStorageEjected(path);
        } else if ("android.intent.action.MEDIA_UNMOUNTED".equals(action)) {
            LocalStorageProviders.getInstance(context).onStorageUnmounted(path);
        }
    }
}
