/*
 * Forwards storage mount broadcasts to LocalStorageProviders with the mount path from the intent's
 * data URI and its read-only flag. Intents with no URI or path, or with other actions, are
 * ignored.
 */
package com.belroria.blue.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belroria.blue.Blue;

import unnamed.LocalStorageProviders;

public class StorageReceiver extends BroadcastReceiver {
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
            String message = "StorageReceiver: " + intent.toString();
        }

        if ("android.intent.action.MEDIA_MOUNTED".equals(action)) {
            // A missing read-only extra is treated as read-only.
            boolean readOnly = intent.getBooleanExtra("read-only", true);
            LocalStorageProviders.getInstance(context).onStorageMounted(path, readOnly);
        }
    }
}
